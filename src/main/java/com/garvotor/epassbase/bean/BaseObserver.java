/*
 * RxJava observer for plain BaseResponse results. onSubscribe fires onRequestStart. onNext logs
 * the response, fires onRequestEnd, and routes to onSuccess when isSuccess() is true or to
 * onCodeError with code, message and body otherwise. onError fires onRequestEnd and passes the
 * error to onFailure, flagging the same five network exception types as BaseEncryptObserver.
 * Exceptions thrown by subclass callbacks are printed and swallowed.
 */
package com.garvotor.epassbase.bean;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.garvotor.epassbase.log.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * @fileName BaseObserver
 * @useFor 网络请求回调父类
 */

public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {
    public Context mContext;

    public BaseObserver(Context mContext) {
        this.mContext = mContext;
    }

    public BaseObserver() {
    }

    @Override
    public void onSubscribe(Disposable d) {
        onRequestStart();
    }

    @Override
    public void onNext(BaseResponse<T> tBaseResponse) {
        onRequestEnd();
        LogUtil.getInstance().e("获取数据：" + tBaseResponse.toString());
        if (tBaseResponse.isSuccess()) {
            try {
                onSuccess(tBaseResponse.getBody());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                onCodeError(tBaseResponse.getCode(), tBaseResponse.getMessage(), tBaseResponse.getBody());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        onRequestEnd();
        try {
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

    /**
     * The body arrives as Object even though this observer is typed by T, so subclasses cast it
     * themselves.
     */
    public abstract void onSuccess(Object result);

    public abstract void onCodeError(String code, String msg, Object result);

    public void onFailure(Throwable e, boolean isNetWorkError) {
        // The default prints the stack trace and logs the message, and subclasses that override it
        // replace both.
        e.printStackTrace();
        LogUtil.getInstance().e("请求错误：" + e.getMessage());
    }

    public void onRequestStart() {
    }

    public void onRequestEnd() {
    }
}
