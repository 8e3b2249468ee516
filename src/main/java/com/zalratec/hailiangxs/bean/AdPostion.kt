package com.zalratec.hailiangxs.bean

//分类广告位
class AdPostion {
    /**
     * Ad slot keys, each a distinct "pos_N" string. Reusing a value would make two slots
     * indistinguishable.
     */
    companion object {
        const val SPLASH = "pos_1" // 闪屏
        const val SJ_LIST = "pos_2" // 书架列表推荐
        const val SJ_GRID = "pos_3" // 书架 grid 推荐
        const val MINE_BANNER = "pos_4" // 我的页面底部 banner
        const val SC_FEED = "pos_5" // 书城feed
        const val RANK_FEED = "pos_6" // 排行榜feed
        const val CATA_FEED = "pos_7" // 书架分类feed
        const val READ_FEED = "pos_8" // 阅读器插页feed
        const val READ_BOTTOM_FEED = "pos_9" // 阅读器最下边插页feed
        const val DETAIL_BANNER = "pos_10" // 详情页 banner 推荐
        const val READ_BANNER = "pos_11" // 阅读器最下边 banner 推荐
        const val READ_END_MORE = "pos_12" // 阅读器最下边 换一换 banner 推荐
        const val VIDEO_SIGN = "pos_13" // 书架签到 video ad
        const val LISTEN_BANNER = "pos_14" // 听书播放页插页feed
        const val VIDEO_LISTEN_BOOK = "pos_15" // 听书视频
        /**
         * Key for the reward video launched from the reading rest dialog.
         */
        const val VIDEO_READ_REST = "pos_16" // 阅读器阅读休息奖励视频
        const val VIDEO_CHAPTER_CACHE = "pos_17" // 视频奖励缓存章节
        const val SJ_BANNER = "pos_18" // 书架底部 banner推荐书
        const val VIDEO_REWARD_CHAPTER_CENTER = "pos_19" // 阅读时长奖励中心广告
        const val VIDEO_REWARD_CHAPTER_END = "pos_20" // 阅读时长奖励结束页广告
    }
}
