package com.zalratec.hailiangxs.page.main;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalratec.hailiangxs.bean.Books;

/**
 * One row of a book list: item type 1 is a book, 2 a feed ad. spanSize is the grid columns it
 * takes; adType (6 or 7) picks the ad position its show and click are reported under, once each.
 */
public class MultiBooksEntity implements MultiItemEntity {
    private final int itemType;
    private int spanSize = 1;
    public Books.Book book;
    public TTFeedAd ad;
    public int adType;
    public boolean canReportClick = true;
    public boolean canReportShow = true;

    public MultiBooksEntity(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }
}
