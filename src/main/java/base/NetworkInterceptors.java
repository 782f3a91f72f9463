/*
 * Supplies two OkHttp interceptors that share a Context used to read stored settings. One logs
 * full requests and responses through LogUtil. The other stamps each outgoing request with
 * authentication headers: it reads the body text via readRequestBody and digests it with a stored
 * key. It also signs the operator, the auth key, a compact timestamp and an 8-character random
 * string. It then adds those values and, depending on stored switches, a body signature and
 * jwt/appId session headers before passing the rebuilt request down the chain.
 */
package base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

public class NetworkInterceptors {
    /**
     * Fallback charset, used when the body's content type names none.
     */
    public final Charset charset = Charset.forName("UTF-8");
    public Context context;

    public NetworkInterceptors(Context context) {
        this.context = context;
    }

    public HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.getInstance().i("log: " + message);
            }
        });
        // BODY level logs the headers and full bodies of both requests and responses.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return httpLoggingInterceptor;
    }

    public Interceptor createSignInterceptor() {
        return new Interceptor() {
            @NonNull
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                //取出保存的operator
                String operator = (String) SPUtils.get(context, "bambooclound_user_operator", "default");
                //随机八位的随机码，保证加密结果每次都不同
                String randomString = RandomUtil.randomString(8);
                //时间戳，保证加密结果每次都不同
                long timestamp = System.currentTimeMillis();
                //对请求体签名获得的sign
                String bodyStr = readRequestBody(chain);
                // When the request has no body, a null body string reaches the digest.
                String key = (String) SPUtils.get(context, "bambooclound_key_sign", "default");
                String sign = CryptoUtil.digest(bodyStr, key);
                // The same timestamp goes through formatTime for both the signature and the
                // header, so the signed value and the sent value match to the second.
                String auth = (String) SPUtils.get(context, "bambooclound_key_auth", "default");
                /*
                 * operator+authkey+timestamp+randomstr的签名
                 */
                String signature = CryptoUtil.sign(operator, auth, Long.valueOf(formatTime(timestamp)), randomString);
                // 创建新的Request.Builder对象
                Request.Builder builder = chain.request().newBuilder()
                        .addHeader("operator", operator)
                        .addHeader("randomstr", randomString)
                        .addHeader("timestamp", formatTime(timestamp))
                        .addHeader("encode", signature);
                // Session headers are sent unless this flag was explicitly stored as false.
                boolean isCheckSession = (boolean) SPUtils.get(context, "bambooclound_body_is_check_session", true);
                LogUtil.getInstance().d("isCheckSession:" + isCheckSession);


                if (SPUtils.isSignContent(context)) {
                    builder.addHeader("sign", sign);
                }
                if (isCheckSession) {
                    String appId = (String) SPUtils.get(context, "bambooclound_app_id", "default");
                    String jwt = (String) SPUtils.get(context, "bambooclound_jwt", "default");
                    builder.addHeader("jwt", jwt);
                    builder.addHeader("appId", appId);
                }
                // The added headers go on a new request built from the original one, and only that
                // new request continues down the chain.
                return chain.proceed(builder.build());
            }
        };

    }


    public final String readRequestBody(Interceptor.Chain chain) throws IOException {
        RequestBody requestBody = chain.request().body();
        String bodyString = null;
        if (requestBody != null) {
            // 将Request的body输入到Buffer中
            Buffer buffer = new Buffer();
            // Copies the body bytes into an in-memory Buffer so they can be read as text.
            requestBody.writeTo(buffer);

            // 获取Charset
            Charset charset = this.charset;

            // 获取MediaType
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // Uses the charset named by the content type if there is one, otherwise the UTF-8
                // fallback.
                charset = contentType.charset(this.charset);
            }

            // 读取body内容
            if (charset != null) {
                bodyString = buffer.readString(charset);   //拦截到的请求内容
            } else {
                bodyString = "";
            }
        }
        LogUtil.getInstance().i("截取的请求内容:" + bodyString);
        return bodyString;
    }


    public static String formatTime(long currentTimeMillis) {
        Date dateTime = new Date(currentTimeMillis);
        // Formats in the device's default time zone as 14 digits from year through second, which
        // lets the signing code parse the result as a long.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(dateTime);
    }

}
