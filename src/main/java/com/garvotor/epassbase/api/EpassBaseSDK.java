/*
 * Keeps SDK settings in one shared instance, returned by Builder(). init takes an Android Context,
 * and each fluent setter then writes its value through SPUtils under a fixed "bambooclound_..."
 * preference key that the getters here and BaseEncryptObserver read back. The setters use the
 * context stored by init, so init must run first. OTP support copies a stored OTP key into
 * OtpKeyStore, and getOtpKey reads the first token from TokenStore to produce the current code.
 * Encryption and API access delegate to CryptoUtil and RetrofitHolder.
 */
package com.garvotor.epassbase.api;

import android.content.Context;
import android.widget.Toast;

import base.CryptoUtil;
import base.DeviceInfo;
import base.OtpKeyStore;
import base.OtpToken;
import base.RandomUtil;
import base.RetrofitHolder;
import base.TokenStore;

import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.otp.TokenCode;
import com.garvotor.epassbase.sp.SPUtils;

/**
 * EPASS SDK 配置入口, 参数保存在 SharedPreferences 中
 */
public class EpassBaseSDK {
    /**
     * Set only by init. Every setter, and updateOtp when reached through setOtpStep, uses this
     * context.
     */
    public Context mContext;
    //设置OTP时间步长默认为30秒
    public int mOtpStep = 30;
    /**
     * Created eagerly and shared by all callers of Builder().
     */
    public static final EpassBaseSDK eaccount = new EpassBaseSDK();
    /**
     * Null until getOtpKey finds a stored token, so getTokenCode returns whatever that call cached
     * last.
     */
    public TokenCode mCodes;

    /**
     * 获得EPASS SDK
     */
    public static EpassBaseSDK Builder() {
        return eaccount;
    }


    /**
     * 初始化
     */
    public EpassBaseSDK init(Context mContext) {
        LogUtil.getInstance().e("初始化成功");
        this.mContext = mContext;
        updateOtp(mContext);
        return this;
    }

    private void updateOtp(Context context) {
        // "default" is the sentinel for no key, and addToken writes it back when a secret fails to
        // parse.
        final String mOtpKey = (String) SPUtils.get(context, "bambooclound_user_otpkey", "default");
        if (!"default".equals(mOtpKey) && mOtpKey != null) {
            OtpKeyStore.saveOtpKey(context, mOtpKey);
        }
    }

    /**
     * 获取设备联码
     */
    public String getDeviceID(Context context) {
        return DeviceInfo.getInstance().getUniqueId(context);
    }

    /**
     * 获取随机数
     */
    public String getRandomString(int num) {
        return RandomUtil.generate(num);
    }

    /**
     * 设置后台地址Url
     */
    public EpassBaseSDK setBaseUrl(String mBaseUrl) {
        // Only the empty string is rejected, with a NullPointerException; null passes the check
        // and is stored. setOperator, setAppID, setAudioAuthType, setAuthKey, setEncryptKey and
        // setSign use the same check.
        if (!"".equals(mBaseUrl)) {
            SPUtils.put(mContext, "bambooclound_base_url", mBaseUrl);
            RetrofitHolder.instance = null;
        } else {
            throw new NullPointerException("后台地址不能为空!");
        }
        return this;
    }

    public EpassBaseSDK isCheckSession(boolean check) {
        SPUtils.put(mContext, "bambooclound_body_is_check_session", check);
        return this;
    }

    public EpassBaseSDK isEncrypt(boolean isEncrypt) {
        SPUtils.put(mContext, "bambooclound_body_is_encrypt", isEncrypt);
        return this;
    }

    public EpassBaseSDK isSign(boolean isSign) {
        SPUtils.put(mContext, "bambooclound_body_is_sign", isSign);
        return this;
    }

    public EpassBaseSDK setOtpStep(int otpStep) {
        // The step is kept both in this field and in preferences, and updateOtp then re-copies any
        // stored OTP key into OtpKeyStore.
        mOtpStep = otpStep;
        SPUtils.put(mContext, "bambooclound_user_otp_step", mOtpStep);
        updateOtp(mContext);
        return this;
    }

    public EpassBaseSDK isBrushMachine(boolean isCheck) {
        SPUtils.put(mContext, "bambooclound_is_check_bm", isCheck);
        return this;
    }

    public EpassBaseSDK isCheckRoot(boolean isCheckRoot) {
        SPUtils.put(mContext, "bambooclound_is_check_root", isCheckRoot);
        return this;
    }

    public EpassBaseSDK isCheckReInstall(boolean isCheckReInstall) {
        SPUtils.put(mContext, "bambooclound_is_check_reinstall", isCheckReInstall);
        return this;
    }

    /**
     * 获取后台地址Url
     */
    public String getBaseUrl(Context mContext) {
        return (String) SPUtils.get(mContext, "bambooclound_base_url", "default");
    }

    /**
     * 设置鉴权用户
     */
    public EpassBaseSDK setOperator(String mOperator) {
        if (!"".equals(mOperator)) {
            SPUtils.put(mContext, "bambooclound_user_operator", mOperator);
        } else {
            throw new NullPointerException("鉴权用户不能为空!");
        }
        return this;
    }

    /**
     * 设置AppId
     */
    public EpassBaseSDK setAppID(String mAppID) {
        if (!"".equals(mAppID)) {
            SPUtils.put(mContext, "bambooclound_app_id", mAppID);
        } else {
            throw new NullPointerException("AppID不能为空!");
        }
        return this;
    }

    /**
     * 设置声纹倒计时时间
     */
    public EpassBaseSDK setAudioAuthTime(int mAuthTime) {
        // Accepts 3 through 20 inclusive, so 3 and 20 are stored while 2 or 21 throw
        // NullPointerException.
        if (mAuthTime >= 3 && mAuthTime <= 20) {
            SPUtils.put(mContext, "bambooclound_audio_record_countdown", mAuthTime);
        } else {
            throw new NullPointerException("声纹认证倒计时不合法!");
        }
        return this;
    }

    /**
     * 设置声纹认证类型
     */
    public EpassBaseSDK setAudioAuthType(String mAuthType) {
        if (!"".equals(mAuthType)) {
            SPUtils.put(mContext, "bambooclound_audio_auth_type", mAuthType);
        } else {
            throw new NullPointerException("声纹认证类型不能为空!");
        }
        return this;
    }

    /**
     * 设置鉴权Key
     */
    public EpassBaseSDK setAuthKey(String mAuthKey) {
        if (!"".equals(mAuthKey)) {
            SPUtils.put(mContext, "bambooclound_key_auth", mAuthKey);
        } else {
            throw new NullPointerException("鉴权秘钥不能为空!");
        }
        return this;
    }

    /**
     * 设置加密Key
     */
    public EpassBaseSDK setEncryptKey(String mEncryptKey) {
        if (!"".equals(mEncryptKey)) {
            SPUtils.put(mContext, "bambooclound_key_encrypt", mEncryptKey);
        } else {
            throw new NullPointerException("加密秘钥不能为空!");
        }
        return this;
    }

    /**
     * 设置签名Key
     */
    public EpassBaseSDK setSign(String mSignKey) {
        if (!"".equals(mSignKey)) {
            SPUtils.put(mContext, "bambooclound_key_sign", mSignKey);
        } else {
            throw new NullPointerException("签名秘钥不能为空!");
        }
        return this;
    }

    public EpassBaseSDK setVoiceRegCount(int count) {
        SPUtils.put(mContext, "bambooclound_voice_reg_repeat_count", count);
        return this;
    }

    public EpassBaseSDK setFaceRegCount(int count) {
        SPUtils.put(mContext, "bambooclound_face_reg_repeat_count", count);
        return this;
    }

    /**
     * 获取鉴权Key
     */
    public String getAuthKey(Context mContext) {
        return (String) SPUtils.get(mContext, "bambooclound_key_auth", "default");
    }

    /**
     * 获取加密Key
     */
    public String getEncryptKey(Context mContext) {
        return (String) SPUtils.get(mContext, "bambooclound_key_encrypt", "default");
    }

    /**
     * 获取签名Key
     */
    public String getSignKey(Context mContext) {
        return (String) SPUtils.get(mContext, "bambooclound_key_sign", "default");
    }


    public TokenCode getTokenCode() {
        return mCodes;
    }


    /**
     * 获取OtpKey
     */
    public String getOtpKey(Context mContext) {
        String mOtpKey = (String) SPUtils.get(mContext, "bambooclound_user_otpkey", "default");
        // With no key, or with a key but no stored token, a toast is shown and the placeholder
        // "000000" is returned instead of a code.
        if (mOtpKey.equals("default")) {
            Toast.makeText(mContext, "当前没有OTP Key,无法生成动态码", Toast.LENGTH_SHORT).show();
            return "000000";
        } else {
            TokenStore store = new TokenStore(mContext);
            // 存在token数量
            if (store.getTokenCount() > 0) {
                // Only the first token is read, which matches saveToken keeping a single token at
                // position 0.
                OtpToken otpToken = store.getToken(0);
                mCodes = otpToken.getCodes();
                // The token is re-saved after getCodes() at its existing position, so the stored
                // JSON reflects the token as it is after the codes are read.
                store.updateToken(otpToken);
                return otpToken.getCodes().getCurrentCode();
            }
            Toast.makeText(mContext, "当前没有OTP Key,无法生成动态码", Toast.LENGTH_SHORT).show();
            return "000000";
        }
    }

    /**
     * 初始化OTP Key
     */
    public void initOtp(Context context, String otpKey) {
        OtpKeyStore.saveOtpKey(context, otpKey);
    }


    /**
     * 获取加密数据 Encryption data
     */
    public String encryt(String data, String mKey) {
        return CryptoUtil.encrypt(data, mKey);
    }

    /**
     * 获取Api接口
     */
    public <T> T getAPi(Context context, Class clz) {

        // The result is cast to T without a check, so T must match clz or the caller gets a
        // ClassCastException where it assigns the result.
        return (T) RetrofitHolder.getInstance(context).getRetrofit().create(clz);
    }

}
