/*
 * Checks the SDK's network path against a BackendStub started for each test and stopped after it:
 * signed requests with and without body signing, refusals for wrong keys, network failures and the
 * decryption of an encrypted answer. call makes one request through EpassExample's UserApi and
 * returns a Recorder. The assertions read the Recorder straight after subscribe, so they rely on
 * the callbacks having run by then.
 */
package com.garvotor.epassbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.BackendStub;

import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.bean.BaseEncryptObserver;
import com.garvotor.epassbase.bean.BaseObserver;
import com.garvotor.epassbase.bean.BaseResponse;
import com.garvotor.epassbase.bean.EncrypteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * A non-ASCII value checks that the body survives signing and the echo intact.
     */
    static final Map<String, String> HELLO = Collections.singletonMap("hello", "世界");

    Context app;
    EpassBaseSDK sdk;
    BackendStub backend;

    @Before
    public void setUp() throws Exception {
        // The SDK is set up with the same four account values, so calls pass unless a test changes
        // one.
        backend = new BackendStub("operator", "auth-key", "sign-key", "0123456789abcdef");
        app = RuntimeEnvironment.getApplication();
        sdk = EpassBaseSDK.Builder().init(app).setBaseUrl(backend.url()).setOperator("operator")
                .setAppID("app").setAuthKey("auth-key").setSign("sign-key").setEncryptKey("0123456789abcdef");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Records what a BaseObserver's callbacks get. */
    static class Recorder extends BaseObserver<Object> {
        Object body;
        String code;
        String msg;
        Throwable failure;
        boolean networkError;

        @Override
        public void onSuccess(Object result) {
            body = result;
        }

        @Override
        public void onCodeError(String code, String msg, Object result) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void onFailure(Throwable e, boolean isNetWorkError) {
            failure = e;
            networkError = isNetWorkError;
        }
    }

    Recorder call() {
        Recorder recorder = new Recorder();
        sdk.<EpassExample.UserApi>getAPi(app, EpassExample.UserApi.class).hello(HELLO).subscribe(recorder);
        return recorder;
    }

    @Test
    public void signedCallIsAcceptedWithAndWithoutBodySign() {
        sdk.isSign(false);
        // The stub echoes the request body, so the answer's body is the map that was sent.
        assertEquals("世界", ((Map<?, ?>) call().body).get("hello"));
        sdk.isSign(true);
        assertEquals("世界", ((Map<?, ?>) call().body).get("hello"));
    }

    @Test
    public void wrongKeysAreRefusedWithTheBackendsCode() {
        sdk.setSign("other-sign-key");
        // A wrong sign key still passes while body signing is off, since the stub only checks a
        // sign header that is present.
        assertEquals("世界", ((Map<?, ?>) call().body).get("hello"));
        sdk.isSign(true);
        Recorder badSign = call();
        assertNull(badSign.body);
        assertEquals("sign does not match", badSign.msg);

        // Turning body signing off isolates the auth key, which the stub checks through the encode
        // header.
        sdk.isSign(false).setAuthKey("other-auth-key");
        Recorder badAuth = call();
        assertNull(badAuth.body);
        // The HTTP status is still 200; the refusal comes as the BaseResponse code, so onCodeError
        // receives it.
        assertEquals(BackendStub.REFUSED_CODE, badAuth.code);
        assertEquals("encode does not match", badAuth.msg);
    }

    @Test
    public void refusedConnectionAndSocketTimeoutAreNetworkFailures() {
        // With the server stopped, the connection is refused and the failure is flagged as a
        // network error.
        backend.stop();
        Recorder recorder = call();
        assertTrue(recorder.failure instanceof ConnectException);
        assertTrue(recorder.networkError);

        Recorder timedOut = new Recorder();
        // A timeout is fed straight in with Observable.error, for both observer kinds, without a
        // server.
        Observable.<BaseResponse<Object>>error(new SocketTimeoutException("timeout")).subscribe(timedOut);
        assertTrue(timedOut.networkError);
        // A one-element array lets the anonymous observer hand back a value.
        boolean[] encryptedNetworkError = new boolean[1];
        Observable.<EncrypteData>error(new SocketTimeoutException("timeout")).subscribe(new BaseEncryptObserver(app) {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onCodeError(String code, String msg, Object result) {
            }

            @Override
            public void onFailure(Throwable e, boolean isNetWorkError) {
                encryptedNetworkError[0] = isNetWorkError;
            }
        });
        assertTrue(encryptedNetworkError[0]);
    }

    @Test
    public void encryptedAnswerIsDecryptedWithTheStoredKey() {
        Object[] body = new Object[1];
        sdk.<EpassExample.UserApi>getAPi(app, EpassExample.UserApi.class).helloEncrypted(HELLO).subscribe(new BaseEncryptObserver(app) {
            @Override
            public void onSuccess(Object result) {
                body[0] = result;
            }

            @Override
            public void onCodeError(String code, String msg, Object result) {
            }
        });
        assertEquals("世界", ((Map<?, ?>) body[0]).get("hello"));
    }
}
