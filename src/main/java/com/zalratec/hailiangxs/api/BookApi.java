/*
 * Exposes the backend as RxJava 1 observables over a private Retrofit interface, through two
 * lazily built singletons, the main and the upload instance, each rebuilt when its resolved base
 * URL changes. Each instance owns an OkHttp client whose interceptor rebuilds the headers from
 * buildHeaders on every request, so a token saved after login is sent without a new instance. The
 * Observable wrappers drop null map entries, forward to the matching Service method and apply the
 * thread switch. downloadFile alone blocks, and rewrites cdn.example URLs into paths under the
 * base URL.
 */
package com.zalratec.hailiangxs.api;

import com.zalratec.hailiangxs.AppConfig;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.AdInfoResp;
import com.zalratec.hailiangxs.bean.BannerResp;
import com.zalratec.hailiangxs.bean.Base;
import com.zalratec.hailiangxs.bean.BaseBean;
import com.zalratec.hailiangxs.bean.BookCatalogs;
import com.zalratec.hailiangxs.bean.BookResp;
import com.zalratec.hailiangxs.bean.BookTypeResp;
import com.zalratec.hailiangxs.bean.ChapterResp;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.bean.CateRankResp;
import com.zalratec.hailiangxs.bean.FeedBack;
import com.zalratec.hailiangxs.bean.FeedBackResp;
import com.zalratec.hailiangxs.bean.FreeTimeResp;
import com.zalratec.hailiangxs.bean.GetCommentsResp;
import com.zalratec.hailiangxs.bean.GiftConvertResp;
import com.zalratec.hailiangxs.bean.HistoryRequest;
import com.zalratec.hailiangxs.bean.HistoryResp;
import com.zalratec.hailiangxs.bean.LoginResp;
import com.zalratec.hailiangxs.bean.MarqueeResp;
import com.zalratec.hailiangxs.bean.MineResp;
import com.zalratec.hailiangxs.bean.MultiBooksResp;
import com.zalratec.hailiangxs.bean.MyChannelResp;
import com.zalratec.hailiangxs.bean.ProfitListResp;
import com.zalratec.hailiangxs.bean.ReadProfitResp;
import com.zalratec.hailiangxs.bean.ReadRewardResp;
import com.zalratec.hailiangxs.bean.ShareResp;
import com.zalratec.hailiangxs.bean.ShuChengResp;
import com.zalratec.hailiangxs.bean.SignResp;
import com.zalratec.hailiangxs.bean.SysInitResp;
import com.zalratec.hailiangxs.bean.UserInfoResp;
import com.zalratec.hailiangxs.bean.WalletRecordResp;
import com.zalratec.hailiangxs.bean.WalletResp;
import com.zalratec.hailiangxs.bean.WordsResp;
import com.zalratec.hailiangxs.manager.CachePrefs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's backend: Retrofit 2 on OkHttp 3 with Gson and the RxJava 1 adapter. Every call runs
 * on the io scheduler and delivers on the main thread. The base URL is the system property
 * xs.server.url when set, else AppConfig.SERVER_BASE_URL (the upload instance: AppConfig.UPLOAD_BASE_URL).
 * Each request carries buildHeaders().
 */
public class BookApi {
    /**
     * serverUrl reads this on each getInstance and getUploadInstance call, so setting it at
     * runtime moves both instances to the same server on their next call.
     */
    public static final String SERVER_URL_PROPERTY = "xs.server.url";

    interface Service {
        @GET("api/ad/info") Observable<AdInfoResp> getAdInfo();
        /**
         * The wrappers send 0 from initSystem and 1 from initSystemBackground.
         */
        @GET("api/sys/init") Observable<SysInitResp> initSystem(@Query("background") int background);
        @FormUrlEncoded @POST("api/user/code") Observable<BaseBean> getValidateCode(@Field("tel") String tel, @Field("type") String type);
        @FormUrlEncoded @POST("api/user/login") Observable<LoginResp> login(@FieldMap Map<String, String> params);
        @FormUrlEncoded @POST("api/user/auth") Observable<BaseBean> userAuth(@FieldMap Map<String, String> params);
        @FormUrlEncoded @POST("api/user/third_login") Observable<LoginResp> thirdLogin(@FieldMap Map<String, String> params);
        @GET("api/user/info") Observable<UserInfoResp> getUserInfo();
        @FormUrlEncoded @POST("api/user/update") Observable<UserInfoResp> updateUserInfo(@FieldMap Map<String, String> params);
        /**
         * Takes a ready part; updateUserImg builds it under the form field name file.
         */
        @Multipart @POST("api/upload/avatar") Observable<UserInfoResp> updateUserImg(@Part MultipartBody.Part file);
        @GET("api/user/free_time") Observable<FreeTimeResp> getFreeTime();
        @GET("api/user/mine") Observable<MineResp> getMineInfo();
        @GET("api/shelf/list") Observable<Books> getShelfList();
        @FormUrlEncoded @POST("api/shelf/sync") Observable<BaseBean> syncBookshelf(@Field("book_ids") String bookIds);
        @FormUrlEncoded @POST("api/shelf/join") Observable<BaseBean> joinBookshelf(@Field("book_id") int bookId);
        @FormUrlEncoded @POST("api/shelf/del") Observable<BaseBean> delShelf(@Field("book_ids") String bookIds);
        @POST("api/history/sync") Observable<HistoryResp> syncHistory(@Body HistoryRequest request);
        @GET("api/book/detail") Observable<BookResp> getNovelDetail(@Query("book_id") int bookId);
        @GET("api/book/similar") Observable<MultiBooksResp> getMultiBooks(@Query("book_id") int bookId, @Query("category_id") int categoryId);
        @GET("api/book/change") Observable<MultiBooksResp> changeBookList(@QueryMap Map<String, String> params);
        @GET("api/book/catalog") Observable<BookCatalogs> getCatalog(@Query("book_id") int bookId);
        @GET("api/book/chapter") Observable<ChapterResp> getChapter(@Query("book_id") int bookId, @Query("index") int index);
        @GET("api/cate/list") Observable<CateRankResp> getCateRank(@Query("kind") int kind, @Query("sex") int sex);
        @GET("api/type/books") Observable<BookTypeResp> getBookTypeList(@Query("type_id") int typeId, @Query("page_index") int page);
        @GET("api/marquee") Observable<MarqueeResp> getMarquee(@Query("type") int type);
        @GET("api/banner") Observable<BannerResp> getBannerList(@Query("type") int type);
        @GET("api/store/channels") Observable<MyChannelResp> getMyChannel();
        @GET("api/store/modules") Observable<ShuChengResp> getShuCheng(@Query("type_id") int channelId);
        @GET("api/search/hot") Observable<WordsResp> getHotWords();
        @GET("api/search/suggest") Observable<WordsResp> getSearchSuggest(@Query("keyword") String keyword);
        @GET("api/search") Observable<Books> search(@Query("keyword") String keyword, @Query("type") int type, @Query("page_index") int page);
        @GET("api/sign/state") Observable<SignResp> getSignState();
        /**
         * A POST with no body; only the headers added by the interceptor go with it.
         */
        @POST("api/share/coin") Observable<ShareResp> getShareCoin();
        @GET("api/wallet") Observable<WalletResp> getWallet();
        @GET("api/wallet/records") Observable<WalletRecordResp> getRecordList(@QueryMap Map<String, String> params);
        @FormUrlEncoded @POST("api/gift/convert") Observable<GiftConvertResp> postGiftCode(@Field("code") String code);
        @GET("api/profit/read") Observable<ReadProfitResp> getReadProfit();
        @POST("api/profit/reward") Observable<ReadRewardResp> getReadReward();
        @GET("api/profit/list") Observable<ProfitListResp> getProfitList(@Query("page_index") int page);
        @GET("api/comment/hot") Observable<GetCommentsResp> getHotComments(@Query("book_id") int bookId);
        @GET("api/comment/new") Observable<GetCommentsResp> getNewComments(@Query("book_id") int bookId, @Query("last_id") int lastCid);
        @FormUrlEncoded @POST("api/comment/agree") Observable<Base> agreeComment(@Field("book_id") int bookId, @Field("comment_id") int commentId);
        @FormUrlEncoded @POST("api/comment/add") Observable<Base> addComment(@Field("book_id") int bookId, @Field("content") String content, @Field("star") int star);
        /**
         * be_user_id is a primitive int here; replyComment turns a null target into 0.
         */
        @FormUrlEncoded @POST("api/comment/reply") Observable<Base> replyComment(@Field("book_id") int bookId, @Field("comment_id") int commentId,
                                                                           @Field("be_user_id") int beUserId, @Field("content") String content);
        @GET("api/feedback/list") Observable<FeedBackResp> getFeedbackList(@Query("page_index") int page);
        @FormUrlEncoded @POST("api/feedback/add") Observable<BaseBean> feedback(@FieldMap Map<String, String> params);
        /**
         * A ResponseBody result skips the Gson converter, so the caller gets the raw reply.
         */
        @POST("api/feedback/submit") Observable<ResponseBody> submitFeedback(@Body FeedBack feedBack);
        @Streaming @GET Call<ResponseBody> downloadFile(@Url String url);
    }

    /**
     * Both caches are read and replaced only inside the synchronized getters, so concurrent
     * callers share one instance per URL.
     */
    private static BookApi instance;
    private static BookApi uploadInstance;

    /**
     * Kept exactly as resolved, without the appended slash, so the getters can compare it with
     * serverUrl's raw result.
     */
    private final String baseUrl;
    private final Service service;

    private BookApi(String baseUrl) {
        this.baseUrl = baseUrl;
        // Each instance builds its own client, with 15 s to connect and 30 s between reads.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // header() replaces a same-named header already on the request instead of
                    // adding a second one. The map is rebuilt for each request, so the token and
                    // channel are read fresh every time.
                    Request.Builder request = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : buildHeaders().entrySet())
                        request.header(header.getKey(), header.getValue());
                    return chain.proceed(request.build());
                })
                .build();
        service = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    private static String serverUrl(String fallback) {
        // A null and an empty property both fall back; e.g. with no property set, getInstance uses
        // AppConfig.SERVER_BASE_URL.
        String url = System.getProperty(SERVER_URL_PROPERTY);
        return url == null || url.isEmpty() ? fallback : url;
    }

    /** The instance for the current server URL (a new one when the property changed). */
    public static synchronized BookApi getInstance() {
        String url = serverUrl(AppConfig.SERVER_BASE_URL);
        // Example: when the property changes from unset to another URL, the next call builds a
        // fresh instance and drops the cached reference. An unchanged URL returns the cached
        // instance.
        if (instance == null || !instance.baseUrl.equals(url)) instance = new BookApi(url);
        return instance;
    }

    public static synchronized BookApi getUploadInstance() {
        String url = serverUrl(AppConfig.UPLOAD_BASE_URL);
        // Same rule as getInstance, but the fallback is AppConfig.UPLOAD_BASE_URL; with the
        // property set, both getters resolve to the same URL.
        if (uploadInstance == null || !uploadInstance.baseUrl.equals(url)) uploadInstance = new BookApi(url);
        return uploadInstance;
    }

    /** Headers of every request (also handed to H5 pages): token, version, version code, channel, os. */
    public static Map<String, String> buildHeaders() {
        // LinkedHashMap keeps the insertion order below, which is the order the interceptor
        // applies the headers in.
        Map<String, String> headers = new LinkedHashMap<>();
        String token = CachePrefs.getUserToken();
        XsApp app = XsApp.getInstance();
        // A missing token is sent as an empty value, since OkHttp refuses null header values.
        headers.put("token", token == null ? "" : token);
        // Without an app instance, AppConfig.VERSION_NAME is used instead.
        headers.put("version", app != null ? String.valueOf(app.getVersionName()) : AppConfig.VERSION_NAME);
        headers.put("versioncode", String.valueOf(AppConfig.VERSION_CODE));
        String channel = app != null ? app.getChannel() : null;
        // A null or empty app channel falls back to AppConfig.CHANNEL.
        headers.put("channel", channel == null || channel.isEmpty() ? AppConfig.CHANNEL : channel);
        headers.put("os", "1");
        return headers;
    }

    private static <T> Observable<T> io(Observable<T> call) {
        // subscribeOn runs the HTTP call on the io pool, and observeOn delivers results and errors
        // on the main thread. Retrofit's Rx observables are cold, so nothing is sent until someone
        // subscribes.
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** A copy without null values (Retrofit refuses them in field and query maps). */
    private static Map<String, String> clean(Map<String, String> params) {
        // Returns a new HashMap, so the caller's map is left untouched and field order is not
        // kept; entries with a null key are dropped as well. Example: {a=1, b=null} becomes {a=1},
        // and a null map becomes empty, so the request carries no fields.
        Map<String, String> out = new HashMap<>();
        if (params != null)
            for (Map.Entry<String, String> e : params.entrySet())
                if (e.getKey() != null && e.getValue() != null) out.put(e.getKey(), e.getValue());
        return out;
    }

    public Observable<AdInfoResp> getAdInfo() { return io(service.getAdInfo()); }
    /**
     * The foreground init sends background=0.
     */
    public Observable<SysInitResp> initSystem() { return io(service.initSystem(0)); }
    /** The same init data, asked for by a background component (push receiver). */
    public Observable<SysInitResp> initSystemBackground() { return io(service.initSystem(1)); }

    // account
    /** type "1" login, "2" bind. */
    public Observable<BaseBean> getValidateCode(String tel, String type) { return io(service.getValidateCode(tel, type)); }
    /** Phone login {account, verify_code[, is_replace]}; an empty map logs in as a guest. */
    public Observable<LoginResp> login(Map<String, String> params) { return io(service.login(clean(params))); }
    /**
     * Null entries are removed before the fields are encoded.
     */
    public Observable<BaseBean> userAuth(Map<String, String> params) { return io(service.userAuth(clean(params))); }
    public Observable<LoginResp> thirdLogin(Map<String, String> params) { return io(service.thirdLogin(clean(params))); }
    public Observable<UserInfoResp> getUserInfo() { return io(service.getUserInfo()); }
    /** {nickname, birthday, sex} or {avatar}. */
    public Observable<UserInfoResp> updateUserInfo(Map<String, String> params) { return io(service.updateUserInfo(clean(params))); }
    /** Multipart upload of an avatar image; result.filepath is its URL. */
    public Observable<UserInfoResp> updateUserImg(File file) {
        // RequestBody.create with a File reads the file only when the body is written, which
        // happens on the io thread after subscription. The file's own name is sent as the upload
        // file name.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        return io(service.updateUserImg(MultipartBody.Part.createFormData("file", file.getName(), body)));
    }
    public Observable<FreeTimeResp> getFreeTime() { return io(service.getFreeTime()); }
    public Observable<MineResp> getMineInfo() { return io(service.getMineInfo()); }

    // shelf and history
    public Observable<Books> getShelfList() { return io(service.getShelfList()); }
    /** bookIds: "[1,2]" (the whole shelf) or "[]". */
    public Observable<BaseBean> syncBookshelf(String bookIds) { return io(service.syncBookshelf(bookIds)); }
    /**
     * bookId is sent as the form field book_id.
     */
    public Observable<BaseBean> joinBookshelf(int bookId) { return io(service.joinBookshelf(bookId)); }
    /**
     * bookIds is passed through unchanged as the form field book_ids.
     */
    public Observable<BaseBean> delShelf(String bookIds) { return io(service.delShelf(bookIds)); }
    /**
     * Sent as a JSON body; Gson names the fields after the properties (posts, dels, page, alldel).
     */
    public Observable<HistoryResp> syncHistory(HistoryRequest request) { return io(service.syncHistory(request)); }

    // books
    public Observable<BookResp> getNovelDetail(int bookId) { return io(service.getNovelDetail(bookId)); }
    /** "Guess you like" for a book; each call gives the next three. */
    public Observable<MultiBooksResp> getMultiBooks(int bookId, int categoryId) { return io(service.getMultiBooks(bookId, categoryId)); }
    /** {type_id, count, pn}: page pn of count books of a list (type 11 = 大家都在看). */
    public Observable<MultiBooksResp> changeBookList(Map<String, String> params) { return io(service.changeBookList(clean(params))); }
    /** The chapter list of a book (index from 1). */
    public Observable<BookCatalogs> getCatalog(int bookId) { return io(service.getCatalog(bookId)); }
    /** One chapter's text (index from 1). */
    public Observable<ChapterResp> getChapter(int bookId, int index) { return io(service.getChapter(bookId, index)); }
    /** kind 1 categories, 2 ranks; sex 1 boys, 0 girls. */
    public Observable<CateRankResp> getCateRank(int kind, int sex) { return io(service.getCateRank(kind, sex)); }
    /** Books of a category, rank or column (zone), paged from 1. */
    public Observable<BookTypeResp> getBookTypeList(int typeId, int page) { return io(service.getBookTypeList(typeId, page)); }
    public Observable<MarqueeResp> getMarquee(int type) { return io(service.getMarquee(type)); }
    /** type 1 store, 2 share image, 3 mine page, 4 shelf. */
    public Observable<BannerResp> getBannerList(int type) { return io(service.getBannerList(type)); }

    // store
    /** Store channels (1 boys, 2 girls). */
    public Observable<MyChannelResp> getMyChannel() { return io(service.getMyChannel()); }
    /** The modules of a store channel. */
    public Observable<ShuChengResp> getShuCheng(int channelId) { return io(service.getShuCheng(channelId)); }

    // search
    public Observable<WordsResp> getHotWords() { return io(service.getHotWords()); }
    /** Titles (book_id set) and authors (book_id 0) containing the keyword. */
    public Observable<WordsResp> getSearchSuggest(String keyword) { return io(service.getSearchSuggest(keyword)); }
    /** Books whose title or author contains the keyword; type 4 = exactly this author. */
    public Observable<Books> search(String keyword, int type, int page) { return io(service.search(keyword, type, page)); }

    // coins
    public Observable<SignResp> getSignState() { return io(service.getSignState()); }
    /**
     * A POST without a body; apart from the path, the server receives only the intercepted
     * headers.
     */
    public Observable<ShareResp> getShareCoin() { return io(service.getShareCoin()); }
    public Observable<WalletResp> getWallet() { return io(service.getWallet()); }
    /** {user_type (1 earned, 2 spent), page_index}. */
    public Observable<WalletRecordResp> getRecordList(Map<String, String> params) { return io(service.getRecordList(clean(params))); }
    public Observable<GiftConvertResp> postGiftCode(String code) { return io(service.postGiftCode(code)); }
    public Observable<ReadProfitResp> getReadProfit() { return io(service.getReadProfit()); }
    /** Claims the reward for 20 s of reading; code 90011 when today's limit is reached. */
    public Observable<ReadRewardResp> getReadReward() { return io(service.getReadReward()); }
    public Observable<ProfitListResp> getProfitList(int page) { return io(service.getProfitList(page)); }

    // comments (success code 200)
    public Observable<GetCommentsResp> getHotComments(int bookId) { return io(service.getHotComments(bookId)); }
    /** Newest comments older than lastCid (0: the first page). */
    public Observable<GetCommentsResp> getNewComments(int bookId, int lastCid) { return io(service.getNewComments(bookId, lastCid)); }
    /**
     * book_id and comment_id are sent as form fields.
     */
    public Observable<Base> agreeComment(int bookId, int commentId) { return io(service.agreeComment(bookId, commentId)); }
    /** star 0-5. */
    public Observable<Base> addComment(int bookId, String content, int star) { return io(service.addComment(bookId, content, star)); }
    /** beUserId: the user of the sub-reply answered, or null for a reply to the comment itself. */
    public Observable<Base> replyComment(int bookId, int commentId, Integer beUserId, String content) {
        // Example: replyComment(5, 9, null, text) sends be_user_id=0, while a non-null value is
        // unboxed as it is.
        return io(service.replyComment(bookId, commentId, beUserId == null ? 0 : beUserId, content));
    }

    // feedback
    public Observable<FeedBackResp> getFeedbackList(int page) { return io(service.getFeedbackList(page)); }
    /** {content, contact, novels_id, chapters_id}. */
    public Observable<BaseBean> feedback(Map<String, String> params) { return io(service.feedback(clean(params))); }
    /** Chapter-error report. */
    public Observable<ResponseBody> submitFeedback(FeedBack feedBack) { return io(service.submitFeedback(feedBack)); }

    /** Blocking download (call it off the main thread); throws on an HTTP error. */
    public ResponseBody downloadFile(String url) throws IOException {
        // cdn.example stands for the app's file host (fonts, speech data): the server answers its paths.
        if (url != null && url.matches("https?://cdn\\.example/.*")) url = url.substring(url.indexOf("cdn.example/") + 12);
        Response<ResponseBody> response = service.downloadFile(url).execute();
        // Example: a 404 reply throws an IOException with the message download failed: HTTP 404.
        if (!response.isSuccessful() || response.body() == null)
            throw new IOException("download failed: HTTP " + response.code());
        // The caller owns the streamed body and must close it to release the connection.
        return response.body();
    }
}
