/*
 * Builds and binds one recommendation section: a title, a More link and up to three book tiles
 * laid side by side in a RelativeLayout. createView inflates the section and stores a Holder as
 * its tag. bindView then fills it from the section cache in ChoicenessFragment, keyed by class
 * name, or on a miss requests the section and caches the reply. The container's tag records which
 * class name the row is bound to, so a late reply draws only into a row that still shows the same
 * section.
 */
package com.telsario.groundnut.wheatreader.adapter.row;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.telsario.groundnut.wheatreader.bean.RecommentDatas;
import com.telsario.groundnut.wheatreader.fragment.ChoicenessFragment;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.RecommentRquest;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HorizontalRowView {
    public static void bindView(Holder holder, RecommentDatas item, Activity act) {
        holder.tvTitle.setText(item.className);
        // Tag from the previous bind. It is compared below so that rebinding the same section
        // keeps its tiles on screen while the request runs.
        Object shown = holder.rl.getTag();
        holder.rl.setTag(item.className);
        setTitleLeftImg(item.recclassid, holder.tvTitle, act);
        // 已缓存的数据直接显示，否则请求后存入缓存
        List<Recomment> data = ChoicenessFragment.getRecomments().get(item.className);
        if (data != null && !data.isEmpty()) {
            getChildData(data, holder, act);
        } else {
            // A different or null class name means the old tiles belong to another section, so
            // they are cleared before the request.
            if (item.className == null || !item.className.equals(shown))
                holder.rl.removeAllViews();
            /**请求数据*/
            RecommentRquest req = new RecommentRquest(new DataLoadedListener() {
                @Override
                public void onSuccess(String msg, String url, int requestMode, Object object) {
                }

                @Override
                public void onSuccess(String msg, String url, Object object) {
                    // Stored before drawing so later binds skip the request. The callback draws
                    // into the holder captured here only if that row still shows this section.
                    if (object != null) {
                        RecommentDatas datas = (RecommentDatas) object;
                        ChoicenessFragment.getRecomments().put(item.className, datas.items);
                        Object bound = holder.rl.getTag();
                        // Null-safe equality: a null class name matches only a null tag, so a
                        // section without a name can still draw its reply.
                        if (item.className != null ? item.className.equals(bound) : bound == null) {
                            getChildData(datas.items, holder, act);
                        }
                    }
                }

                @Override
                public void onFailure(String msg, String url) {
                }
            });
            // On failure nothing is cached or drawn, so the next bind of this section sends the
            // request again.
            req.getRecomments(item.recclassid, 1, 3);

        }
    }

    public static void creatChildView(RelativeLayout util, int index, Recomment data, Activity act) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        View childRoot = LayoutInflater.from(act).inflate(R.layout.layout_horizontal, null);
        // Fixed ids per slot: index 0 gets 9999999, index 1 gets 8888888, and any later index gets
        // 7777777. OnClick matches these ids, and the centre tile aligns its bottom to the first
        // tile.
        int viewId = index == 0 ? 9999999 : index == 1 ? 8888888 : 7777777;
        childRoot.setId(viewId);

        // Slot 0 pins left, slot 1 centres, and slot 2 pins right. Passing -1 as the rule subject
        // is RelativeLayout's TRUE value.
        int position = index == 0 ? RelativeLayout.ALIGN_PARENT_LEFT : index == 1 ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_RIGHT;
        params.addRule(position, -1);
        if (index == 1) {
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 9999999);
        }
        childRoot.setLayoutParams(params);

        ImageView ivCover = (ImageView) childRoot.findViewById(R.id.ivCover);
        TextView tvBookname = (TextView) childRoot.findViewById(R.id.tvBookname);
        TextView tvWritter = (TextView) childRoot.findViewById(R.id.tvWritter);

        // The book id stored as the tag is what OnClick passes to BookDetailActivity.
        childRoot.setTag(data.novelid);
        /**设置封面*/
        String coverUrl = StringUtil.isNotBlank(data.small_cover) ? data.small_cover : StringUtil.isNotBlank(data.large_cover) ? data.large_cover : data.thumb_cover;
        ImageLoader.getInstance().displayImage(
                coverUrl, ivCover,
                ImageTools.getFadeOptions(R.drawable.book_default, R.drawable.book_default, R.drawable.book_default));
        tvBookname.setText(data.title);
        tvWritter.setText(data.author);

        childRoot.setOnClickListener(new OnClick(act));
        util.addView(childRoot);
    }

    public static View createView(Activity act) {
        View view = LayoutInflater.from(act).inflate(R.layout.layout_bookshorizontal_item, null);
        Holder holder = new Holder();
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.rl = (RelativeLayout) view.findViewById(R.id.rl);
        holder.tvMore = (TextView) view.findViewById(R.id.tvMore);
        holder.tvMore.setOnClickListener(new OnClick(act));
        view.setTag(holder);
        return view;
    }

    /**
     * Rebuilds the tiles from scratch. A null or empty list hides the container, title and More
     * link, and a list of more than three entries is cut to its first three.
     */
    public static void getChildData(List<Recomment> data, Holder holder, Activity act) {
        holder.rl.removeAllViews();

        if (data != null && !data.isEmpty()) {
            holder.rl.setVisibility(View.VISIBLE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvMore.setVisibility(View.VISIBLE);
            int len = data.size();
            if (len > 3)
                len = 3;

            for (int i = 0; i < len; i++) {
                Recomment item = data.get(i);
                creatChildView(holder.rl, i, item, act);
            }
        } else {
            holder.rl.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvMore.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a class id to the title's left icon. A blank or unlisted id keeps icon_free.
     */
    private static void setTitleLeftImg(String recclassid, TextView v, Activity act) {

        int resiconId = R.drawable.icon_free;
        if (StringUtil.isNotBlank(recclassid))
            switch (recclassid) {
                case "51":
                    resiconId = R.drawable.icon_vip;
                    break;
                case "52":
                    resiconId = R.drawable.icon_discount;
                    break;
                case "53":
                    resiconId = R.drawable.icon_free;
                    break;
                case "54":
                    resiconId = R.drawable.icon_order;
                    break;
                default:
                    break;
            }

        Drawable img = act.getResources().getDrawable(resiconId);
        v.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);// 设置左图标
    }

    public static class OnClick implements View.OnClickListener {
        private Activity act;

        public OnClick(Activity act) {
            this.act = act;
        }

        @Override
        public void onClick(View v) {
            // The three tile ids come from creatChildView, and a tap on a tile opens the detail
            // page with the tag string. A tap on More only shows a toast.
            switch (v.getId()) {
                case 9999999: // "左"
                case 8888888: // "中"
                case 7777777:
                    /** 跳转书籍页面 */
                    BookDetailActivity.LauncherActivity(act, v.getTag().toString());
                    break;
                case R.id.tvMore:
                    ToolUtil.Toast(act, "更多");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Its private fields are still reachable from the enclosing class, which is the only code that
     * reads or writes them.
     */
    public static class Holder {
        private TextView tvTitle;
        private TextView tvMore;
        private RelativeLayout rl;
    }
}
