package com.zalratec.hailiangxs.subscriber;

import com.zalratec.hailiangxs.rxjava.EasySubscriber;

/** The app's one response subscriber: onSuccess, onFail(message), onFinish(success, t, e). */
public class ResponseSubscriber<T> extends EasySubscriber<T> {
}
