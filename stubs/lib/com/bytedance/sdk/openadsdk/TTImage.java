// Stand-in for the Pangle (ByteDance) ad SDK's com.bytedance.sdk.openadsdk.TTImage: one image of a native ad.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final int width, height;
    private final String imageUrl;

    public TTImage(int width, int height, String imageUrl) {
        this.width = width;
        this.height = height;
        this.imageUrl = imageUrl;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getImageUrl() { return imageUrl; }
}
