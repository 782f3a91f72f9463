/*
 * Validates an OTP secret and registers it as a time-based token, storing the secret only after
 * registration returns a token.
 */
package base;

import android.content.Context;

import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;

import java.util.Locale;

public class OtpKeyStore {

    public static void saveOtpKey(Context context, String otpKey) {
        // The secret itself is masked in the log.
        LogUtil.getInstance().w("otpkey:"+(otpKey == null ? null : "***"));
        // Null, empty or "default" input resets the stored key to the "default" marker.
        if("default".equals(otpKey) ||otpKey == null ||"".equals(otpKey)){
            LogUtil.getInstance().e("OTP有误");
            SPUtils.put(context,"bambooclound_user_otpkey","default");
        }else{
            int otpStep = (int) SPUtils.get(context, "bambooclound_user_otp_step", 30);
            LogUtil.getInstance().i("OTP步长："+otpStep);
            OtpToken token = TokenStore.addToken(context,
                    String.format(Locale.US,
                            "otpauth://%sotp/%s:%s?secret=%s&algorithm=%s&digits=%d&period=%d",
                            "t", "123", "123", otpKey, "sha1", 6, otpStep));
            if (token != null) {
                LogUtil.getInstance().w("令牌注册成功!");
                SPUtils.put(context, "bambooclound_user_otpkey",otpKey);
            }
        }
    }
}
