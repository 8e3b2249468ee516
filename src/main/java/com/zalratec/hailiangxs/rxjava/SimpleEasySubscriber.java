package com.zalratec.hailiangxs.rxjava;

/** EasySubscriber for callers that need no more than its callbacks. */
public class SimpleEasySubscriber<T> extends EasySubscriber<T> {
}
