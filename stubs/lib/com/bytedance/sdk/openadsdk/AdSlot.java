// Stand-in for the Pangle (ByteDance) ad SDK's com.bytedance.sdk.openadsdk.AdSlot and its Builder: one ad request (slot id, image size, count, user id).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    private boolean supportDeepLink;
    private int imgAcceptedWidth, imgAcceptedHeight;
    private int adCount = 1;
    private String userID;

    public String getCodeId() { return codeId; }
    public int getImgAcceptedWidth() { return imgAcceptedWidth; }
    public int getImgAcceptedHeight() { return imgAcceptedHeight; }
    public int getAdCount() { return adCount; }
    public String getUserID() { return userID; }

    public static class Builder {
        private final AdSlot s = new AdSlot();

        public Builder setCodeId(String codeId) { s.codeId = codeId; return this; }
        public Builder setSupportDeepLink(boolean support) { s.supportDeepLink = support; return this; }
        public Builder setImageAcceptedSize(int width, int height) { s.imgAcceptedWidth = width; s.imgAcceptedHeight = height; return this; }
        public Builder setAdCount(int count) { s.adCount = count; return this; }
        public Builder setUserID(String userID) { s.userID = userID; return this; }

        public AdSlot build() { return s; }
    }
}
