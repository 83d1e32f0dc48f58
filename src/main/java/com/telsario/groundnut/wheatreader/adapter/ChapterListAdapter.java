/*
 * Feeds a ListView of chapter rows. Each row shows the chapter name, a marker when its position
 * equals the chosen index, and a charge icon that depends on both the row's isfree field and the
 * showType flag fixed at construction. Rows come in through addData, which appends, or update,
 * which swaps in the caller's list. Both ignore null or empty input, so neither can clear the
 * list.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.TChapterListData;

import java.util.ArrayList;
import java.util.List;

public class ChapterListAdapter extends BaseAdapter {
    private Activity mActivity;
    private Context mCxt;
    private List<TChapterListData> mList = new ArrayList<TChapterListData>();
    private LayoutInflater inflater;
    //当前选中章节索引
    private int index = -1;
    /**
     * When false, the charge icon is hidden on every row whatever isfree holds; it is set only by
     * the constructor.
     */
    private boolean isShow = false;

    public ChapterListAdapter(Activity activity, Context mCxt, boolean showType) {
        this.mActivity = activity;
        this.mCxt = mCxt;
        inflater = LayoutInflater.from(this.mCxt);
        this.isShow = showType;
    }

    public void addData(List<TChapterListData> mlist) {
        if (mlist != null && mlist.size() > 0) {
            mList.addAll(mlist);
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the position to mark without calling notifyDataSetChanged, so the marker moves only
     * when the list next redraws; -1, the initial value, matches no row.
     */
    public void checkCurrentChapter(int index) {
        this.index = index;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public TChapterListData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder itemHolder = null;
        if (convertView == null) {
            itemHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_chapter_item, null);
            itemHolder.tvChapter = (TextView) convertView.findViewById(R.id.tvChapterName);
            itemHolder.ivTag = (ImageView) convertView.findViewById(R.id.ivTag);
            itemHolder.ivCharge = (ImageView) convertView.findViewById(R.id.ivCharge);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) convertView.getTag();
        }

        TChapterListData bean = getItem(position);
        itemHolder.tvChapter.setText(bean.chapter_name);
        itemHolder.tvChapter.setTextColor(0xff4d4d4d);
        // INVISIBLE rather than GONE keeps the marker's space, so names stay aligned whether or
        // not the row is marked; both branches run because views are recycled.
        if (position == index) {
            itemHolder.ivTag.setVisibility(View.VISIBLE);
        } else {
            itemHolder.ivTag.setVisibility(View.INVISIBLE);
        }
        if ("yes".equals(bean.isfree)) {
            itemHolder.ivCharge.setVisibility(View.VISIBLE);
        } else {
            itemHolder.ivCharge.setVisibility(View.GONE);
        }
        // Applied last so it overrides the isfree result above; for example, isfree "yes" with
        // showType false still ends as GONE.
        if (!isShow) {
            itemHolder.ivCharge.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void update(List<TChapterListData> data) {
        if (data != null && data.size() > 0) {
            mList = data;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView tvChapter;
        ImageView ivTag;
        ImageView ivCharge;
    }

}
