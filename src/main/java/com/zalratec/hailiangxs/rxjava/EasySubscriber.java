package com.zalratec.hailiangxs.rxjava;

import com.zalratec.hailiangxs.bean.TokenFailedEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Base subscriber for BookApi calls: a value goes to onSuccess, a failure to onFail with a
 * message, and onFinish closes every call either way (success flag, the last value, the error).
 * HTTP 401 means the token is no longer valid: TokenFailedEvent is posted so MainActivity logs in
 * again.
 */
public class EasySubscriber<T> extends Subscriber<T> {
    private T result;

    @Override
    public void onNext(T t) {
        // The last value is kept so onFinish can pass it on, even after an error.
        result = t;
        onSuccess(t);
    }

    @Override
    public void onCompleted() {
        // Success is true only on completion. An error passes false with any value received
        // before.
        onFinish(true, result, null);
    }

    @Override
    public void onError(Throwable e) {
        // The event is posted first. The failure still goes to onFail and onFinish.
        if (e instanceof HttpException && ((HttpException) e).code() == 401) {
            EventBus.getDefault().post(new TokenFailedEvent());
        }
        onFail(messageOf(e));
        onFinish(false, result, e);
    }

    public void onSuccess(T t) {
    }

    public void onFail(String message) {
    }

    public void onFinish(boolean success, T t, Throwable e) {
    }

    protected static String messageOf(Throwable e) {
        // An HTTP error shows its code: 500 gives "服务器错误(500)". A null error or message gives the
        // default text.
        if (e instanceof HttpException) return "服务器错误(" + ((HttpException) e).code() + ")";
        if (e instanceof IOException) return "网络连接失败";
        return e == null || e.getMessage() == null ? "未知错误" : e.getMessage();
    }
}
