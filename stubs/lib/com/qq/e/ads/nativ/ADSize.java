// Stand-in for the Tencent GDT ad SDK's com.qq.e.ads.nativ.ADSize: the size (dp) asked of an express ad.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int AUTO_HEIGHT = -2;

    private final int width, height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
