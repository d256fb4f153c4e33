/*
 * Hosts a refreshable view T in a vertical stack of header, wrapper frame and footer, with
 * negative padding that keeps the header and footer just outside the visible area. The touch
 * methods decide after the touch slop whether a gesture is a pull, using the subclass's readiness
 * checks, and then scroll the whole layout by half the finger's travel. Releasing with the header
 * or footer fully revealed starts a refresh that keeps it in view and calls the listener;
 * onRefreshComplete scrolls back. The fields mPulling and mRefreshing carry this state between the
 * touch handlers, startRefresh and onRefreshComplete.
 */
package com.torviro.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a refreshable view T between a header and a footer that are hidden until pulled into sight.
 * Pulling down at the top of T (or up at its end) past the header's (footer's) height and letting
 * go starts a refresh and tells the listener; onRefreshComplete hides the header (footer) again.
 * Both directions are on.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * startRefresh calls this once for each released pull. Until onRefreshComplete is called,
	 * startPull refuses any new pull.
	 */
	public static interface OnRefreshListener2<V extends View> {
		/** The user pulled down at the top: load the first page again. */
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** The user pulled up at the end: load the next page. */
		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The finger's travel is divided by this value, so a 150 px drag scrolls the layout 75 px.
	 */
	private static final float FRICTION = 2f;
	/**
	 * These direction codes are shared by mPulling and mRefreshing; NONE means no pull or no
	 * refresh.
	 */
	private static final int NONE = 0, START = 1, END = 2;

	private final T mRefreshableView;
	private final FrameLayout mWrapper;
	private final LoadingLayout mHeader, mFooter;
	/**
	 * This is 60 dp in pixels, for example 120 px at density 2. It is the height of the header and
	 * footer, the pull distance that arms a refresh, and the scroll offset held during a refresh.
	 */
	private final int mLoadingHeight;
	/**
	 * The vertical move must exceed this many pixels before a gesture can become a pull.
	 */
	private final int mTouchSlop;
	private OnRefreshListener2<T> mListener;
	/** The direction being pulled, and the one refreshing. */
	private int mPulling = NONE, mRefreshing = NONE;
	/**
	 * This holds where the gesture went down. startPull moves mDownY to the point where the pull
	 * begins, so the scroll starts at zero instead of jumping by the slop.
	 */
	private float mDownX, mDownY;
	/**
	 * This is the scroll animation now running, kept so that the next smoothScrollTo can cancel
	 * it.
	 */
	private ValueAnimator mAnimator;

	/**
	 * Children are added in the order header, wrapper, footer. createRefreshableView runs inside
	 * this constructor, before a subclass's own field initialisers, so an implementation must not
	 * depend on them.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = Math.round(60 * getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mWrapper = new FrameLayout(context);
		// T fills the wrapper, so a subclass can lay other views over it in the same frame.
		mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		addView(mWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// Header and footer lie outside the visible area until scrolled in.
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
	}

	/**
	 * The constructor calls this exactly once; its result is stored and never replaced.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether T shows its start, so that a pull down begins. */
	protected abstract boolean isReadyForPullStart();

	/** Whether T shows its end, so that a pull up begins. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mWrapper;
	}

	/**
	 * A new listener replaces the previous one. With null, refreshes still start and scroll, but
	 * nobody is told.
	 */
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** Labels of the header (includeStart) and/or the footer (includeEnd). */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		// The set of layouts is fixed when this method is called; with both flags false the proxy
		// does nothing.
		final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
		if (includeStart)
			layouts.add(mHeader);
		if (includeEnd)
			layouts.add(mFooter);
		// Each setting is handed on to every layout the proxy was made for.
		return (ILoadingLayout) Proxy.newProxyInstance(ILoadingLayout.class.getClassLoader(),
				new Class<?>[] { ILoadingLayout.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Calls such as toString, equals and hashCode are answered by the handler
						// itself instead of being sent to the layouts.
						if (method.getDeclaringClass() == Object.class)
							return method.invoke(this, args);
						// Each call goes to the header first, then the footer. The null return
						// suits the ILoadingLayout methods LoadingLayout implements, all of which
						// are void.
						for (LoadingLayout l : layouts)
							method.invoke(l, args);
						return null;
					}
				});
	}

	/** Ends a running refresh; does nothing when none runs. */
	public void onRefreshComplete() {
		// The guard stops a repeated call, or a call with no refresh running, from scrolling the
		// layout under a pull in progress.
		if (mRefreshing == NONE)
			return;
		mRefreshing = NONE;
		// Both ends are reset, which restores the pull label and hides the progress wheel
		// whichever end was refreshing.
		mHeader.show(mHeader.pullLabel, false);
		mFooter.show(mFooter.pullLabel, false);
		smoothScrollTo(0);
	}

	/**
	 * The wrapper is given exactly this view's height, so T fills the visible area and the footer
	 * sits just below it. For example, with h = 800 and a 120 px header, the header spans y -120
	 * to 0, the wrapper 0 to 800 and the footer 800 to 920.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final LayoutParams lp = (LayoutParams) mWrapper.getLayoutParams();
		// The height check ends the cycle, because the next pass sees lp.height == h. The posted
		// requestLayout applies the new height in a later pass rather than during this one.
		if (lp.height != h) {
			lp.height = h;
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/**
	 * Events reach T normally until startPull picks a direction. From then on, returning true
	 * takes the rest of the gesture away from T.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = NONE;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == NONE) {
			startPull(ev);
		}
		return mPulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = NONE;
			// Claiming ACTION_DOWN keeps the following events of the gesture coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == NONE)
				startPull(ev);
			if (mPulling != NONE) {
				// Distance is measured from mDownY as startPull reset it. For example, with
				// mLoadingHeight 120, a finger 200 px below the start gives pulled 100 and the
				// pull label; at 240 px, pulled reaches 120 and the release label shows.
				int pulled = Math.max(0, Math.round(Math.abs(ev.getY() - mDownY) / FRICTION));
				boolean down = mPulling == START && ev.getY() > mDownY;
				boolean up = mPulling == END && ev.getY() < mDownY;
				// Moving back past the start point pins the scroll at zero instead of revealing
				// the other end.
				if (!down && !up)
					pulled = 0;
				// A negative scroll Y brings the header down into view, and a positive one lifts
				// the footer in.
				scrollTo(0, mPulling == START ? -pulled : pulled);
				LoadingLayout l = mPulling == START ? mHeader : mFooter;
				l.show(pulled >= mLoadingHeight ? l.releaseLabel : l.pullLabel, false);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != NONE) {
				// The direction is saved before mPulling is cleared, so startRefresh still knows
				// which end was pulled.
				int pulling = mPulling;
				mPulling = NONE;
				// Only ACTION_UP with at least one loading height revealed starts a refresh. A
				// cancel or a shorter pull animates back to zero.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(getScrollY()) >= mLoadingHeight)
					startRefresh(pulling);
				else
					smoothScrollTo(0);
			}
			return true;
		}
		return false;
	}

	/**
	 * No pull begins while a refresh runs. Vertical travel must exceed the slop and the horizontal
	 * travel; with slop 16, dy 20 and dx 25 is left to T as a sideways move.
	 */
	private void startPull(MotionEvent ev) {
		if (mRefreshing != NONE)
			return;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX))
			return;
		// The direction comes from the sign of dy, and only if the subclass says T shows that end.
		if (dy > 0 && isReadyForPullStart())
			mPulling = START;
		else if (dy < 0 && isReadyForPullEnd())
			mPulling = END;
		if (mPulling != NONE)
			mDownY = ev.getY();
	}

	/**
	 * mRefreshing is set first so that onRefreshComplete has a refresh to end. The scroll settles
	 * at exactly one loading height, and the listener is called as soon as the animation starts,
	 * not when it ends.
	 */
	private void startRefresh(int direction) {
		mRefreshing = direction;
		LoadingLayout l = direction == START ? mHeader : mFooter;
		l.show(l.refreshingLabel, true);
		smoothScrollTo(direction == START ? -mLoadingHeight : mLoadingHeight);
		if (mListener != null) {
			if (direction == START)
				mListener.onPullDownToRefresh(this);
			else
				mListener.onPullUpToRefresh(this);
		}
	}

	/**
	 * This animates from the current scroll to y over 200 ms. Cancelling the previous animator
	 * first keeps two animations from fighting over scrollTo.
	 */
	private void smoothScrollTo(int y) {
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/** A header or footer: a progress wheel or icon, the label, and an optional second line. */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		/**
		 * Setting a label stores it; show() puts the refreshing and release labels on screen only
		 * when that state is reached.
		 */
		CharSequence pullLabel, refreshingLabel, releaseLabel;
		private final ProgressBar mProgress;
		private final ImageView mIcon;
		private final TextView mLabel, mSubLabel;

		/**
		 * Progress wheel, icon and text column sit side by side, centred; the wheel and the icon
		 * start hidden.
		 */
		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(GONE);
			mIcon = new ImageView(context);
			mIcon.setVisibility(GONE);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			mLabel = new TextView(context);
			mSubLabel = new TextView(context);
			mSubLabel.setVisibility(GONE);
			texts.addView(mLabel);
			texts.addView(mSubLabel);
			addView(mProgress);
			addView(mIcon);
			addView(texts);
		}

		/**
		 * The wheel shows only while refreshing. The icon shows only when idle and a drawable is
		 * set, so the two are never visible together.
		 */
		void show(CharSequence label, boolean refreshing) {
			mLabel.setText(label);
			mProgress.setVisibility(refreshing ? VISIBLE : GONE);
			mIcon.setVisibility(!refreshing && mIcon.getDrawable() != null ? VISIBLE : GONE);
		}

		@Override
		public void setPullLabel(CharSequence label) {
			pullLabel = label;
			mLabel.setText(label);
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			// An empty or null label hides the second line, so it takes no space.
			mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mIcon.setImageDrawable(drawable);
			// The icon appears only if the wheel is not running, which matches the rule in show().
			mIcon.setVisibility(drawable != null && mProgress.getVisibility() != VISIBLE ? VISIBLE : GONE);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
			mSubLabel.setTypeface(tf);
		}
	}
}
