/*
 * Hosts an InternalGridView inside the pull-to-refresh base, which builds it through
 * createRefreshableView and asks isReadyForPullStart and isReadyForPullEnd whether a pull may
 * begin at the top or the bottom. An empty view given to the grid is placed in the outer layout
 * right after the grid, and the grid itself switches between showing itself and that view.
 */
package com.telsario.groundnut.wheatreader.widget.pullgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.telsario.groundnut.wheatreader.R;

/**
 * 可下拉刷新、上拉加载的GridView，布局中的GridView属性（如numColumns）交给内部的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's own attrs go to the inner grid, so numColumns and similar XML settings take
		// effect there.
		GridView gv = new InternalGridView(context, attrs);
		// 内部GridView不能与外层同id
		gv.setId(R.id.gridview);
		return gv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView gv = getRefreshableView();
		if (gv.getChildCount() == 0) {
			return true;
		}
		// With paddingTop 10, a first child at top 10 passes but one scrolled to top 9 does not.
		return gv.getFirstVisiblePosition() == 0 && gv.getChildAt(0).getTop() >= gv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView gv = getRefreshableView();
		if (gv.getChildCount() == 0) {
			return true;
		}
		View lastChild = gv.getChildAt(gv.getChildCount() - 1);
		// For example, with height 800 and paddingBottom 0, a last child whose bottom is 800
		// passes and one whose bottom is 801 does not.
		return gv.getLastVisiblePosition() == gv.getCount() - 1
				&& lastChild.getBottom() <= gv.getHeight() - gv.getPaddingBottom();
	}

	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * 空视图放进下拉布局里GridView的后面，数据为空时由GridView切换显示
		 */
		@Override
		public void setEmptyView(View emptyView) {
			// A view that is already attached stays where it is; a new one gets height 0 and
			// weight 1, so it fills the space that is left over.
			if (emptyView.getParent() == null) {
				PullToRefreshGridView.this.addView(emptyView, PullToRefreshGridView.this.indexOfChild(this) + 1,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			}
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Calls GridView's own version directly, skipping the re-adding that setEmptyView
			// does.
			super.setEmptyView(emptyView);
		}
	}
}
