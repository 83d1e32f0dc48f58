/*
 * Binds a list of recommended books to card rows in a ListView and handles taps on them. getView
 * fills each row from a Recomment item and draws its tag chips; for books with a reward total it
 * fetches up to three rewarders and shows their avatars after the list refreshes. Tapping the
 * favourite count calls fav, which adds or removes the book through bookmark requests, keeps the
 * local BookShelfDao in step and broadcasts the bookshelf change; adding also fetches the book
 * detail before storing it locally. Each cover is shown in ivBook, and a trimmed, downscaled,
 * blurred copy becomes the background of ivTop; that copy is computed in an AsyncTask and cached
 * under the cover URL.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.activity.RewardListActivity;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.telsario.groundnut.wheatreader.bean.RewardData;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.fragment.BooksFragment;
import com.telsario.groundnut.wheatreader.http.request.BookmarkAddRequest;
import com.telsario.groundnut.wheatreader.http.request.BookmarkDeleteRequest;
import com.telsario.groundnut.wheatreader.http.request.ProductDetailRequest;
import com.telsario.groundnut.wheatreader.http.request.RewardListRequest;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.FastBlur;
import com.telsario.groundnut.wheatreader.utils.ImageDownLoader;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The list may be null, in which case getCount returns 0 and getItem returns null. Row positions
 * are stored as view tags and looked up in datalist again when a view is tapped, so the list has
 * to stay unchanged between binding a row and tapping it.
 */
public class BooksAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private Activity mContext;
    private List<Recomment> datalist;
    private ListView xList;// 获取ListView对象
    private BookShelfDao bookShelfDao;
    private LinearLayout.LayoutParams headLp;
    private int imgW;
    private int imgH;
    private ImageDownLoader imageDownloader;

    /**
     * Both scroll callbacks are empty, so registering this adapter as a scroll listener has no
     * effect.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    public BooksAdapter(Activity mContext, List<Recomment> datalist,
                        ListView xList) {
        this.mContext = mContext;
        this.datalist = datalist;
        this.xList = xList;
        bookShelfDao = BookShelfDao.getInstance(this.mContext);
        // Size of each reward avatar: 24 by 24, converted by ToolUtil.pxTOdp, with a converted
        // left margin of 10; getView reuses this one LayoutParams object for every avatar it adds.
        headLp = new LinearLayout.LayoutParams(ToolUtil.pxTOdp(mContext, 24),
                ToolUtil.pxTOdp(mContext, 24));
        headLp.leftMargin = ToolUtil.pxTOdp(mContext, 10);
        // imgW and imgH give the card ratio that ImageAsynTask uses to size the blurred
        // background: the screen width minus 32 (converted), and 167 (converted).
        imgW = mContext.getWindowManager()
                .getDefaultDisplay().getWidth() - ToolUtil.pxTOdp(mContext, 32);
        imgH = ToolUtil.pxTOdp(mContext, 167);
        imageDownloader = ImageDownLoader.getInstance(mContext);
    }

    /**
     * 添加所有数据源
     */
    public void setData(List<Recomment> datalist) {
        // Replaces the list reference outright, so position tags set afterwards refer to the new
        // list; null is accepted and shows no rows.
        this.datalist = datalist;
        notifyDataSetChanged();
    }

    /**
     * 获取所有数据源
     */
    public List<Recomment> getDatas() {
        return datalist;
    }

    /**
     * 添加增量数据
     */
    public void addData(List<Recomment> datas) {
        // A null list is first replaced by an empty ArrayList; datas itself must not be null,
        // because addAll throws on a null argument.
        if (datalist == null)
            datalist = new ArrayList<Recomment>();
        datalist.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datalist != null ? datalist.size() : 0;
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
        ViewHolder viewHolder;
        // Views are looked up and click listeners attached only when a row is first inflated; a
        // recycled row keeps its listeners and only gets fresh position tags further down.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.choiceness_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivBook = (ImageView) convertView.findViewById(R.id.ivBook);
            viewHolder.ivTop = (ImageView) convertView.findViewById(R.id.ivTop);
            viewHolder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
            viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDes);
            viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
            viewHolder.tvFav = (TextView) convertView.findViewById(R.id.tvFav);
            viewHolder.tvComment = (TextView) convertView
                    .findViewById(R.id.tvComment);
            viewHolder.tvEarn = (TextView) convertView
                    .findViewById(R.id.tvEarn);
            viewHolder.tvSellType = (ImageView) convertView
                    .findViewById(R.id.ivSellType);
            viewHolder.llCategory = (LinearLayout) convertView
                    .findViewById(R.id.llCategory);
            viewHolder.llfans = (LinearLayout) convertView
                    .findViewById(R.id.llfans);
            viewHolder.rlfans = (RelativeLayout) convertView
                    .findViewById(R.id.rlfans);
            viewHolder.line = convertView.findViewById(R.id.lastView);
            viewHolder.rlfans.setOnClickListener(clickListener);
            viewHolder.tvFav.setOnClickListener(clickListener);
            viewHolder.tvComment.setOnClickListener(clickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Recomment item = datalist.get(position);

        // The bottom divider shows only on the last row, for example row 9 of a 10-item list;
        // recycled rows must be set back to GONE.
        if (position == datalist.size() - 1) {
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.line.setVisibility(View.GONE);
        }

        // Positions are stored as Integer tags so the shared clickListener can find the item; they
        // are reset on every bind because rows are recycled.
        viewHolder.tvFav.setTag(position);
        viewHolder.rlfans.setTag(position);
        viewHolder.tvComment.setTag(position);

        viewHolder.tvBookName.setText(item.title);
        viewHolder.tvAuthor.setText(item.author);
        viewHolder.tvDesc.setTag(position);
        viewHolder.tvDesc.setText(item.rec_description);
        viewHolder.tvDesc.setOnClickListener(clickListener);
        viewHolder.tvShare.setText(item.hits + "");
        viewHolder.tvShare.setTag(position);
        viewHolder.tvShare.setOnClickListener(clickListener);
        viewHolder.tvFav.setText(item.fav_count + "");
        viewHolder.tvComment.setText(item.comment_count + "");
        viewHolder.tvEarn.setText(FormetFileSize(item.rewardfee));
        // 加载角标
        ImageLoader.getInstance().displayImage(item.rec_cornermark,
                viewHolder.tvSellType);
        // The star follows the local bookshelf, not the server, so after adding a favourite it
        // turns red only once getBookDetail has stored the book.
        if (bookShelfDao.isExistBook(item.novelid)) {// 书架已存在
            viewHolder.tvFav.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.star_red, 0, 0, 0);
        } else {
            viewHolder.tvFav.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.start_normal, 0, 0, 0);
        }
        setImageBg(mContext, viewHolder.ivBook, viewHolder.ivTop, item.large_cover);

        // Chips are rebuilt on every bind, so the old ones are removed first.
        viewHolder.llCategory.removeAllViews();
        // 加载标签
        if (StringUtil.isNotBlank(item.tags)) {
            // Tags are split on semicolons: "A;B;C" gives three chips, and "A;;B" gives an empty
            // chip in the middle, while trailing separators are dropped by split.
            Pattern pattern = Pattern.compile("[;]");
            String[] categoryStrs = pattern.split(item.tags);
            if (null != categoryStrs && categoryStrs.length > 0) {
                int paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.tv_padingTop);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = paddingTop;
                lp.rightMargin = paddingTop;
                for (int i = 0; i < categoryStrs.length; i++) {
                    TextView tv = new TextView(mContext);
                    tv.setBackgroundResource(R.drawable.round_white_tag_bg);
                    // The padding is in raw pixels, while the text size of 14 is in sp, the unit
                    // TextView.setTextSize uses by default.
                    tv.setPadding(5, 2, 5, 2);
                    tv.setTextColor(0xFF9b9b9b);
                    tv.setText(categoryStrs[i]);
                    tv.setTextSize(14);
                    tv.setGravity(Gravity.CENTER);
                    viewHolder.llCategory.addView(tv, lp);
                }
            }
        }
        // 处理装头像的布局，先移除所有子view
        viewHolder.llfans.removeAllViews();
        viewHolder.llfans.setTag(position);
        viewHolder.llfans.setOnClickListener(clickListener);
        // Rewarders are fetched lazily. The first bind of an item with a positive reward total
        // requests page 1 with 3 entries; on success the list is stored on the item, and the
        // refresh rebinds the row through the else branch. A failed request leaves rewardList
        // null, so the next bind asks again; an empty result stores an empty list and no avatars
        // are drawn.
        if (item.rewardfee > 0 && item.rewardList == null) {
            RewardListRequest request = new RewardListRequest();
            RequestParams params = new RequestParams();
            params.put("NovelId", item.novelid);
            params.put("UN", ChatReaderApplication.userInfo.username);
            params.put("pageIndex", 1);
            params.put("pagesize", 3);
            request.get("http://if.bookapi.example/Rank/Novel/List.aspx", params, new RewardListRequest.RewardListListener() {
                @Override
                public void success(int statusCode, List<RewardData> list, int total) {
                    item.rewardList = list;
                    notifyDataSetChanged();
                }

                @Override
                public void fail(int statusCode, String statusMsg) {
                }
            });
        } else if (item.rewardList != null && item.rewardList.size() > 0) {
            // Each rewarder becomes an avatar view that carries its RewardData as the tag and uses
            // the shared headLp size.
            for (int i = 0; i < item.rewardList.size(); i++) {
                ImageView iv = new ImageView(mContext);
                iv.setTag(item.rewardList.get(i));
                ImageTools.setHeadImage(iv, item.rewardList.get(i).getIcon());
                viewHolder.llfans.addView(iv, headLp);
            }
        }
        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views that have no position tag are ignored.
            if (v.getTag() == null) {
                return;
            }
            int selectIndex = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.rlfans:
                case R.id.llfans:
                    // The reward list opens only when the book's reward total is nonzero.
                    if (datalist.get(selectIndex).rewardfee != 0) {
                        RewardListActivity.LaunchActivityByNovel(
                                mContext, datalist.get(selectIndex).novelid);
                    }
                    break;
                case R.id.tvFav:
                    fav(selectIndex);
                    break;
                case R.id.tvDes:
                case R.id.tvShare:
                case R.id.tvComment:
                    CommunityCenterActivity.luanchActivity(mContext, datalist
                            .get(selectIndex).authorid, datalist.get(
                            selectIndex).novelid);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 收藏或取消收藏
     */
    private void fav(final int position) {
        // A logged-out user gets a toast and the login screen, launched with code 1, and no
        // request is sent.
        if (!ChatReaderApplication.isLogin) {
            ToolUtil.Toast(mContext, "请先登录！");
            LoginActivity.LauncherActivity(mContext, 1);
            return;
        }
        // The local bookshelf decides what happens: if the book is present it is removed, if
        // absent it is added. The callbacks read datalist again at the captured position, so they
        // assume the list was not replaced or reordered in the meantime.
        if (bookShelfDao.isExistBook(datalist.get(position).novelid)) {// 书架已存在，取消收藏
            List<Map<String, Integer>> listMap = new ArrayList<Map<String, Integer>>();
            Map<String, Integer> map = new ArrayMap<String, Integer>();
            // novelid is sent as an int, so it has to be a numeric string, or parseInt throws.
            map.put("novelid", Integer.parseInt(datalist.get(position).novelid));
            listMap.add(map);

            new BookmarkDeleteRequest().batchDelete(listMap, new BookmarkDeleteRequest.BookmarkDeleteListener() {
                @Override
                public void success(int statusCode, String statusMsg) {
                    bookShelfDao.delete(datalist.get(position).novelid,
                            ChatReaderApplication.userInfo.id + "");
                    int fav = datalist.get(position).fav_count;
                    // The count goes down by one but never below zero.
                    if (fav > 0) {
                        datalist.get(position).fav_count = fav - 1;
                    }
                    // Other screens learn of the change through this broadcast; getBookDetail
                    // sends the same arguments after an add.
                    BroadcastComm.sendBookshelfChangeBroadCast(mContext,
                            datalist.get(position).novelid, -1, BooksFragment.TAG);
                    notifyDataSetChanged();
                }

                @Override
                public void fail(int statusCode, String statusMsg) {
                    ToolUtil.Toast(mContext, statusMsg);
                }
            });

        } else {// 书架不存在后台收藏

            // On success the count goes up at once, but the book is written to the local shelf
            // only after the detail request in getBookDetail succeeds.
            new BookmarkAddRequest().addBookmark(Integer.parseInt(datalist.get(position).novelid), 0, 0, 0, new BookmarkAddRequest.BookmarkAddListener(){

                @Override
                public void success(int statusCode, String statusMsg) {
                    datalist.get(position).fav_count = datalist.get(position).fav_count + 1;
                    getBookDetail(datalist.get(position).novelid);
                }

                @Override
                public void fail(int statusCode, String statusMsg) {
                    ToolUtil.Toast(mContext,statusMsg);
                }
            });
        }
    }

    private void getBookDetail(String bookid) {
        UserInfo userInfo = ChatReaderApplication.userInfo;

        RequestParams params = new RequestParams();
        // An empty user name is sent when no user is set, but the success path still reads
        // userInfo for the id and name.
        params.put("UN", userInfo != null ? userInfo.username : "");
        params.put("novelid", bookid);

        new ProductDetailRequest().get("http://if.bookapi.example/Product/Detail.aspx", params,
                new ProductDetailRequest.ProductDetailListener() {
                    @Override
                    public void success(int statusCode, BookInfo info) {
                        // If the detail comes back null, an error is shown and nothing is stored,
                        // so the star stays unfilled even though the server accepted the
                        // favourite.
                        if (info == null) {
                            ToolUtil.Toast(mContext, "无法获取书本信息");
                            return;
                        }
                        info.userId = ChatReaderApplication.userInfo.id + "";
                        info.userName = ChatReaderApplication.userInfo.username;
                        bookShelfDao.insertOrUpdateBook(info);
                        notifyDataSetChanged();
                        BroadcastComm.sendBookshelfChangeBroadCast(mContext, info.id, -1, BooksFragment.TAG);
                    }

                    @Override
                    public void fail(int statusCode, String statusMsg) {
                        ToolUtil.Toast(mContext, "statusCode:" + statusCode + ";statusMsg:" + statusMsg);
                    }
                });
    }

    /**
     * Formats a count with a unit suffix. Below 10000 it is shown as is (9999 gives "9999米粒");
     * below 100000000 it is divided by 10000 with two decimals (25000 gives "2.50万米粒"); otherwise
     * it is divided by 100000000 (150000000 gives "1.50亿米粒"). Negative values fall into the first
     * branch.
     */
    public String FormetFileSize(long fileS) {// 将以米粒为单位转化为以万米粒为单位的工具
        String wordSize = "";
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileS < 10000) {
            wordSize = (fileS) + "米粒";
        } else if (fileS < 100000000) {
            wordSize = df.format((double) fileS / 10000) + "万米粒";
        } else {
            wordSize = df.format((double) fileS / 100000000) + "亿米粒";
        }
        return wordSize;
    }

    /**
     * Holds a row's child views so they are looked up only once; despite its name, tvSellType
     * holds the corner-mark image.
     */
    class ViewHolder {
        ImageView ivBook;
        TextView tvBookName;
        TextView tvAuthor;
        TextView tvDesc;
        TextView tvShare;
        TextView tvFav;
        TextView tvComment;
        LinearLayout llCategory;
        LinearLayout llfans;
        RelativeLayout rlfans;
        TextView tvEarn;
        ImageView ivTop;
        View line;
        ImageView tvSellType;
    }

    private void showImage(int index, int count) {
        int start = index;
        if (index > 0) {
            start = index - 1;
        }
        int end = index + count;
        if (end < this.datalist.size() + 1) {
            end = end + 1;
        }
        for (int i = start; i < end; i++) {
            ImageView iv = (ImageView) xList.findViewWithTag(datalist.get(i));
        }
    }

    /**
     * Builds the blurred background off the UI thread from a cover bitmap that has already been
     * loaded.
     */
    private class ImageAsynTask extends AsyncTask<Integer, Integer, Bitmap> {

        private Bitmap bm;
        private ImageView ivBg;
        private String url;

        public ImageAsynTask(ImageView ivBg, Bitmap bm, String url) {
            this.bm = bm;
            this.ivBg = ivBg;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            if (bm == null) {
                return null;
            }
            // transImage first trims the top and bottom of the cover, then shrinks it to a quarter
            // of its width and height, so the blur runs on the smaller bitmap.
            Bitmap scaled = transImage(bm, bm.getWidth() / 4, bm.getHeight() / 4);
            // 整数运算后再转为 float
            float tampH = scaled.getWidth() * imgH / imgW;
            Bitmap scaleImg = blur(scaled, tampH);
            return scaleImg;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // Because rows are recycled, the result is applied only if the view still carries
                // this URL as its tag, which setImageBg sets; the bitmap is cached under the URL
                // either way.
                if (url.equals(ivBg.getTag())) {
                    ivBg.setBackgroundDrawable(BitmapUtil.getDrawable(result));
                }
                imageDownloader.addBitmapToMemoryCache(url, result);
            }
        }
    }

    class BgBitmap {
        String key;
        String url;
        Bitmap bm;
    }

    /**
     * Cuts off the top eighth and the bottom eighth and scales the rest to the requested size. For
     * example, a 400x800 bitmap with a target of 100x200 gives subH 600, starting at y 100, and
     * scale factors of 0.25 and 1/3, so the result is 100x200.
     */
    public static Bitmap transImage(Bitmap bitmap, int bitmapWidth,
                                    int bitmapHeight) {
        Bitmap resizedBitmap = bitmap;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int subH = (height - (height * 1 / 4));
            Matrix matrix = new Matrix();
            float scaleWidht = ((float) bitmapWidth / width);
            float scaleHeight = ((float) bitmapHeight / subH);
            matrix.postScale(scaleWidht, scaleHeight);
            resizedBitmap = Bitmap.createBitmap(bitmap, 0,
                    (bitmap.getHeight() / 8), width, subH, matrix, false);
            return resizedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resizedBitmap;
    }

    /**
     * Copies the top h rows of toblur at full width into a new ARGB_8888 bitmap, where rows beyond
     * toblur's height stay transparent, and blurs that copy with radius 15.
     */
    public Bitmap blur(Bitmap toblur, float h) {
        int width = toblur.getWidth();
        int height = (int) h;
        int cutH = (toblur.getHeight() - height) / 4;
        Bitmap cutBgBitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutBgBitmap);
        canvas.translate(0, 0);
        canvas.drawBitmap(toblur, 0, 0, null);
        Bitmap blurBitmap = FastBlur.doBlur(cutBgBitmap, (int) 15, true);
        return blurBitmap;
    }

    /**
     * Shows the cover in ivBook and gives iv a blurred background. A cached blur is used when
     * there is one; otherwise the blur is computed from the loaded cover by ImageAsynTask.
     */
    public void setImageBg(final Context context, final ImageView ivBook, final ImageView iv,
                           String imgUrl) {
        // The URL tag is set before any async work, so ImageAsynTask can tell whether the view has
        // since been bound to another book.
        iv.setTag(imgUrl);
        Bitmap cacheBm = imageDownloader.showCacheBitmap(imgUrl);
        // With a cached blur the background task is skipped and only the cover is loaded.
        if (cacheBm != null) {
            iv.setBackgroundDrawable(BitmapUtil.getDrawable(cacheBm));
            ImageLoader.getInstance().displayImage(imgUrl, ivBook);
        } else {
            ImageLoader.getInstance().displayImage(imgUrl, ivBook, new
                    ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            // The placeholder background is set only when the view has none, so a
                            // recycled row keeps its previous background until the new one is
                            // ready.
                            if (null == iv.getBackground()) {
                                iv.setBackgroundResource(R.drawable.gs_defualt_bg);
                            }
                            ivBook.setImageResource(R.drawable.book_default);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            if (null == iv.getBackground()) {
                                iv.setBackgroundResource(R.drawable.gs_defualt_bg);
                            }
                            ivBook.setImageResource(R.drawable.book_default);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (bitmap == null) {
                                iv.setBackgroundResource(R.drawable.gs_defualt_bg);
                                ivBook.setImageResource(R.drawable.book_default);
                            } else {
                                // Passes the loaded cover and its URL to the blur task, which sets
                                // the background on the UI thread.
                                new ImageAsynTask(iv, bitmap, s).execute(1);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
        }
    }
}
