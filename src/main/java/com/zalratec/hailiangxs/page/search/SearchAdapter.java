/*
 * Drives a two-column search list built from four row groups: a hot-search title, up to eight hot
 * words, a history title and history keywords. Positions, view types and item counts all come from
 * sectionData, whose group key doubles as the view type. The span lookup lets hot words sit two to
 * a row while the other rows fill the width. Callers refresh content through setHotWords and
 * setHistoryWords, each of which sets or clears its title and item groups together and then
 * redraws the whole list. Row taps go to the OnSearchListener or, for hot words, straight to the
 * hosting SearchActivity and the book detail screen.
 */
package com.zalratec.hailiangxs.page.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.StatLabels;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.WordsResp;
import com.zalratec.hailiangxs.manager.CachePrefs;
import com.zalratec.hailiangxs.page.detail.BookDetailActivity;
import com.zalratec.hailiangxs.utils.AppUtils;
import com.zalratec.hailiangxs.utils.DialogUtils;
import com.zalratec.hailiangxs.utils.XList;
import com.zalratec.hailiangxs.utils.ScrollListenerUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    /**
     * These constants are also the sectionData group keys, so getItemViewType can return a group
     * key unchanged as the view type.
     */
    private static final int TYPE_HOT_TITLE = 1;
    private static final int TYPE_HOT_WORD = 2;
    private static final int TYPE_HISTORY_TITLE = 3;
    private static final int TYPE_HISTORY = 4;
    /**
     * Hot-word taps, the refresh icon and history-row taps do nothing while this is null; the
     * clear-history dialog does not check it.
     */
    public OnSearchListener listener;
    /**
     * Created once and given all four group keys in the constructor, before any data arrives.
     */
    private final XList sectionData = new XList();
    private Context context;
    private LayoutInflater inflater;

    public SearchAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Each group starts as an empty list, so the later setGroup and clearGroup calls address
        // keys that already exist.
        sectionData.setGroup(TYPE_HOT_TITLE, new ArrayList<>());
        sectionData.setGroup(TYPE_HOT_WORD, new ArrayList<>());
        sectionData.setGroup(TYPE_HISTORY_TITLE, new ArrayList<>());
        sectionData.setGroup(TYPE_HISTORY, new ArrayList<>());

        // The adapter installs its own grid on the given RecyclerView, so setting another layout
        // manager later would drop the span rules below.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With two columns, titles and history rows span both while hot words take one
                // each, so eight hot words fill four rows.
                int type = getItemViewType(position);
                switch (type) {
                    case TYPE_HOT_TITLE:
                    case TYPE_HISTORY_TITLE:
                    case TYPE_HISTORY:
                        return 2;
                    case TYPE_HOT_WORD:
                        return 1;
                    default:
                        // Unknown types fall back to one column, the same as hot words.
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder createItemViewHolder builds extends ItemViewHolder.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HOT_WORD: {
                return new WordViewHolder(inflater.
                        inflate(R.layout.item_search, parent, false));
            }
            case TYPE_HOT_TITLE: {
                return new TitleViewHolder(inflater.
                        inflate(R.layout.item_search_title, parent, false));
            }
            case TYPE_HISTORY_TITLE: {
                return new TitleViewHolder(inflater.
                        inflate(R.layout.item_search_title, parent, false));
            }
            case TYPE_HISTORY:
                return new HistoryViewHolder(inflater.
                        inflate(R.layout.lt_search_history, parent, false));
            // Only the four group keys map to holders; any other view type yields null.
            default:
                return null;
        }
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        // Passes the sectionData element at this adapter position together with the position
        // itself, which WordViewHolder shows as the rank number.
        holder.bind(sectionData.getItem(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // The key of the group that owns this position is the view type, so a row's type follows
        // whichever group sectionData places it in.
        return sectionData.getGroupKey(position);
    }


    @Override
    public int getItemCount() {
        return sectionData.getItemCount();
    }


    public void setHotWords(List<WordsResp.WordBean> words) {
        // Null or empty input also clears the title, so no header is left above an empty section.
        if (words == null || words.size() == 0) {
            sectionData.clearGroup(TYPE_HOT_TITLE);
            sectionData.clearGroup(TYPE_HOT_WORD);
        } else {
            // The title group holds one placeholder object only so that it counts as a single row;
            // TitleViewHolder never reads the data.
            List<Object> flowWords = new ArrayList<>();

            //加标题
            flowWords.add(new Object());
            sectionData.setGroup(TYPE_HOT_TITLE, flowWords);

            // Capped at eight: a list of 12 words shows only its first 8, and subList is a view
            // backed by the caller's list, not a copy.
            if (words.size() > 8) {
                sectionData.setGroup(TYPE_HOT_WORD, words.subList(0, 8));

            } else {
                sectionData.setGroup(TYPE_HOT_WORD, words);
            }
        }

        // Whole-list refresh, since the row count and every later position may shift.
        notifyDataSetChanged();
    }

    public void setHistoryWords(List<String> words) {
        // Same shape as setHotWords but with no cap: every history keyword gets its own full-width
        // row.
        if (words == null || words.size() == 0) {
            sectionData.clearGroup(TYPE_HISTORY_TITLE);
            sectionData.clearGroup(TYPE_HISTORY);
        } else {
            List<Object> flowWords = new ArrayList<>();

            //加标题
            flowWords.add(new Object());
            sectionData.setGroup(TYPE_HISTORY_TITLE, flowWords);
            sectionData.setGroup(TYPE_HISTORY, words);
        }
        notifyDataSetChanged();
    }


    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }


    /**
     * A shared base lets the adapter bind any row through one call; data is the sectionData
     * element and position is the adapter position.
     */
    abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(Object data, int position);
    }

    class WordViewHolder extends ItemViewHolder implements View.OnClickListener {
        TextView searchText;
        TextView heatText;
        /**
         * Kept from bind so the click handler acts on the word this row shows; if bind receives
         * null it returns early and this keeps its previous value.
         */
        WordsResp.WordBean word;

        public WordViewHolder(View itemView) {
            super(itemView);
            searchText = (TextView) itemView.findViewById(R.id.tv_search);
            heatText = (TextView) itemView.findViewById(R.id.tv_heat);
            itemView.setOnClickListener(this);
        }

        @Override
        void bind(Object data, int position) {
            if (data == null) {
                return;
            }
            word = (WordsResp.WordBean) data;
            // If sectionData puts the one-row hot title first, hot words start at position 1, so
            // the first three get the special badges; for example, the fifth word sits at position
            // 5 and shows the plain badge with "5".
            if (getItemViewType() == TYPE_HOT_WORD) {
                //设置第一第二第三热搜的
                if (position == 1) {
                    heatText.setBackgroundResource(R.drawable.bg_heaticon1);
                } else if (position == 2) {
                    heatText.setBackgroundResource(R.drawable.bg_heaticon2);
                } else if (position == 3) {
                    heatText.setBackgroundResource(R.drawable.bg_heaticon3);
                } else {
                    heatText.setBackgroundResource(R.drawable.bg_heaticon);
                }
                heatText.setVisibility(View.VISIBLE);
                heatText.setText(position + "");

                searchText.setText(word.getName());
            } else {
                heatText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Requires context to be a SearchActivity, since the casts below fail otherwise. The
            // click logs the word's name, hides the keyboard, tells the activity which word was
            // picked, then opens that book's detail screen.
            if (listener != null) {
                XsApp.getInstance().trackEventWithLabel(StatLabels.SEARCH_HOT_RANK, word.getName());
                KeyboardUtils.hideSoftInput((SearchActivity) context);
                ((SearchActivity) context).onHotWordSelected(word.getName());
                BookDetailActivity.launcher.launch(context, word.getBook_id(), ScrollListenerUtils.Factory.getSEARCH_HOT());

            }
        }
    }

    class TitleViewHolder extends ItemViewHolder implements View.OnClickListener {
        TextView titleText;
        ImageView actionIcon;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_search_item_title);
            actionIcon = (ImageView) itemView.findViewById(R.id.iv_search_item_title);
            // Only the icon is clickable, not the whole title row.
            actionIcon.setOnClickListener(this);
        }

        @Override
        void bind(Object data, int position) {

            if (getItemViewType() == TYPE_HOT_TITLE) {
                actionIcon.setVisibility(View.VISIBLE);
                actionIcon.setImageResource(R.drawable.ic_refresh);
                ((TextView) itemView.findViewById(R.id.tv_search_item_action)).setText("换一换");
                titleText.setText("热门搜索");

            } else if (getItemViewType() == TYPE_HISTORY_TITLE) {
                actionIcon.setVisibility(View.VISIBLE);
                actionIcon.setImageResource(R.drawable.delete);
                titleText.setText("历史记录");
            }
            // Keeps the action label shown or hidden together with the icon.
            itemView.findViewById(R.id.tv_search_item_action).setVisibility(actionIcon.getVisibility());
        }

        @Override
        public void onClick(View v) {

            if (getItemViewType() == TYPE_HOT_TITLE) {
                // The icon spins only when a listener exists to do the refresh.
                if (listener != null) {
                    listener.refreshHotWords();
                    AppUtils.instance.rotateView(actionIcon);
                }
            } else if (getItemViewType() == TYPE_HISTORY_TITLE) {
                // Clearing happens only on confirmation: stored history first, then both history
                // groups, so the title row disappears along with the entries.
                DialogUtils.instance.show((Activity) context, "删除提示", "确认清空输入历史？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CachePrefs.clearSearchHistory();
                                sectionData.clearGroup(TYPE_HISTORY_TITLE);
                                sectionData.clearGroup(TYPE_HISTORY);
                                notifyDataSetChanged();
                            }
                        });
            }
        }

    }


    class HistoryViewHolder extends ItemViewHolder implements View.OnClickListener {

        /**
         * Set on every bind; the long-press dialog callback reads this field when it runs, not
         * when the dialog opened.
         */
        String keyword;
        TextView wordText;
        ImageView arrowView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.tvWord);
            arrowView = itemView.findViewById(R.id.ivArrow);
            // The arrow and the row share one handler, and onClick tells them apart by view id.
            arrowView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogUtils.instance.show((Activity) context,
                            "删除提示", "确认从搜索记录移除：" + keyword + "?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CachePrefs.removeSearchHistory(keyword);
                                    // Reloads the history group from CachePrefs instead of editing
                                    // the list in place, so the rows match what is stored.
                                    sectionData.setGroup(TYPE_HISTORY, CachePrefs.getSearchHistory());
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                    // Returning true consumes the long press, so a normal click does not follow.
                    return true;
                }
            });
        }

        @Override
        void bind(Object data, int position) {
            keyword = (String) data;
            wordText.setText(keyword);
        }

        @Override
        public void onClick(View v) {
            // The arrow runs a plain search; a tap elsewhere on the row searches with source 7.
            if (v.getId() == arrowView.getId()) {
                if (listener != null) {
                    listener.search(keyword);
                }
            } else {
                if (listener != null) {
                    listener.searchWithSource(keyword, 7);
                }
            }
        }
    }
}
