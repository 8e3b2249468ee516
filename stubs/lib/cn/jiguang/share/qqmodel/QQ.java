// Stand-in for the JShare SDK's cn.jiguang.share.qqmodel.QQ: the QQ platform and its name.
package cn.jiguang.share.qqmodel;

import cn.jiguang.share.android.api.Platform;

public class QQ extends Platform {
    public static final String Name = "QQ";

    public QQ() {
        super(Name);
    }
}
