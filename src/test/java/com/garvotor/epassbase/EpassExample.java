/*
 * Shows an app configuring the SDK against a local BackendStub. It prints a device ID, an OTP code
 * and an encrypted string, then makes one signed call and one encrypted call through a Retrofit
 * interface. The SDK keys given here must equal the stub's account, or the stub answers with its
 * refusal code.
 */
package com.garvotor.epassbase;

import android.content.Context;

import backend.BackendStub;

import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.bean.BaseEncryptObserver;
import com.garvotor.epassbase.bean.BaseObserver;
import com.garvotor.epassbase.bean.BaseResponse;
import com.garvotor.epassbase.bean.EncrypteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * An app using the SDK against the back end's stand-in: mvn -B test -Dtest=EpassExample
 */
@RunWith(RobolectricTestRunner.class)
public class EpassExample {

    /**
     * The second path begins with encrypted/, which makes the stub encrypt its answer as {"u":
     * ...}.
     */
    public interface UserApi {
        @POST("user/hello")
        Observable<BaseResponse<Object>> hello(@Body Map<String, String> body);

        @POST("encrypted/user/hello")
        Observable<EncrypteData> helloEncrypted(@Body Map<String, String> body);
    }

    @Test
    public void run() throws Exception {
        BackendStub backend = new BackendStub("demo", "demo-auth-key", "demo-sign-key", "demo-encrypt-key");
        Context app = RuntimeEnvironment.getApplication();

        // isSign(true) also signs the request body, which the stub then checks against its sign
        // key.
        EpassBaseSDK sdk = EpassBaseSDK.Builder().init(app)
                .setBaseUrl(backend.url())
                .setOperator("demo")
                .setAppID("demo-app")
                .setAuthKey("demo-auth-key")
                .setSign("demo-sign-key")
                .setEncryptKey("demo-encrypt-key")
                .isSign(true);

        System.out.println("device ID: " + sdk.getDeviceID(app));
        sdk.initOtp(app, "JBSWY3DPEHPK3PXP");
        System.out.println("OTP code: " + sdk.getOtpKey(app));
        System.out.println("encrypted: " + sdk.encryt("你好, EPASS", sdk.getEncryptKey(app)));

        // Builds the service against the base URL set above.
        UserApi api = sdk.getAPi(app, UserApi.class);
        Map<String, String> body = Collections.singletonMap("name", "demo");
        // BaseObserver hands over either the body on success or the code and message of a refusal;
        // this one prints either.
        api.hello(body).subscribe(new BaseObserver<Object>(app) {
            @Override
            public void onSuccess(Object result) {
                System.out.println("signed call, onSuccess: " + result);
            }

            @Override
            public void onCodeError(String code, String msg, Object result) {
                System.out.println("signed call, onCodeError: " + code + " " + msg);
            }
        });
        // BaseEncryptObserver receives the decrypted body; the stub encrypted it with the same
        // encrypt key.
        api.helloEncrypted(body).subscribe(new BaseEncryptObserver(app) {
            @Override
            public void onSuccess(Object result) {
                System.out.println("encrypted call, onSuccess: " + result);
            }

            @Override
            public void onCodeError(String code, String msg, Object result) {
                System.out.println("encrypted call, onCodeError: " + code + " " + msg);
            }
        });
        // Stopping here assumes both calls were already answered when subscribe returned.
        backend.stop();
    }
}
