/*
 * Builds and binds one recommendation section: a title, a More link and up to three book rows
 * stacked in a LinearLayout, each with cover, title, author, description and reward fee.
 * createView inflates the section with a Holder tag. bindView shows cached entries from
 * ChoicenessFragment's map, keyed by class name, or on a miss requests them, caches the reply and
 * draws it. The content container's tag holds the bound class name, so a reply that arrives after
 * the row is recycled for another section is cached but not drawn.
 */
package com.telsario.groundnut.wheatreader.adapter.row;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class VeriticalRowView {
    public static void bindView(Holder holder, RecommentDatas item, Activity act) {
        holder.tvTitle.setText(item.className);
        // Class name from the previous bind. It is used below to avoid blanking a row that is
        // simply rebound to the same section.
        Object shown = holder.llContent.getTag();
        holder.llContent.setTag(item.className);
        setTitleLeftImg(item.recclassid, holder.tvTitle, act);

        // 已缓存的数据直接显示，否则请求后存入缓存
        List<Recomment> data = ChoicenessFragment.getRecomments().get(item.className);
        if (data != null && !data.isEmpty()) {
            getChildData(data, holder, act);
        } else {
            // Only a change of section, or a null name, clears the old rows before the request is
            // sent.
            if (item.className == null || !item.className.equals(shown))
                holder.llContent.removeAllViews();
            RecommentRquest req = new RecommentRquest(new DataLoadedListener() {
                @Override
                public void onSuccess(String msg, String url, int requestMode, Object object) {
                }

                @Override
                public void onSuccess(String msg, String url, Object object) {
                    // Cached before drawing; the callback draws only if the holder is still
                    // bound to this section.
                    if (object != null) {
                        RecommentDatas datas = (RecommentDatas) object;
                        // Caching first means a later bind for the same class name finds the
                        // entries and draws without another request.
                        ChoicenessFragment.getRecomments().put(item.className, datas.items);
                        Object bound = holder.llContent.getTag();
                        // Two nulls count as a match, so a section without a class name still
                        // draws its reply.
                        if (item.className != null ? item.className.equals(bound) : bound == null)
                            getChildData(datas.items, holder, act);
                    }
                }

                @Override
                public void onFailure(String msg, String url) {
                }
            });
            // Only the three-argument onSuccess acts. On failure nothing is cached or drawn, so
            // the next bind of this section requests again.
            req.getRecomments(item.recclassid, 1, 3);
        }
    }

    public static void creatChildView(LinearLayout ll, int index, Recomment data, Activity act) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(act).inflate(R.layout.layout_veritical, null);
        view.setLayoutParams(params);
        ImageView ivCover = (ImageView) view.findViewById(R.id.ivCover);
        TextView tvBookname = (TextView) view.findViewById(R.id.tvBookname);
        TextView tvDes = (TextView) view.findViewById(R.id.tvDes);
        TextView count = (TextView) view.findViewById(R.id.tvCount);
        TextView tvWritter = (TextView) view.findViewById(R.id.tvWritter);

        // OnClick reads this book id tag when the row's id is R.id.rlChild.
        view.setTag(data.novelid);
        /**加载图书封面*/
        String coverUrl = StringUtil.isNotBlank(data.small_cover) ? data.small_cover :
                StringUtil.isNotBlank(data.large_cover) ? data.large_cover : data.thumb_cover;
        ImageLoader.getInstance().displayImage(
                coverUrl, ivCover,
                ImageTools.getFadeOptions(R.drawable.book_default,
                        R.drawable.book_default, R.drawable.book_default));
        tvBookname.setText(data.title);
        tvWritter.setText(data.author);
        tvDes.setText(data.rec_description);
        // Appending an empty string passes the string form of rewardfee to setText.
        count.setText(data.rewardfee + "");
        view.setOnClickListener(new OnClick(act));
        ll.addView(view);
    }

    public static View createView(Activity act) {
        View view = LayoutInflater.from(act).inflate(R.layout.layout_booksvertical_item, null);
        Holder holder = new Holder();
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.llContent = (LinearLayout) view.findViewById(R.id.llContent);
        holder.tvMore = (TextView) view.findViewById(R.id.tvMore);
        holder.tvMore.setOnClickListener(new OnClick(act));
        view.setTag(holder);
        return view;
    }

    /**
     * Always clears first, then shows at most the first three entries. A null or empty list hides
     * the container, title and More link together.
     */
    public static void getChildData(List<Recomment> data, Holder holder, Activity act) {
        holder.llContent.removeAllViews();

        if (data != null && !data.isEmpty()) {
            holder.llContent.setVisibility(View.VISIBLE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvMore.setVisibility(View.VISIBLE);
            int len = data.size();
            if (len > 3)
                len = 3;

            for (int i = 0; i < len; i++) {
                Recomment item = data.get(i);
                creatChildView(holder.llContent, i, item, act);
            }
        } else {
            holder.llContent.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvMore.setVisibility(View.GONE);
        }
    }

    /**
     * Class ids "51" to "54" pick the vip, discount, free and order icons. Anything else,
     * including a blank id, keeps icon_free.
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
            // Only the More link and views whose id is R.id.rlChild react. The latter open the
            // detail page for the book id kept in the view's tag.
            switch (v.getId()) {

                case R.id.tvMore:
                    ToolUtil.Toast(act, "更多");
                    break;
                case R.id.rlChild:
                    BookDetailActivity.LauncherActivity(act, v.getTag().toString());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Filled once by createView, then read by bindView and getChildData through the view's tag.
     */
    public static class Holder {
        private TextView tvTitle;
        private TextView tvMore;
        private LinearLayout llContent;
    }

}
