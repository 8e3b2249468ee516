// Stand-in for the JShare SDK's cn.jiguang.share.android.model.UserInfo: a platform's user (open id, name, avatar url, gender 0 unknown / 1 male / 2 female).
package cn.jiguang.share.android.model;

public class UserInfo extends BaseResponseInfo {
    private final String openid, name, imageUrl;
    private final int gender;

    public UserInfo(String openid, String name, String imageUrl, int gender, String originData) {
        super(originData);
        this.openid = openid;
        this.name = name;
        this.imageUrl = imageUrl;
        this.gender = gender;
    }

    public String getOpenid() { return openid; }
    public String getName() { return name; }
    public String getImageUrl() { return imageUrl; }
    public int getGender() { return gender; }
}
