/*
 * Shows a writer's books as rows with cover, title, author, a strip of tag chips, favourite and
 * view counts scaled to thousands, and the last chapter update time. Data arrives through update,
 * which replaces the list, or through addData, which appends to it. getView then binds one
 * BookInfo per row, recycling views through the inner ViewHolder and rebuilding the tag strip on
 * every bind.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.utils.XorValue;
import com.telsario.pzlibrary.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class WriterProductAdapter extends BaseAdapter {

    private Context ctx;
    private List<BookInfo> books = new ArrayList<BookInfo>();
    private LayoutInflater inflater;

    public WriterProductAdapter(Context context) {
        ctx = context;
        inflater = LayoutInflater.from(ctx);
    }


    public void addData(List<BookInfo> data) {
        if (books == null)
            books = new ArrayList<BookInfo>();
        books.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public BookInfo getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageLoader mImageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is initialised with a default configuration built from the
        // context before displayImage is called.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.product_list_item, null);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.llCategory = (LinearLayout) convertView.findViewById(R.id.llCategory);
            holder.tv_collect = (TextView) convertView.findViewById(R.id.tv_collect);
            holder.tv_see = (TextView) convertView.findViewById(R.id.tv_see);
            holder.tv_updatetime = (TextView) convertView.findViewById(R.id.tv_updatetime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BookInfo b = this.getItem(position);

        if (b != null) {
            mImageLoader.displayImage(b.large_cover, holder.ivCover);
            holder.tvAuthor.setText(b.author);
            holder.tvTitle.setText(b.title);
            // Recycled rows still hold the previous book's chips, so the strip is emptied before
            // new ones are added.
            holder.llCategory.removeAllViews();
            if (StringUtil.isNotBlank(b.tags)) {
                // The character class matches a single semicolon, so "fantasy;romance" gives two
                // chips. "a;;b" yields an empty middle chip, and trailing semicolons add nothing
                // because Pattern.split drops trailing empty strings.
                Pattern pa = Pattern
                        .compile("[" + ";" + "]");
                String[] tags = pa.split(b.tags);
                if (tags != null && tags.length > 0) {
                    // Both paddings come from dimension resources reduced by 3 pixels. The top
                    // value also serves as each chip's left and right margin.
                    int padindLeft = ctx.getResources().getDimensionPixelSize(R.dimen.writerproduct_tv_padingLeft) - 3;
                    int padindTop = ctx.getResources().getDimensionPixelSize(R.dimen.writerproduct_tv_padingTop) - 3;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = padindTop;
                    params.rightMargin = padindTop;
                    for (int i = 0; i < tags.length; i++) {
                        TextView tv = new TextView(ctx);
                        tv.setBackgroundResource(R.drawable.dashang_tv_bg);
                        tv.setPadding(padindLeft, padindTop, padindLeft, padindTop);
                        // Opaque grey text at 14 scaled pixels, the default unit of
                        // setTextSize(float).
                        tv.setTextColor(0xFF9B9B9B);
                        tv.setText(tags[i]);
                        tv.setTextSize(14);
                        holder.llCategory.addView(tv, params);
                    }
                }
            }
            //收藏数
            String countStr = String.format(ctx.getResources().getString(R.string.bookshelf_count),XorValue.round(Double.valueOf(Double.parseDouble(b.fav_count)/1000),1));
            holder.tv_collect.setText(countStr);
            //阅读量
            String countBuyStr = String.format(ctx.getResources().getString(R.string.see_count),XorValue.round(Double.valueOf(Double.parseDouble(b.hits)/1000),1));
            holder.tv_see.setText(countBuyStr);
            //更新时间
            holder.tv_updatetime.setText(b.lastchapterupdatetime);

        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvAuthor;
        TextView tvTitle;
        LinearLayout llCategory;
        TextView tv_updatetime;
        //分类
        TextView tv_classname;
        TextView tv_collect;
        TextView tv_see;

    }

    /**
     * Null or empty input leaves the current rows untouched. Otherwise the caller's list is kept
     * by reference, and later addData calls append into it.
     */
    public void update(List<BookInfo> list) {
        if (list != null && !list.isEmpty()) {
            books = list;
            notifyDataSetChanged();
        }
    }

}
