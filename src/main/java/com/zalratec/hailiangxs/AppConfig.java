/*
 * Holds fixed values for this build: debug and logging switches, the application id, build type,
 * flavor, product and channel names, version code and name, and the base addresses of the upload,
 * image, open, rz and server endpoints.
 */
package com.zalratec.hailiangxs;

public final class AppConfig {
  public final static boolean DEBUG_MODE = false;
  public final static String APPLICATION_ID = "com.xiaoshuo.yuntengxs";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "ytxsXiaomi";
  public final static int VERSION_CODE = 12100;
  public final static String VERSION_NAME = "1.2.1";
  public final static String PRODUCT = "ytxs";
  public final static String CHANNEL = "xiaomi";
  public final static String UPLOAD_BASE_URL = "http://upload.publisher.example";
  public final static String IMAGE_BASE_URL = "http://img.imagehost.example";
  public final static String OPEN_BASE_URL = "https://open-yuedu.iqiyi.com";
  public final static String RZ_BASE_URL = "http://rz.publisher.example";
  public final static String SERVER_BASE_URL = "http://203.0.113.10:52111";
  public final static boolean LOG_ENABLED = true;
}
