/*
 * Shows a list of image URLs full screen, one per ViewPager page, starting at a chosen index, with
 * a "current/total" label kept in step. The static launcher turns FileInfo objects into a URL
 * array and passes it, with the start index, as Intent extras. initView reads them back, inflates
 * every page up front, starts each image loading in the background, and hands the page list to
 * MyPagerAdapter. showIndicator divides by count, so count must be set before the first
 * showIndicator call.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.MyPagerAdapter;
import com.telsario.groundnut.wheatreader.bean.FileInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏左右翻看评论的图片，从点击的那张开始
 */
public class ImagePagerActivity extends BaseActivity {

    private ViewPager pager;
    private TextView indicator;
    /**
     * Number of pages built in initView; showIndicator uses it as the total.
     */
    private int count;

    /**
     * 图片地址以字符串数组"image_urls"传入，点击的位置为"image_index"
     */
    public static void LuanchActivity(Context context, List<FileInfo> files, int position) {
        // Only fileurl is copied, in list order, so position still points at the tapped image.
        String[] urls = new String[files.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = files.get(i).fileurl;
        }
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the pager can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_detail_pager, false);
        initView();
    }

    private void initView() {
        String[] urls = getIntent().getStringArrayExtra("image_urls");
        // If the extra is missing, the pager starts at the first image.
        int index = getIntent().getIntExtra("image_index", 0);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> pages = new ArrayList<View>();
        for (String url : urls) {
            // Passing the pager as parent with attachToRoot false gives the page its layout params
            // without adding it; the adapter adds it when the pager asks for that position.
            View page = inflater.inflate(R.layout.image_detail_fragment, pager, false);
            // Final, so each listener below hides the spinner of its own page and not another one.
            final View loading = page.findViewById(R.id.loading);
            // 图片加载完成或失败后去掉转圈
            imageLoader.displayImage(url, (ImageView) page.findViewById(R.id.image),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            loading.setVisibility(View.GONE);
                        }
                    });
            pages.add(page);
        }
        count = pages.size();
        pager.setAdapter(new MyPagerAdapter(pages));
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The page listener only reports page changes, and starting at index 0 is no change, so
        // the direct call below sets the first label.
        pager.setCurrentItem(index);
        showIndicator(index);
    }

    // 显示"第几张/共几张"
    private void showIndicator(int position) {
        // Positions start at zero, so position 2 of 5 pages reads "3/5".
        indicator.setText((position + 1) + "/" + count);
    }
}
