/*
 * Lazily creates one process-wide Retrofit instance configured with the stored base URL, Gson
 * conversion, RxJava2 call adapters and an OkHttp client carrying the signing and logging
 * interceptors.
 */
package base;

import android.content.Context;

import com.garvotor.epassbase.sp.SPUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description: retrofit holder
 */
public class RetrofitHolder {
    public Retrofit retrofit;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built holder to
     * other threads.
     */
    public static volatile RetrofitHolder instance;

    public Context context;

    public RetrofitHolder(Context context) {
        this.context = context;
        // The base URL is read only here, so it must be stored before the first getInstance call;
        // values stored later don't reach the shared instance.
        String baseUrl = (String) SPUtils.get(this.context, "bambooclound_base_url", "default");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (baseUrl.startsWith("https")) {
            // Signing is added before logging, so the logged request already carries the
            // authentication headers; all three timeouts are 20 seconds.
            builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new NetworkInterceptors(this.context).createSignInterceptor())
                    .addInterceptor(new NetworkInterceptors(this.context).createLoggingInterceptor())
                    .build();
        } else {
            builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new NetworkInterceptors(this.context).createSignInterceptor())
                    .addInterceptor(new NetworkInterceptors(this.context).createLoggingInterceptor())
                    .build();
        }


        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder
                        .build())
                .build();
    }

    /**
     * Only the first caller's Context is kept; once the instance exists, later arguments are
     * ignored.
     */
    public static RetrofitHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (RetrofitHolder.class) {
                if (instance == null) {
                    instance = new RetrofitHolder(context);
                }
            }
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
