// Stand-in for the JShare SDK's cn.jiguang.share.android.api.ShareParams: what to share (type as Platform.SHARE_*, title, text, url, image).
package cn.jiguang.share.android.api;

public class ShareParams {
    private int shareType;
    private String title, text, url, imagePath, imageUrl;

    public int getShareType() { return shareType; }
    public void setShareType(int shareType) { this.shareType = shareType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
