// Stand-in for the JShare SDK's cn.jiguang.share.qqmodel.QZone: the QZone platform and its name.
package cn.jiguang.share.qqmodel;

import cn.jiguang.share.android.api.Platform;

public class QZone extends Platform {
    public static final String Name = "QZone";

    public QZone() {
        super(Name);
    }
}
