/*
 * Names three custom permission strings in the application id's permission namespace, grouped in a
 * nested class for push.
 */
package com.zalratec.hailiangxs;

public final class Permissions {
  public static final class PushPermissions {
    public static final String JPUSH_MESSAGE = "com.xiaoshuo.yuntengxs.permission.JPUSH_MESSAGE";
    public static final String PROCESS_PUSH_MSG = "com.xiaoshuo.yuntengxs.permission.PROCESS_PUSH_MSG";
    public static final String MIPUSH_RECEIVE = "com.xiaoshuo.yuntengxs.permission.MIPUSH_RECEIVE";
  }
}
