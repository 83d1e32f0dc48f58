/*
 * Shows community recommendation rows with a cover, a title, a hits value, an author and a comment
 * count. Covers are fetched asynchronously through ImageLoader and cropped from the top to the
 * image view's proportions before display. Each image view is tagged with the item bound to it, so
 * a callback that arrives after the row was recycled for another item is dropped. The list is the
 * caller's reference; setData replaces it and addData grows it.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Community list adapter.
 */
public class CommunityListAdapter extends BaseAdapter {
    private List<Recomment> datalist;
    private Context mContext;
    private int heigh=100;
    public CommunityListAdapter(Context context, List<Recomment> list) {
        this.mContext = context;
        this.datalist = list;
    }

    /**Add data.*/
    public void addData(List<Recomment> list){
        // Creates a list when none is held, so appending still works after a null list from the
        // constructor or setData.
        if (datalist == null) {
            datalist = new ArrayList<>();
        }
        datalist.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (datalist == null) {
            return 0;
        } else {
            return datalist.size();
        }
    }

    @Override
    public Recomment getItem(int position) {
        // Indexes the list directly, so the list must be non-null and the position below getCount.
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.community_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivCovert = (ImageView) convertView.findViewById(R.id.ivCover);
            viewHolder.tvBookName = (TextView) convertView
                    .findViewById(R.id.tvBookName);
            viewHolder.tvAuthor = (TextView) convertView
                    .findViewById(R.id.tvCount);
            viewHolder.tvAuthorName = (TextView) convertView
                    .findViewById(R.id.tvAuthorName);
            viewHolder.tvCommentCount = (TextView) convertView
                    .findViewById(R.id.tvCommentCount);
            heigh=viewHolder.ivCovert.getLayoutParams().height;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Recomment data = datalist.get(position);

        final ViewHolder vh=viewHolder;
        // The tag marks which item this image view currently shows, and both load callbacks
        // compare against it by identity.
        vh.ivCovert.setTag(data);

        ImageLoader.getInstance().loadImage(data.large_cover, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // A row recycled for another item ignores this late failure instead of overwriting
                // that item's cover.
                if (vh.ivCovert.getTag() != data) {
                    return;
                }
                vh.ivCovert.setImageResource(R.drawable.community_defualt);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (vh.ivCovert.getTag() != data) {
                    return;
                }
                // A completed load without a bitmap falls back to the default cover, as a failure
                // does.
                if (bitmap == null) {
                    vh.ivCovert.setImageResource(R.drawable.community_defualt);
                } else {

                    // crop the top of the cover to the view's aspect ratio
                    int h=(int) ((float) (bitmap.getWidth()*vh.ivCovert.getLayoutParams().height)/vh.ivCovert.getLayoutParams().width);

                    // h is the height that matches the view's height-to-width ratio at the
                    // bitmap's width. For example, a 600x1000 bitmap in a 300x200 view gives h =
                    // 600*200/300 = 400, so the top 600x400 is kept. Math.min caps h at the
                    // bitmap's height for images shorter than that.
                    Bitmap bitmap1= Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),Math.min(h, bitmap.getHeight()));
                    vh.ivCovert.setImageBitmap(bitmap1);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        viewHolder.tvBookName.setText(data.title);
        // The view with id tvCount shows the hits value, turned to text by string concatenation.
        viewHolder.tvAuthor.setText(data.hits+"");
        viewHolder.tvAuthorName.setText(data.author);
        viewHolder.tvCommentCount.setText(data.comment_count + "");

        return convertView;
    }

    class ViewHolder {
        ImageView ivCovert;
        TextView tvBookName, tvAuthor,tvAuthorName,tvCommentCount;
    }

    /**
     * Reports empty when the list is null or has no items, matching getCount.
     */
    public boolean isEmpty() {
        if (datalist==null||datalist.size()<=0) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Stores the caller's list as given, including null, and redraws.
     */
    public void setData(List<Recomment> list){
        this.datalist = list;
        notifyDataSetChanged();
    }

}
