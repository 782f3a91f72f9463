/*
 * RxJava observer for responses whose payload arrives encrypted. Each EncrypteData's getU() value
 * is decrypted with the key stored under "bambooclound_key_encrypt", parsed with fastjson into a
 * BaseResponse, and routed to onSuccess, onCodeError or onFailure. onSubscribe fires
 * onRequestStart, while onNext and onError fire onRequestEnd before handling. Exceptions thrown by
 * subclass callbacks are printed and swallowed.
 */
package com.garvotor.epassbase.bean;

import android.accounts.NetworkErrorException;
import android.content.Context;

import base.CryptoUtil;

import com.alibaba.fastjson.JSON;
import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * @fileName BaseEncryptObserver
 * @useFor 网络请求回调父类
 */

public abstract class BaseEncryptObserver implements Observer<EncrypteData> {
    public Context mContext;

    public BaseEncryptObserver(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * onNext passes mContext to SPUtils.get to read the decryption key, and this constructor
     * leaves mContext null.
     */
    public BaseEncryptObserver() {

    }

    @Override
    public void onSubscribe(Disposable d) {
        onRequestStart();
    }

    @Override
    public void onNext(EncrypteData encrypteData) {
        onRequestEnd();
        // If setEncryptKey never ran, the string "default" is passed as the key.
        String mKey = (String) SPUtils.get(mContext, "bambooclound_key_encrypt", "default");
        // If decryption fails, decrypt is null, parseObject yields null, and onFailure is told.
        String decrypt = CryptoUtil.decrypt(encrypteData.getU(), mKey);
        BaseResponse response = JSON.parseObject(decrypt, BaseResponse.class);
        if (response != null) {
            // A response that decrypts and parses is split on isSuccess(): its body goes to
            // onSuccess, or its code, message and body go to onCodeError.
            if (response.isSuccess()) {
                try {
                    onSuccess(response.getBody());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    onCodeError(response.getCode(), response.getMessage(), response.getBody());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                onFailure(new IllegalStateException("返回数据无法解密"), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        onRequestEnd();
        try {
            // Only these five types count as network errors. Everything else is reported with
            // isNetWorkError false.
            if (e instanceof ConnectException
                    || e instanceof TimeoutException
                    || e instanceof SocketTimeoutException
                    || e instanceof NetworkErrorException
                    || e instanceof UnknownHostException) {
                onFailure(e, true);
            } else {
                onFailure(e, false);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(Object result);

    public abstract void onCodeError(String code, String msg, Object result);

    /**
     * The default only logs the message, and subclasses that override it replace that.
     */
    public void onFailure(Throwable e, boolean isNetWorkError) {
        LogUtil.getInstance().e("请求错误：" + e.getMessage());
    }

    public void onRequestStart() {
    }

    public void onRequestEnd() {
    }
}
