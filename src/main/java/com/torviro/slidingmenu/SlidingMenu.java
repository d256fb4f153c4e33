/*
 * Stacks a menu frame under a content frame and opens the menu by translating the content right;
 * the menu itself never moves. moveContent is the one place that sets this translation. It also
 * derives the menu's visibility and fade from it, so drags, animations, resizes and offset changes
 * stay consistent. Touches are intercepted only for mostly horizontal drags from an allowed zone,
 * or for touches on the content while the menu is open. A release snaps the menu open or closed at
 * the halfway point.
 */
package com.torviro.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu (the behind view) lying under the content (the above view). Opening slides the content to
 * the right until only the behind offset of it stays visible; closing slides it back.
 */
public class SlidingMenu extends FrameLayout {

	/** A swipe that starts near the content's left edge moves the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A swipe anywhere on the content moves the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Swipes do nothing. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int MARGIN_DP = 48;
	private static final int DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private Drawable mShadow;
	private int mShadowWidth;
	/**
	 * The content width, in px, that stays visible while the menu is open. It is also the menu's
	 * right margin.
	 */
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_MARGIN;
	/**
	 * The target state. It is set when showMenu or showContent starts, so it can be true while the
	 * content is still sliding.
	 */
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private float mDownX, mDownY, mStartOffset;
	private boolean mDragging;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(INVISIBLE);
		// The content is opaque, with the window's background, so the menu shows only beside it.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		setWillNotDraw(false);
	}

	public void setContent(View v) {
		mAbove.removeAllViews();
		mAbove.addView(v);
	}

	public void setMenu(View v) {
		mBehind.removeAllViews();
		mBehind.addView(v);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays visible while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		mBehind.requestLayout();
		// Moves an open menu to the new position at once, without animation.
		if (mMenuShowing)
			moveContent(openOffset());
	}

	/** How far the menu is darkened while closed (0 none, 1 fully). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		moveContent(mAbove.getTranslationX());
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		mMenuShowing = true;
		slideTo(openOffset());
	}

	public void showContent() {
		mMenuShowing = false;
		slideTo(0);
	}

	private int openOffset() {
		// E.g. a width of 1080 and an offset of 200 open to 880. An offset wider than the view
		// gives 0.
		return Math.max(getWidth() - mBehindOffset, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A running animation is left to finish. Otherwise the content is placed at the open or
		// closed position for the new width.
		if (mAnimator == null || !mAnimator.isRunning())
			moveContent(mMenuShowing ? openOffset() : 0);
	}

	private void slideTo(float target) {
		if (mAnimator != null)
			mAnimator.cancel();
		// Starts from the current translation, so a slide begun mid-drag or mid-animation
		// continues from there. It always lasts 250 ms, whatever the distance.
		mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), target);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveContent((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void moveContent(float x) {
		mAbove.setTranslationX(x);
		int open = openOffset();
		// The open fraction: with open 880 and x 440 it is 0.5, so alpha is 1 - fade*0.5, e.g. 0.8
		// for a fade of 0.4. When open is 0, the target state decides the fraction.
		float fraction = open == 0 ? (mMenuShowing ? 1 : 0) : Math.min(1, x / open);
		mBehind.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
		mBehind.setAlpha(1 - mFadeDegree * (1 - fraction));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow lies just left of the content's left edge and is drawn only while the menu is
		// visible.
		if (mShadow != null && mShadowWidth > 0 && mBehind.getVisibility() == VISIBLE) {
			int left = (int) mAbove.getTranslationX();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = mAbove.getTranslationX();
			mDragging = false;
			// With the menu open, a touch on the visible part of the content closes it.
			return mMenuShowing && mDownX >= mStartOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Claims the gesture only when it starts in an allowed zone, passes the slop and moves
			// more sideways than vertically. Cancelling the animator lets the finger take over the
			// content.
			if (!mDragging && canDragFrom(mDownX) && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				if (mAnimator != null)
					mAnimator.cancel();
			}
			return mDragging;
		default:
			return false;
		}
	}

	private boolean canDragFrom(float x) {
		if (mMenuShowing)
			return x >= mStartOffset;
		switch (mTouchMode) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			// While closed in margin mode, a drag must start within 48 dp of the content's left
			// edge, e.g. 96px at density 2.
			return x - mStartOffset < MARGIN_DP * getResources().getDisplayMetrics().density;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			// Reached when no child took the touch or when the down was intercepted. The slop test
			// is repeated here without the vertical check.
			if (!mDragging && canDragFrom(mDownX) && Math.abs(ev.getX() - mDownX) > mTouchSlop)
				mDragging = true;
			if (mDragging)
				moveContent(Math.max(0, Math.min(openOffset(), mStartOffset + ev.getX() - mDownX)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Snaps at the halfway point: with open 880, a release past 440 opens the menu and
				// anything else closes it. A plain tap while open closes it.
				if (mAbove.getTranslationX() > openOffset() / 2f)
					showMenu();
				else
					showContent();
			} else if (mMenuShowing) {
				showContent();
			}
			mDragging = false;
			return true;
		}
		return false;
	}
}
