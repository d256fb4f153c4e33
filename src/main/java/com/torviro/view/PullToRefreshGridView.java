/*
 * Supplies a GridView for the pull-to-refresh layout, built from the same attributes, and decides
 * readiness by comparing the first or last child's edge with the grid's padding. An empty adapter
 * counts as ready for both directions. setEmptyView places the empty view in the refreshable
 * view's wrapper frame and passes it to GridView's own empty-view handling; the inner grid routes
 * its setEmptyView back through that method.
 */
package com.torviro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * A pull-to-refresh GridView. The grid takes the layout's attributes (columns, spacing); an empty
 * view set here shows centred in its place while the adapter is empty.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	/**
	 * This is the empty view now placed in the wrapper, kept so the next call can remove it.
	 */
	private View mEmptyView;

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new InternalGridView(context, attrs);
		// The layout's id belongs to this view alone.
		grid.setId(View.NO_ID);
		return grid;
	}

	/**
	 * The new view is detached from any current parent, since addView refuses a child that already
	 * has one. It is then centred over the grid and handed to GridView's own logic, which switches
	 * between the two. A null argument clears it.
	 */
	public void setEmptyView(View emptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (mEmptyView != null)
			wrapper.removeView(mEmptyView);
		mEmptyView = emptyView;
		if (emptyView != null) {
			if (emptyView.getParent() instanceof ViewGroup)
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			wrapper.addView(emptyView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	/**
	 * With no adapter or no items this returns true, so a pull works on an empty grid. Otherwise
	 * the first item must be showing with its top at or below the top padding.
	 */
	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		Adapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty())
			return true;
		return grid.getFirstVisiblePosition() == 0
				&& (grid.getChildCount() == 0 || grid.getChildAt(0).getTop() >= grid.getPaddingTop());
	}

	/**
	 * Ready means the adapter's last item is visible and its bottom lies within the height less
	 * the bottom padding.
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		Adapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty())
			return true;
		int count = grid.getChildCount();
		return grid.getLastVisiblePosition() == adapter.getCount() - 1 && (count == 0
				|| grid.getChildAt(count - 1).getBottom() <= grid.getHeight() - grid.getPaddingBottom());
	}

	/**
	 * setEmptyView is redirected to the outer view, so code using the GridView API still gets the
	 * wrapper placement. setEmptyViewInternal reaches GridView's own method directly, which avoids
	 * an endless loop back into this one.
	 */
	private class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}
	}
}
