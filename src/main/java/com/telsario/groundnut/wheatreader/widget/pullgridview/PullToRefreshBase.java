/*
 * Wraps a subclass-made view between a header and a footer LoadingLayout that start at zero
 * height. onInterceptTouchEvent watches drags and takes over the gesture once checkPullStart finds
 * the content at its top, or at its bottom in BOTH mode, with the finger past the touch slop;
 * onTouchEvent then grows the header or footer by pullHeight and on release either starts a
 * refresh or collapses it. mRefreshing turns all of this off until onRefreshComplete, so no new
 * pull starts before the listener calls it. getLoadingLayoutProxy sets labels, icon and typeface
 * on either or both layouts at once.
 */
package com.telsario.groundnut.wheatreader.widget.pullgridview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新/上拉加载的基类：纵向排列头部、可刷新的View和尾部。
 * 可刷新的View滚到顶（底）后继续拖动，头部（尾部）随手指拉开，拉过刷新高度松手即回调刷新，
 * 刷新完成后调用onRefreshComplete收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** 只能下拉刷新 */
		PULL_FROM_START,
		/** 可以下拉刷新，也可以上拉加载 */
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	// 手指拖动距离除以此值作为拉开的高度
	private static final float FRICTION = 2.0f;
	/**
	 * mState records which edge the current gesture pulls, or RESET when the gesture is not a
	 * pull.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_FROM_START = 1;
	private static final int STATE_PULL_FROM_END = 2;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	// 拉开到这个高度松手就刷新，刷新时头部（尾部）也保持这个高度
	private final int mRefreshHeight;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private int mState = STATE_RESET;
	private boolean mRefreshing;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, for example 180 px at density 3.0.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context, Gravity.BOTTOM);
		mFooterLayout = new LoadingLayout(context, Gravity.TOP);
		// Called from this constructor before subclass field initializers have run, so
		// implementations may rely only on their arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		// Header and footer start at height 0 while the content fills the rest through weight 1.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的View是否已在最顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新的View是否已在最底部 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 刷新结束，收起头部和尾部
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		// Both layouts are reset, since the caller does not say which edge refreshed.
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/**
	 * 返回设置头部（includeStart）和/或尾部（includeEnd）文字、图标的接口
	 */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart) {
			proxy.layouts.add(mHeaderLayout);
		}
		if (includeEnd) {
			proxy.layouts.add(mFooterLayout);
		}
		return proxy;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, pulls are ignored and events reach the child as usual.
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mState = STATE_RESET;
			break;
		case MotionEvent.ACTION_MOVE:
			checkPullStart(event.getY() - mInitialY);
			break;
		}
		// Once a pull state is set, returning true takes the rest of the gesture from the child
		// and sends it to onTouchEvent here.
		return mState != STATE_RESET;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子View不处理按下时（如列表为空）由这里接着判断拖动
			mInitialY = event.getY();
			mState = STATE_RESET;
			return true;
		case MotionEvent.ACTION_MOVE:
			// The pull direction is fixed once chosen; moving back past the start only shrinks the
			// layout to 0, as pullHeight clamps at zero.
			if (mState == STATE_RESET) {
				checkPullStart(event.getY() - mInitialY);
			}
			if (mState != STATE_RESET) {
				// Example: a finger 300 px below mInitialY gives height 150; with mRefreshHeight
				// 180 the release label appears only once the drag reaches 360 px.
				int height = pullHeight(event.getY());
				LoadingLayout layout = mState == STATE_PULL_FROM_START ? mHeaderLayout : mFooterLayout;
				layout.setHeight(height);
				// Called on every move, so the text switches between pull and release labels as
				// the finger crosses the threshold.
				layout.setPullState(height >= mRefreshHeight);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState != STATE_RESET) {
				boolean fromStart = mState == STATE_PULL_FROM_START;
				LoadingLayout layout = fromStart ? mHeaderLayout : mFooterLayout;
				// Only ACTION_UP past the threshold refreshes; a cancel always collapses, whatever
				// the height.
				if (event.getAction() == MotionEvent.ACTION_UP && pullHeight(event.getY()) >= mRefreshHeight) {
					startRefreshing(layout, fromStart);
				} else {
					layout.reset();
				}
				mState = STATE_RESET;
			}
			return true;
		}
		// Any other action is consumed as well.
		return true;
	}

	private void checkPullStart(float dy) {
		// A downward drag past the slop tries the top edge, an upward one tries the bottom edge
		// only in BOTH mode, and a drag within the slop leaves the state as it is.
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mState = STATE_PULL_FROM_START;
		} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
			mState = STATE_PULL_FROM_END;
		}
	}

	private int pullHeight(float y) {
		// Distance counts positive in the pull's own direction: downward for the header, upward
		// for the footer.
		float distance = mState == STATE_PULL_FROM_START ? y - mInitialY : mInitialY - y;
		// FRICTION halves the drag, and a negative distance becomes 0.
		return (int) (Math.max(0, distance) / FRICTION);
	}

	private void startRefreshing(LoadingLayout layout, boolean fromStart) {
		// Set before the callback so a listener that calls onRefreshComplete at once leaves the
		// view reset, not stuck refreshing.
		mRefreshing = true;
		// The layout is held at exactly mRefreshHeight during the refresh, however far it was
		// pulled.
		layout.setHeight(mRefreshHeight);
		layout.setRefreshing();
		if (mOnRefreshListener != null) {
			if (fromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * 头部/尾部：箭头图标或转圈、提示文字、上次更新时间
	 */
	static class LoadingLayout extends FrameLayout implements ILoadingLayout {

		private final ImageView mImage;
		private final ProgressBar mProgress;
		private final TextView mText;
		private final TextView mSubText;
		private CharSequence mPullLabel;
		private CharSequence mRefreshingLabel;
		private CharSequence mReleaseLabel;

		LoadingLayout(Context context, int gravity) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
			View inner = findViewById(R.id.fl_inner);
			// 头部内容贴底、尾部内容贴顶，拉开时先露出文字
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) inner.getLayoutParams();
			// The vertical gravity passed in is combined with horizontal centering.
			lp.gravity = gravity | Gravity.CENTER_HORIZONTAL;
			inner.setLayoutParams(lp);
			mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
			mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
			mText = (TextView) findViewById(R.id.pull_to_refresh_text);
			mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		}

		void setHeight(int height) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			// getLayoutParams is set once the outer constructor has added this layout, which
			// happens before any call here.
			lp.height = height;
			setLayoutParams(lp);
		}

		void setPullState(boolean canRelease) {
			// Labels stay null until set through ILoadingLayout, and a null label shows empty
			// text.
			mText.setText(canRelease ? mReleaseLabel : mPullLabel);
			mImage.setVisibility(VISIBLE);
			mProgress.setVisibility(GONE);
		}

		void setRefreshing() {
			mText.setText(mRefreshingLabel);
			mImage.setVisibility(GONE);
			mProgress.setVisibility(VISIBLE);
		}

		/**
		 * Also restores the arrow and pull label, so the next pull starts from the right look.
		 */
		void reset() {
			setHeight(0);
			setPullState(false);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubText.setText(label);
			// A null or empty label hides the line.
			mSubText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mText.setTypeface(tf);
			mSubText.setTypeface(tf);
		}
	}

	/**
	 * 同时设置多个头部/尾部
	 */
	static class LoadingLayoutProxy implements ILoadingLayout {

		/**
		 * Filled by getLoadingLayoutProxy; each setter forwards to every layout in the list, in
		 * order.
		 */
		final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout layout : layouts) {
				layout.setLastUpdatedLabel(label);
			}
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			for (LoadingLayout layout : layouts) {
				layout.setLoadingDrawable(drawable);
			}
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setPullLabel(pullLabel);
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setRefreshingLabel(refreshingLabel);
			}
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setReleaseLabel(releaseLabel);
			}
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			for (LoadingLayout layout : layouts) {
				layout.setTextTypeface(tf);
			}
		}
	}
}
