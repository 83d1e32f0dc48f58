/*
 * Extends ListView with a pull-down header that triggers a refresh, and a footer that triggers
 * loading more on a tap or on a pull-up past 50 px. Touch moves stretch the header's height or the
 * footer's bottom margin, damped by OFFSET_RADIO. On release the view decides whether to start a
 * refresh or a load, calls the listener, and animates the stretch back through one Scroller
 * applied in computeScroll. The caller ends each operation with stopRefresh or stopLoadMore.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.telsario.pzlibrary.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 构造时加入刷新头（第一个header，所以列表位置比数据下标大1），setAdapter时加入加载更多的footer。
 */
public class XListView extends ListView {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private static final int SCROLL_DURATION = 400;
    /** 上拉超过这个距离（px）松开即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /** 手指移动距离与头/尾伸出距离之比，产生拉动的阻尼感 */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;
    private Scroller mScroller;
    /**
     * Tells computeScroll whether the running Scroller animates the header height (true) or the
     * footer margin (false). Starting either kind of animation sets it.
     */
    private boolean mScrollingHeader;
    /**
     * -1 means there is no reference point yet. It is set on down and cleared on up or cancel.
     */
    private float mLastY = -1;

    private LinearLayout mHeaderView;
    private View mHeaderContainer;
    private View mHeaderContent;
    private View mHeaderArrow;
    private View mHeaderProgressBar;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Full height of the header content. Stretching the header beyond it readies a refresh, and
     * during a refresh the header settles back to it.
     */
    private int mHeaderHeight;
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;

    private View mFooterView;
    private View mFooterContent;
    private View mFooterProgressBar;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Ensures the footer is added only once, however often setAdapter is called.
     */
    private boolean mFooterReady;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        // The header's visible part is the container's height, grown by pulling; its content
        // keeps a fixed height and sits at the container's bottom.
        mHeaderView = new LinearLayout(context);
        mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
        // Starts at height 0, so the header stays hidden until pulled.
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        // Not selectable, so taps on it never reach the caller's item-click listener.
        addHeaderView(mHeaderView, null, false);

        // getFooterBottomMargin casts the content's layout params to LinearLayout ones, so this
        // layout must hold the content directly inside a LinearLayout.
        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // A tap passes the same guard as a pull-up: it is ignored while loading or when loading
        // more is off.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes last, after any header views the caller added.
        if (!mFooterReady) {
            mFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
        // Refreshes the footer text, which depends on the new data count.
        updateFooter();
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 是否可以加载更多；不可以时底部显示“已加载全部”或（没有数据时）“暂无数据”
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Turning loading off also ends any load in progress, so the footer leaves its loading
            // state at once.
            mPullLoading = false;
        }
        updateFooter();
    }

    /**
     * 刷新完成，收起刷新头
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
        // Also updates the footer, so its "all loaded" or "no data" text matches the refreshed
        // data.
        updateFooter();
    }

    /**
     * 加载更多完成
     */
    public void stopLoadMore() {
        mPullLoading = false;
        updateFooter();
    }

    /**
     * 设置刷新头上显示的上次更新时间
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    private int getDataCount() {
        ListAdapter adapter = getAdapter();
        // getAdapter returns ListView's wrapper, which also counts header and footer rows: 1
        // header, 10 items and 1 footer give 12 - 1 - 1 = 10.
        return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private void updateFooter() {
        // Drops any pull-up stretch at once, without animation.
        setFooterBottomMargin(0);
        if (!mEnablePullLoad) {
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterHint.setVisibility(View.VISIBLE);
            mFooterHint.setText(getDataCount() > 0 ? R.string.load_all : R.string.no_data);
        } else {
            setFooterState(mPullLoading ? STATE_LOADING : STATE_NORMAL);
        }
    }

    private void setFooterState(int state) {
        mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }

    private void setHeaderState(int state) {
        // Skipping unchanged states keeps each move event from restarting the arrow animation.
        if (state == mHeaderState) {
            return;
        }
        mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        // The arrow turns over when a release would refresh, and turns back otherwise.
        mHeaderArrow.animate().rotation(state == STATE_READY ? 180 : 0).setDuration(180);
        if (state == STATE_READY) {
            mHeaderHint.setText(R.string.xlistview_header_hint_ready);
        } else if (state == STATE_LOADING) {
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        }
        mHeaderState = state;
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = Math.max(0, margin);
        mFooterContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // Delta is negative when the finger pushes back up, and the height never goes below 0.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list at its first row while the header grows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // Nothing to do when the header is hidden, or when a refresh runs and the header is no
        // taller than its content.
        if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
            return;
        }
        // While refreshing the header stays fully shown; otherwise it folds away.
        int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
        // With a content height of 60, a header released at 150 during a refresh animates from 150
        // to 60; otherwise it animates from 150 to 0.
        mScrollingHeader = true;
        // The Scroller's Y value is used as a height, not as a scroll position; computeScroll
        // applies it.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int margin = getFooterBottomMargin() + (int) delta;
        if (!mPullLoading) {
            // While loading, the footer keeps its loading look. Otherwise more than 50 px readies
            // a load, so a 60 px stretch shows the ready hint.
            setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin > 0) {
            mScrollingHeader = false;
            mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        // Set before the callback, so further taps or pulls are ignored until stopLoadMore or
        // setPullLoadEnable(false).
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers gestures whose down event never reached this method, so their first move causes
        // no jump.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // At the top, a downward pull, or any move while the header shows, changes the
            // header's height. Pushing up therefore shrinks the header before the list scrolls. A
            // 90 px pull adds 50 px.
            if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                    && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                updateHeaderHeight(deltaY / OFFSET_RADIO);
            } else if (mEnablePullLoad && getAdapter() != null
                    && getLastVisiblePosition() == getAdapter().getCount() - 1
                    && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                // The sign is flipped so that an upward finger move grows the footer margin.
                updateFooterHeight(-deltaY / OFFSET_RADIO);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            if (getFirstVisiblePosition() == 0) {
                // Releasing past full height starts exactly one refresh, which lasts until
                // stopRefresh.
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
                    mPullRefreshing = true;
                    setHeaderState(STATE_LOADING);
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                }
                resetHeaderHeight();
            }
            // The last adapter position is the footer itself, so this reacts only when the footer
            // is visible.
            if (getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1) {
                if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                    startLoadMore();
                }
                resetFooterHeight();
            }
            break;
        default:
            break;
        }
        // Every event still goes to ListView, so normal scrolling and item taps keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current value and asks for another frame until the
        // animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollingHeader) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 下拉刷新、加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called on release past the header's full height. onLoadMore is called on a footer tap or
         * on a pull-up past 50 px.
         */
        void onRefresh();

        void onLoadMore();
    }
}
