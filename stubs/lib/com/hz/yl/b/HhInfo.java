// Stand-in for the Lemi ad SDK's (obfuscated) com.hz.yl.b.HhInfo: one native ad's data.
package com.hz.yl.b;

public class HhInfo {
    public String posId;
    public String title;
    public String imgurl;

    public HhInfo(String posId, String title, String imgurl) {
        this.posId = posId;
        this.title = title;
        this.imgurl = imgurl;
    }
}
