/*
 * Stores app settings, account data and cached server content in three key-value stores on
 * PrefsProvider, with each getter reading the same key its setter wrote. Simple values are saved
 * directly, while objects and lists are saved as Gson JSON strings and parsed back on read.
 * Display and search settings go to defaultPrefs; account, reading and speech settings go to
 * secondaryPrefs; fetched content, push data and the last-read book go to mainCache. Some keys are
 * built by appending the current user key or numeric ids, so the same kind of data is kept apart
 * per user or per category. Renaming any key constant leaves data saved under the old name
 * unreadable.
 */
package com.zalratec.hailiangxs.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratec.hailiangxs.bean.BannerResp;
import com.zalratec.hailiangxs.bean.BookTypeResp;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.bean.CateRankResp;
import com.zalratec.hailiangxs.bean.ConfigResp;
import com.zalratec.hailiangxs.bean.LastLoginInfo;
import com.zalratec.hailiangxs.bean.LoginBean;
import com.zalratec.hailiangxs.bean.MyChannelResp;
import com.zalratec.hailiangxs.bean.ShuChengResp;
import com.zalratec.hailiangxs.bean.SysInitBean;
import com.zalratec.hailiangxs.bean.UserInfoResp;
import com.zalratec.hailiangxs.bean.WeekReadtimelenResp;
import com.zalratec.hailiangxs.bean.WordsResp;
import com.zalratec.hailiangxs.utils.PrefsProvider;

import java.util.ArrayList;
import java.util.List;

public class CachePrefs {
    private static final String SHELF_MODE_KEY = "SHELF_MODE";
    /**
     * Never used as a key on its own: it is appended to the user key from UserSession, so each
     * user has a separate auto-buy flag.
     */
    private static final String AUTO_BUY_SUFFIX = "_AUTO_BUY";
    private static final String POST_MESSAGE_KEY = "POST_MESSAGE";
    private static final String SHUJIA_RECOMMEND_KEY = "SHUJIA_RECOMMEND";
    private static final String CONFIG_KEY = "CONFIG";
    private static final String READ_FONT_KEY = "READ_FONT";
    private static final String LINE_SPACE_RATIO_KEY = "LINE_SPACE_RATIO";
    private static final String BD_SPEAK_SPEED_KEY = "BD_SPEAK_SPEED";
    private static final String BD_SPEAK_VOICE_NAME_KEY = "BD_SPEAK_VOICE_NAME";
    private static final String LAST_REPORT_WRONG_CHAPTER_TIME_KEY = "LAST_REPORT_WRONG_CHAPTER_TIME";
    private static final String JPUSH_MSG_KEY = "JPUSH_MSG";
    private static final String LOCAL_SHUJIA_PUSH_TIME_KEY = "LOCAL_SHUJIA_PUSH_TIME";
    private static final String LOGIN_INFO_KEY = "LOGININFO";
    private static final String USER_INFO_KEY = "USERINFO";
    private static final String READTIME_KEY = "READTIME";
    private static final String LAST_LOGIN_KEY = "LASTLOGIN";
    private static final String CACHE_FENLEI_TITLE_TYPE_KEY = "CACHE_FENLEI_TITLE_TYPE";
    private static final String CACHE_FENLEI_TYPE_KEY = "CACHE_FENLEI_TYPE";
    private static final String CACHE_SHUCHENG_TITLE_TYPE_KEY = "CACHE_SHUCHENG_TITLE_TYPE";
    private static final String CACHE_SHUCHENG_TYPE_KEY = "CACHE_SHUCHENG_TYPE";
    private static final String CACHE_MALL_BANNER_KEY = "CACHE_MALL_BANNER";
    private static final String SHUJIA_BOOK_CACHE_KEY = "cache_shujia_book";
    private static final String LAST_BOOK_CACHE_KEY = "cache_last_book";
    private static final String SHARE_IMG_KEY = "SHARE_IMG";
    private static final String LOG_UPLOAD_TIME_KEY = "LOG_UPLOAD_TIME";
    private static final String SETTING_NOTIFY_KEY = "SETTING_NOTIFY";
    private static final String SYS_INIT_CACHE_KEY = "cache_sys_init";
    private static final String NIGHT_MODE_KEY = "NIGHT_MODEL";
    private static final String EYE_SHIELD_KEY = "EYE_SHIELD";
    private static final String BOOK_SORT_TYPE_KEY = "BOOK_SORT_TYPE";
    private static final String FLIP_STYLE_KEY = "FLIP_STYLE";
    private static final String SEARCH_HOT_KEY = "SEARCH_HOT";
    private static final String SEARCH_HISTORY_KEY = "SEARCH_HISTORY";
    private static final String KEEP_SCREEN_ON_KEY = "KEEP_SCREEN_ON";
    private static final String SCREEN_ROTATION_LOCK_KEY = "SCREEN_ROTATION_LOCK";
    private static final String CATE_SEX_KEY = "CATE_SEX";
    private static final String USER_ALIAS_KEY = "USER_ALIAS";
    private static final String USER_NAME_KEY = "USER_NAME";
    private static final String USER_ID_KEY = "USER_ID";
    private static final String USER_TOKEN_KEY = "USER_TOKEN";

    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CATEGORY_ONE = 1;
    public static final int CATEGORY_TWO = 2;
    public static final int CATEGORY_THREE = 3;
    public static final int CATEGORY_FOUR = 4;
    public static final int CATEGORY_FIVE = 5;
    public static final String DEFAULT_SOURCE_ID = "0";
    public static final String SOURCE_ID_THREE = "3";
    public static final String SOURCE_ID_TWO = "2";
    public static final String SOURCE_ID_THREE_ALT = "3";
    public static final String SOURCE_ID_FOUR = "4";

    /**
     * Returns null when nothing is stored, otherwise rebuilds the bean from the JSON written by
     * setSysInit; parse errors are not caught here, unlike getShuJiaRecommend.
     */
    public static SysInitBean getSysInit() {
        String json = PrefsProvider.mainCache.getString(SYS_INIT_CACHE_KEY);
        if (TextUtils.isEmpty(json)) return null;
        return new Gson().fromJson(json, SysInitBean.class);
    }

    public static void setSysInit(SysInitBean result) {
        // The whole object is serialized on each call; a null argument is stored as Gson's text
        // null, which getSysInit parses back to null.
        PrefsProvider.mainCache.putString(SYS_INIT_CACHE_KEY, new Gson().toJson(result));
    }

    public static void setNightMode(boolean nightMode) {
        PrefsProvider.defaultPrefs.putBoolean(NIGHT_MODE_KEY, nightMode);
    }

    public static boolean isNightMode() {
        // Defaults to false, so night mode stays off until setNightMode(true); ReadThemes reads
        // this flag when painting reader backgrounds and theme bitmaps.
        return PrefsProvider.defaultPrefs.getBoolean(NIGHT_MODE_KEY, false);
    }

    public static void setEyeShield(boolean eyeShield) {
        PrefsProvider.defaultPrefs.putBoolean(EYE_SHIELD_KEY, eyeShield);
    }

    public static boolean isEyeShield() {
        return PrefsProvider.defaultPrefs.getBoolean(EYE_SHIELD_KEY, false);
    }

    public static void setBookSortType(int bookSortType) {
        PrefsProvider.defaultPrefs.putInt(BOOK_SORT_TYPE_KEY, bookSortType);
    }

    public static int getBookSortType() {
        // Returns 1 when no sort type has been saved.
        return PrefsProvider.defaultPrefs.getInt(BOOK_SORT_TYPE_KEY, 1);
    }

    public static final void setFlipStyle(int style) {
        PrefsProvider.defaultPrefs.putInt(FLIP_STYLE_KEY, style);
    }

    public static final int getFlipStyle() {
        // Returns 1 when no flip style has been saved.
        return PrefsProvider.defaultPrefs.getInt(FLIP_STYLE_KEY, 1);
    }

    public static void setSearchHot(WordsResp wordsResp) {
        PrefsProvider.defaultPrefs.putString(SEARCH_HOT_KEY, new Gson().toJson(wordsResp));
    }

    /**
     * Returns null when no hot-search data has been cached yet.
     */
    public static WordsResp getSearchHot() {
        String json = PrefsProvider.defaultPrefs.getString(SEARCH_HOT_KEY);
        if (TextUtils.isEmpty(json)) return null;
        return new Gson().fromJson(json, WordsResp.class);
    }

    public static void clearSearchHistory() {
        // Writes an empty string rather than removing the key; getSearchHistory treats an empty
        // string as no history and returns a new empty list.
        PrefsProvider.defaultPrefs.putString(SEARCH_HISTORY_KEY, "");
    }

    /**
     * Loads the list, removes the first equal entry if there is one, and rewrites the whole JSON
     * array even when nothing matched.
     */
    public static void removeSearchHistory(String text) {
        List<String> cache = CachePrefs.getSearchHistory();
        if (cache.contains(text)) {
            cache.remove(text);
        }
        PrefsProvider.defaultPrefs.putString(SEARCH_HISTORY_KEY, new Gson().toJson(cache));
    }

    /**
     * Keeps the history most-recent-first, without duplicates, and capped at 20 entries.
     */
    public static void addSearchHistory(String textToAdd) {
        List<String> cache = CachePrefs.getSearchHistory();
        // Removing an existing copy first moves a repeated search to the front instead of listing
        // it twice.
        if (cache.contains(textToAdd)) {
            cache.remove(textToAdd);
        }
        cache.add(0, textToAdd);
        // Only addSearchHistory grows the list and it adds one item per call, so it can exceed 20
        // by one at most; removing index 20 drops the oldest. Example: 20 stored, add x, giving 21
        // items, then the item at index 20 is removed, leaving 20.
        if (cache.size() > 20) {
            cache.remove(20);
        }
        PrefsProvider.defaultPrefs.putString(SEARCH_HISTORY_KEY, new Gson().toJson(cache));
    }

    /**
     * Returns a list the callers above modify in place: a new ArrayList when the stored string is
     * empty, otherwise the list Gson parses from the saved JSON array.
     */
    public static List<String> getSearchHistory() {
        List<String> list;
        String json = PrefsProvider.defaultPrefs.getString(SEARCH_HISTORY_KEY);
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<>();
        } else {
            list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        return list;
    }

    public static void setKeepScreenOn(boolean keepScreenOn) {
        PrefsProvider.defaultPrefs.putBoolean(KEEP_SCREEN_ON_KEY, keepScreenOn);
    }

    public static boolean isKeepScreenOn() {
        // Defaults to true, so the screen is kept on until the user turns it off.
        return PrefsProvider.defaultPrefs.getBoolean(KEEP_SCREEN_ON_KEY, true);
    }

    public static final void setScreenRotationLock(boolean screenRotationLock) {
        PrefsProvider.defaultPrefs.putBoolean(SCREEN_ROTATION_LOCK_KEY, screenRotationLock);
    }

    public static final boolean isScreenRotationLock() {
        // Defaults to true when nothing has been saved.
        return PrefsProvider.defaultPrefs.getBoolean(SCREEN_ROTATION_LOCK_KEY, true);
    }

    public static void setCateSex(int sex) {
        PrefsProvider.secondaryPrefs.putInt(CATE_SEX_KEY, sex);
    }

    /**
     * -1 means no value has been saved; hasCateSex relies on this, so -1 must not be stored as a
     * real choice.
     */
    public static int getCateSex() {
        return PrefsProvider.secondaryPrefs.getInt(CATE_SEX_KEY, -1);
    }

    public static boolean hasCateSex() {
        return getCateSex() != -1;
    }

    public static void setUserAlias(String userAlias) {
        PrefsProvider.secondaryPrefs.putString(USER_ALIAS_KEY, userAlias);

    }

    public static String getUserAlias() {
        return PrefsProvider.secondaryPrefs.getString(USER_ALIAS_KEY);
    }

    public static void setUserName(String userName) {
        PrefsProvider.secondaryPrefs.putString(USER_NAME_KEY, userName);
    }

    public static String getUserName() {
        return PrefsProvider.secondaryPrefs.getString(USER_NAME_KEY);
    }

    public static void setUserId(Long id) {
        // The Long is unboxed here, so a null id throws NullPointerException before anything is
        // written.
        PrefsProvider.secondaryPrefs.putLong(USER_ID_KEY, id.longValue());
    }

    public static Long getUserId() {
        return PrefsProvider.secondaryPrefs.getLong(USER_ID_KEY);
    }

    public static void setUserToken(String token) {
        PrefsProvider.secondaryPrefs.putString(USER_TOKEN_KEY, token);
    }

    public static String getUserToken() {
        return PrefsProvider.secondaryPrefs.getString(USER_TOKEN_KEY);
    }

    public static void setShelfMode(String mode) {
        PrefsProvider.secondaryPrefs.putString(SHELF_MODE_KEY, mode);
    }

    public static String getShelfMode() {
        // Returns list when no shelf mode has been saved.
        return PrefsProvider.secondaryPrefs.getString(SHELF_MODE_KEY, "list");
    }

    public static void setAutoBuy(boolean value) {
        // The key is the current user key plus the suffix, so the value only shows up when
        // isAutoBuy is later called with the same user key.
        PrefsProvider.secondaryPrefs.putBoolean(UserSession.INSTANCE.getUserKey()
                + AUTO_BUY_SUFFIX, value);
    }

    public static boolean isAutoBuy() {
        // Defaults to true for any user key that has no stored flag.
        return PrefsProvider.secondaryPrefs.getBoolean(UserSession.INSTANCE.getUserKey()
                + AUTO_BUY_SUFFIX, true);
    }

    public static void setPostMessage(boolean postMessage) {
        PrefsProvider.secondaryPrefs.putBoolean(POST_MESSAGE_KEY, postMessage);
    }

    public static boolean isPostMessage() {
        // Defaults to true when nothing has been saved.
        return PrefsProvider.secondaryPrefs.getBoolean(POST_MESSAGE_KEY, true);
    }

    public static void setShuJiaRecommend(List<Books.ShuJiaRecommendBook> books) {
        PrefsProvider.secondaryPrefs.putString(SHUJIA_RECOMMEND_KEY, new Gson().toJson(books));
    }

    /**
     * Never returns null: an empty stored value, or one that fails to parse (the exception is
     * swallowed and list stays null), gives a new empty ArrayList.
     */
    public static List<Books.ShuJiaRecommendBook> getShuJiaRecommend() {
        List<Books.ShuJiaRecommendBook> list = null;
        try {
            String json = PrefsProvider.secondaryPrefs.getString(SHUJIA_RECOMMEND_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                list = new Gson().fromJson(json, new TypeToken<List<Books.ShuJiaRecommendBook>>() {
                }.getType());
            }
        } catch (Exception e) {

        }
        if (list == null) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    public static void setConfig(ConfigResp.ConfigWrapper configWrapper) {
        // A null wrapper is ignored, so it never clears a config saved earlier.
        if (configWrapper == null) return;
        PrefsProvider.secondaryPrefs.putString(CONFIG_KEY, new Gson().toJson(configWrapper));
    }

    public static ConfigResp.ConfigWrapper getConfig() {
        String str = PrefsProvider.secondaryPrefs.getString(CONFIG_KEY);
        // Returns null when no config has been saved.
        if (TextUtils.isEmpty(str)) return null;
        return new Gson().fromJson(str, ConfigResp.ConfigWrapper.class);
    }

    public static void setReadFont(String fontId) {
        PrefsProvider.secondaryPrefs.putString(READ_FONT_KEY, fontId);
    }

    public static String getReadFont() {
        return PrefsProvider.secondaryPrefs.getString(READ_FONT_KEY);
    }

    public static void setLineSpaceRatio(float ratio) {
        PrefsProvider.secondaryPrefs.putFloat(LINE_SPACE_RATIO_KEY, ratio);
    }

    public static float getLineSpaceRatio() {
        // Returns 0.90 when no line spacing ratio has been saved.
        return PrefsProvider.secondaryPrefs.getFloat(LINE_SPACE_RATIO_KEY, 0.90f);
    }


    public static void setBdSpeakSpeed(int value) {
        PrefsProvider.secondaryPrefs.putInt(BD_SPEAK_SPEED_KEY, value);
    }

    public static int getBdSpeakSpeed() {
        // Returns 5 when no speed has been saved.
        return PrefsProvider.secondaryPrefs.getInt(BD_SPEAK_SPEED_KEY, 5);
    }

    public static void setBdSpeakVoiceName(String value) {
        PrefsProvider.secondaryPrefs.putString(BD_SPEAK_VOICE_NAME_KEY, value);
    }

    public static String getBdSpeakVoiceName() {
        // Defaults to SOURCE_ID_THREE, the string 3, when no voice name has been saved.
        return PrefsProvider.secondaryPrefs.getString(BD_SPEAK_VOICE_NAME_KEY, SOURCE_ID_THREE);
    }

    public static void setLastReportWrongChapterTime(long time) {
        PrefsProvider.secondaryPrefs.putLong(LAST_REPORT_WRONG_CHAPTER_TIME_KEY, time);
    }

    public static long getLastReportWrongChapterTime() {
        return PrefsProvider.secondaryPrefs.getLong(LAST_REPORT_WRONG_CHAPTER_TIME_KEY);
    }

    public static void setJpushMsg(String msg) {
        PrefsProvider.mainCache.putString(JPUSH_MSG_KEY, msg);
    }

    public static String getJpushMsg() {
        return PrefsProvider.mainCache.getString(JPUSH_MSG_KEY);

    }

    public static void setLocalShujiaPushTime(long time) {
        PrefsProvider.mainCache.putLong(LOCAL_SHUJIA_PUSH_TIME_KEY, time);
    }

    public static final Long getLocalShujiaPushTime() {
        return PrefsProvider.mainCache.getLong(LOCAL_SHUJIA_PUSH_TIME_KEY);
    }

    // 登录
    public static void setLoginInfo(LoginBean loginBean) {
        PrefsProvider.secondaryPrefs.putString(LOGIN_INFO_KEY, new Gson().toJson(loginBean));
    }

    public static LoginBean getLoginInfo() {
        // Never returns null for an unset key: an empty stored string gives a new LoginBean with
        // default fields.
        String json = PrefsProvider.secondaryPrefs.getString(LOGIN_INFO_KEY);
        if (TextUtils.isEmpty(json)) return new LoginBean();
        return new Gson().fromJson(json, LoginBean.class);
    }

    // 用户信息
    public static void setUserInfo(UserInfoResp.UserInfo userInfo) {
        PrefsProvider.secondaryPrefs.putString(USER_INFO_KEY, new Gson().toJson(userInfo));
    }

    public static UserInfoResp.UserInfo getUserInfo() {
        String json = PrefsProvider.secondaryPrefs.getString(USER_INFO_KEY);
        // Same fallback as getLoginInfo: an empty stored string gives a new, default UserInfo.
        if (TextUtils.isEmpty(json)) return new UserInfoResp.UserInfo();
        return new Gson().fromJson(json, UserInfoResp.UserInfo.class);
    }

    // 阅读时长
    public static void setWeekReadtimelen(WeekReadtimelenResp.WeekReadtimelen weekReadtimelen) {
        // The key is READTIME followed directly by the user key, so each user's weekly reading
        // time is kept separately; the getter must see the same user key.
        PrefsProvider.secondaryPrefs.putString(READTIME_KEY + UserSession.INSTANCE.getUserKey(), new Gson().toJson(weekReadtimelen));
    }

    public static WeekReadtimelenResp.WeekReadtimelen getWeekReadtimelen() {
        String json = PrefsProvider.secondaryPrefs.getString(READTIME_KEY + UserSession.INSTANCE.getUserKey());
        // Unlike the login getters, this returns null, not an empty object, when the current user
        // has nothing stored.
        if (TextUtils.isEmpty(json)) return null;
        return new Gson().fromJson(json, WeekReadtimelenResp.WeekReadtimelen.class);
    }

    // 最后登录
    public static void setLastLoginInfo(LastLoginInfo lastLoginInfo) {
        PrefsProvider.secondaryPrefs.putString(LAST_LOGIN_KEY, new Gson().toJson(lastLoginInfo));
    }

    public static LastLoginInfo getLastLoginInfo() {
        String json = PrefsProvider.secondaryPrefs.getString(LAST_LOGIN_KEY);
        // An empty stored string gives a new LastLoginInfo, not null.
        if (TextUtils.isEmpty(json)) return new LastLoginInfo();
        return new Gson().fromJson(json, LastLoginInfo.class);
    }

    //分类标题
    public static void setCateRank(CateRankResp cateRank, int sex, int kind) {
        // The key is the prefix followed by sex and kind as decimal text, for example sex 1 and
        // kind 2 give CACHE_FENLEI_TITLE_TYPE12; getCateRank must pass the same pair in the same
        // order.
        PrefsProvider.mainCache.putString(CACHE_FENLEI_TITLE_TYPE_KEY + sex + kind, new Gson().toJson(cateRank));
    }

    public static CateRankResp getCateRank(int sex, int kind) {
        String json = PrefsProvider.mainCache.getString(CACHE_FENLEI_TITLE_TYPE_KEY + sex + kind);
        if (TextUtils.isEmpty(json)) return new CateRankResp();
        return new Gson().fromJson(json, CateRankResp.class);
    }

    //分类
    public static void setBookType(BookTypeResp bookType, int typeId, int kind) {
        // Keyed the same way as the category titles, by prefix plus typeId plus kind, with one
        // cached response per pair.
        PrefsProvider.mainCache.putString(CACHE_FENLEI_TYPE_KEY + typeId + kind, new Gson().toJson(bookType));
    }

    public static BookTypeResp getBookType(int typeId, int kind) {
        String json = PrefsProvider.mainCache.getString(CACHE_FENLEI_TYPE_KEY + typeId + kind);
        if (TextUtils.isEmpty(json)) return new BookTypeResp();
        return new Gson().fromJson(json, BookTypeResp.class);
    }


    //书城标题
    public static void setMyChannel(MyChannelResp myChannels) {
        // Only one channel list is kept; each call overwrites the previous one.
        PrefsProvider.mainCache.putString(CACHE_SHUCHENG_TITLE_TYPE_KEY, new Gson().toJson(myChannels));
    }

    public static MyChannelResp getMyChannel() {
        String json = PrefsProvider.mainCache.getString(CACHE_SHUCHENG_TITLE_TYPE_KEY);
        if (TextUtils.isEmpty(json)) return new MyChannelResp();
        return new Gson().fromJson(json, MyChannelResp.class);
    }
    //书城

    public static void setShuCheng(ShuChengResp shuCheng, int typeid) {
        // One cached page per typeid, for example typeid 3 gives the key CACHE_SHUCHENG_TYPE3.
        PrefsProvider.mainCache.putString(CACHE_SHUCHENG_TYPE_KEY + typeid, new Gson().toJson(shuCheng));
    }

    public static ShuChengResp getShuCheng(int typeid) {
        String json = PrefsProvider.mainCache.getString(CACHE_SHUCHENG_TYPE_KEY + typeid);
        if (TextUtils.isEmpty(json)) return new ShuChengResp();
        return new Gson().fromJson(json, ShuChengResp.class);
    }

    public static void setBanner(BannerResp banner, int typeid) {
        // One cached banner per typeid; getBanner returns an empty BannerResp for a typeid never
        // stored.
        PrefsProvider.mainCache.putString(CACHE_MALL_BANNER_KEY + typeid, new Gson().toJson(banner));
    }

    public static BannerResp getBanner(int typeid) {
        String json = PrefsProvider.mainCache.getString(CACHE_MALL_BANNER_KEY + typeid);
        if (TextUtils.isEmpty(json)) return new BannerResp();
        return new Gson().fromJson(json, BannerResp.class);
    }

    public static void setShujiaBooks(List<Books.Book> list) {
        PrefsProvider.mainCache.putString(SHUJIA_BOOK_CACHE_KEY, new Gson().toJson(list));
    }

    /**
     * Returns null, not an empty list, when nothing is cached or after clearShujiaBooks removed
     * the key, so callers must check for null.
     */
    public static List<Books.Book> getShujiaBooks() {
        String json = PrefsProvider.mainCache.getString(SHUJIA_BOOK_CACHE_KEY);
        if (TextUtils.isEmpty(json)) return null;
        return new Gson().fromJson(json, new TypeToken<List<Books.Book>>() {
        }.getType());
    }

    public static void clearShujiaBooks() {
        // Removes the key instead of writing an empty string; getShujiaBooks then returns null.
        PrefsProvider.mainCache.remove(SHUJIA_BOOK_CACHE_KEY);
    }

    public static Books.Book getLastBook() {
        // Returns null until setLastBook has stored a book.
        String json = PrefsProvider.mainCache.getString(LAST_BOOK_CACHE_KEY);
        if (TextUtils.isEmpty(json)) return null;
        return new Gson().fromJson(json, Books.Book.class);
    }

    public static void setLastBook(Books.Book book) {
        PrefsProvider.mainCache.putString(LAST_BOOK_CACHE_KEY, new Gson().toJson(book));
    }

    public static void setShareImg(String shareImg) {
        PrefsProvider.mainCache.putString(SHARE_IMG_KEY, shareImg);
    }

    public static String getShareImg() {
        return PrefsProvider.mainCache.getString(SHARE_IMG_KEY);
    }

    public static void setLogUploadTime(long time, int type) {
        // Keeps one timestamp per type under LOG_UPLOAD_TIME plus the type number;
        // getLogUploadTime returns 0 for a type that was never recorded.
        PrefsProvider.mainCache.putLong(LOG_UPLOAD_TIME_KEY + type, time);
    }

    public static Long getLogUploadTime(int type) {
        return PrefsProvider.mainCache.getLong(LOG_UPLOAD_TIME_KEY + type, 0L);
    }

    public static void setSettingNotify(boolean notify) {
        PrefsProvider.mainCache.putBoolean(SETTING_NOTIFY_KEY, notify);
    }

    public static boolean isSettingNotify() {
        // Defaults to true when nothing has been saved.
        return PrefsProvider.mainCache.getBoolean(SETTING_NOTIFY_KEY, true);
    }

    private static final String HUAWEI_TOKEN_KEY = "HUAWEI_TOKEN";

    public static void setHuaweiToken(String token) {
        PrefsProvider.mainCache.putString(HUAWEI_TOKEN_KEY, token);
    }

    public static String getHuaweiToken() {
        // Returns an empty string, not null, when no token has been saved.
        return PrefsProvider.mainCache.getString(HUAWEI_TOKEN_KEY, "");
    }

    private static final String FEEDBACK_NOTIFY_KEY = "FEEDBACK_NOTIFY";

    public static void setFeedbackNotify(boolean notify) {
        PrefsProvider.mainCache.putBoolean(FEEDBACK_NOTIFY_KEY, notify);
    }

    public static boolean isFeedbackNotify() {
        // Defaults to false when nothing has been saved.
        return PrefsProvider.mainCache.getBoolean(FEEDBACK_NOTIFY_KEY, false);
    }
}
