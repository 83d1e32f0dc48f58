/*
 * Shows up to four hot community books, each with its cover, title and participant count. The cell
 * ratio comes from half the screen width (less a margin) and a fixed converted height. Covers load
 * asynchronously, and only their top part, cut to that ratio, is displayed.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区热搜榜适配器
 */
public class CHotAdapter extends BaseAdapter {

    private Activity mContext;
    private List<Recomment> datalist;
    private int imgW = 200;
    private int imgH = 80;

    /**
     * imgW is half of the screen width minus 30 (converted), and imgH is 90 (converted); these
     * always replace the field defaults of 200 and 80.
     */
    public CHotAdapter(Activity mContext, List<Recomment> datalist) {
        this.mContext = mContext;
        this.datalist = datalist;
        imgW = (int) ((mContext.getWindowManager().getDefaultDisplay().getWidth() - ToolUtil
                .pxTOdp(mContext, 30)) / 2f);
        imgH = ToolUtil.pxTOdp(mContext, 90);
    }

    /**
     * 添加增量数据
     */
    public void addData(List<Recomment> datas) {
        // A null list is first replaced by an empty ArrayList; datas must not be null, because
        // addAll throws on a null argument.
        if (datalist == null)
            datalist = new ArrayList<Recomment>();
        datalist.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 添加所有数据源
     */
    public void setData(List<Recomment> datalist) {
        this.datalist = datalist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 4;// 默认返回4个，对应当前推荐是ui 显示4个
        // For example, 10 items give 4, 2 items give 2, and a null list gives 0.
        if (datalist != null) {// 保证如果后台返回的数据datalist size大于	4 取4
            count = (datalist.size() < 4) ? datalist.size() : 4;
        } else {
            count = 0;
        }
        return count;
    }

    /**
     * 获取所有数据源
     */
    public List<Recomment> getDatas() {
        return datalist;
    }

    @Override
    public Recomment getItem(int position) {
        return datalist != null ? datalist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.community_hot_item, null);
            holder = new ViewHolder();
            holder.ivCovert = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (datalist != null) {
            // 加载图书图片
            final ViewHolder tmpHolder = holder;
            // loadImage is not tied to a view, so the callback writes into the holder captured at
            // bind time.
            ImageLoader.getInstance().loadImage(datalist.get(position).large_cover,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // If loading fails, the default community image is shown.
                            tmpHolder.ivCovert.setImageResource(R.drawable.community_defualt);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                // Keeps the top of the cover at the cell ratio, never taller than
                                // the image itself: with imgW 500 and imgH 270, a 300x450 image is
                                // cut to 300x162.
                                int imgH2 = Math.min(loadedImage.getWidth() * imgH / imgW, loadedImage.getHeight());
                                Bitmap cropBm = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), imgH2);
                                tmpHolder.ivCovert.setImageBitmap(cropBm);
                            }
                        }
                    });
            holder.tvBookName.setText(datalist.get(position).title);
            holder.tvCount.setText(datalist.get(position).hits + "人参与");
        }

        return convertView;
    }

    class ViewHolder {
        ImageView ivCovert;
        TextView tvBookName;
        TextView tvCount;
    }
}
