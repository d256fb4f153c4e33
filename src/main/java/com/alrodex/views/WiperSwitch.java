/*
 * Keeps one boolean state and draws it as a rounded track, green when on and grey when off, with a
 * white knob at the matching end. Touch handling tells a tap from a slide by the system touch
 * slop. Both paths go through change, which is the only place that notifies the listener.
 */
package com.alrodex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off slide switch, off until setStatus(true). A tap toggles it; a slide sets it to the side
 * where the finger is let go. A change made by the user is reported as 1 (on) or 0 (off).
 */
public class WiperSwitch extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(WiperSwitch switchView, int status);
	}

	private static final int ON_COLOR = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int OFF_COLOR = Color.rgb(0xcc, 0xcc, 0xcc);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mTouchSlop;
	private boolean mOn;
	private float mDownX;
	private boolean mSliding;
	private OnSwitchChangedListener mListener;

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	/** Sets the state without telling the listener. */
	public void setStatus(boolean on) {
		mOn = on;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Returns early when the state would not change, so a slide ending on the current side sends
	 * no callback.
	 */
	private void change(boolean on) {
		if (on == mOn)
			return;
		setStatus(on);
		if (mListener != null)
			mListener.onSwitchChanged(this, on ? 1 : 0);
	}

	@Override
	public boolean performClick() {
		change(!mOn);
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mSliding = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// The |= latches the result: once movement passes the slop (e.g. 8px), the gesture
			// stays a slide even if the finger comes back.
			mSliding |= Math.abs(event.getX() - mDownX) > mTouchSlop;
			return true;
		case MotionEvent.ACTION_UP:
			// A slide ends on the side of release. On a 104px-wide switch, lifting at x=60 turns
			// it on and lifting at x=40 turns it off. A tap goes through performClick, which
			// toggles the switch and runs click listeners.
			if (mSliding)
				change(event.getX() > getWidth() / 2f);
			else
				performClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52x30 dp, e.g. 104x60px at density 2. resolveSize lets an exact parent size
		// override this request.
		setMeasuredDimension(resolveSize(Math.round(52 * density), widthMeasureSpec),
				resolveSize(Math.round(30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2f;
		mPaint.setColor(mOn ? ON_COLOR : OFF_COLOR);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mOn ? w - r : r, r, r - 2, mPaint);
	}
}
