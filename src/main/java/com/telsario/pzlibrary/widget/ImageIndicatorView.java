/*
 * Shows a set of full-size images as swipeable pages, with a row of dot indicators and optional
 * previous/next buttons. The setup methods fill viewList and store the dot images, spacing and
 * style. show() then gives each page a click listener, builds one dot per page, decides whether
 * the buttons show, installs a pager adapter that serves the viewList views directly, and
 * highlights the first dot. Page changes repaint the dots and notify the change listener. Spacing
 * and style take effect only at the next show(), while nolist acts at once.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telsario.pzlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带圆点指示器的图片翻页控件（引导页、轮播图）。
 * 先用setupLayoutByDrawable或setupLayoutDrawableByUrl设置图片，再调用show()显示。
 */
public class ImageIndicatorView extends RelativeLayout {

    /** 传给nolist()：不显示圆点指示器 */
    public static final int NO_ROUND_LIST = 1;
    /** 传给setIndicateStyle()：引导页样式，不显示左右翻页按钮 */
    private static final int INDICATE_USERGUIDE_STYLE = 1;

    private ViewPager viewPager;
    private LinearLayout indicaterLayout;
    private View leftButton;
    private View rightButton;

    /**
     * The pager adapter reads this list live, so refilling it needs a fresh show(), which installs
     * a new adapter and rebuilds the dots.
     */
    private final List<View> viewList = new ArrayList<View>();
    private int focusRes = R.drawable.view_imageindicator_image_indicator_focus;
    private int normalRes = R.drawable.view_imageindicator_image_indicator;
    private int indicatorLeftMargin;
    /**
     * Compared only with the guide style. It is 0 by default, so the buttons show unless 1 is set.
     */
    private int indicateStyle;

    private OnItemChangeListener onItemChangeListener;
    private OnItemClickListener onItemClickListener;

    public ImageIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates the fixed layout into this view; the pager, the dot row and both buttons must
        // exist in it.
        LayoutInflater.from(context).inflate(R.layout.view_imageindicator, this, true);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicaterLayout = (LinearLayout) findViewById(R.id.indicater_layout);
        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page. ViewPager clamps the index, so pressing at either end leaves the
                // page as it is.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });
    }

    /**
     * 用本地图片资源作为各页
     */
    public void setupLayoutByDrawable(Integer[] resArray) {
        // Replaces any earlier pages, but the pager only sees them after show().
        viewList.clear();
        for (Integer res : resArray) {
            ImageView imageView = newPageImage();
            imageView.setImageResource(res);
            viewList.add(imageView);
        }
    }

    /**
     * 用网络图片作为各页，加载中和加载失败时显示defaultRes
     */
    public void setupLayoutDrawableByUrl(List<String> urls, int defaultRes) {
        viewList.clear();
        // The same placeholder covers loading, a null or empty URL and failure. Results are cached
        // in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        for (String url : urls) {
            ImageView imageView = newPageImage();
            // Loads asynchronously into the view. ImageLoader must have been initialised with a
            // configuration before this call.
            ImageLoader.getInstance().displayImage(url, imageView, options);
            viewList.add(imageView);
        }
    }

    private ImageView newPageImage() {
        ImageView imageView = new ImageView(getContext());
        // Stretches each image to fill the page, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * 设置圆点图片：选中的和未选中的
     */
    public void setupImageIndicater(int focusRes, int normalRes) {
        this.focusRes = focusRes;
        this.normalRes = normalRes;
    }

    /**
     * 圆点之间的间距（px）
     */
    public void setupImageLeftMargin(int leftMargin) {
        this.indicatorLeftMargin = leftMargin;
    }

    /**
     * 显示样式：1为引导页样式（只有圆点），其他值另外显示左右翻页按钮
     */
    public void setIndicateStyle(int style) {
        this.indicateStyle = style;
    }

    /**
     * 传NO_ROUND_LIST时隐藏圆点指示器，其他值显示
     */
    public void nolist(int flag) {
        indicaterLayout.setVisibility(flag == NO_ROUND_LIST ? View.GONE : View.VISIBLE);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.onItemChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 按已设置的图片建立各页和圆点，显示第一页
     */
    public void show() {
        indicaterLayout.removeAllViews();
        for (int i = 0; i < viewList.size(); i++) {
            final int position = i;
            // Each listener captures its own page index and reports it with the tapped view.
            viewList.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItemClick(v, position);
                    }
                }
            });
            // Dots start without an image; refreshIndicator sets them.
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin goes before every dot but the first, so the row has no leading gap.
            if (i > 0) {
                lp.leftMargin = indicatorLeftMargin;
            }
            indicaterLayout.addView(dot, lp);
        }
        // Buttons show only outside the guide style, and only with at least two pages.
        boolean showButtons = indicateStyle != INDICATE_USERGUIDE_STYLE && viewList.size() > 1;
        leftButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Hands out the stored view itself, so a page destroyed and re-created is the same
                // view with its already loaded image.
                View view = viewList.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view lets it be added again when the pager comes back to this page.
                container.removeView((View) object);
            }
        });
        // Replaces any listener that a previous show() set.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshIndicator(position);
                if (onItemChangeListener != null) {
                    // Total is the page count, so the third of five pages reports (2, 5).
                    onItemChangeListener.onPosition(position, viewList.size());
                }
            }
        });
        viewPager.setCurrentItem(0);
        // Paints the first dot directly instead of relying on a page-selected event for the
        // initial page.
        refreshIndicator(0);
    }

    private void refreshIndicator(int position) {
        // Dot i gets the focus image when i is the current page: page 1 of 3 gives normal, focus,
        // normal.
        for (int i = 0; i < indicaterLayout.getChildCount(); i++) {
            ((ImageView) indicaterLayout.getChildAt(i)).setImageResource(i == position ? focusRes : normalRes);
        }
    }

    /**
     * 翻页回调：position为当前页，total为总页数
     */
    public interface OnItemChangeListener {
        void onPosition(int position, int total);
    }

    /**
     * 点击某一页的回调
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }
}
