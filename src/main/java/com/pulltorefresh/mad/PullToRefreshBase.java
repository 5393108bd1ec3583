/*
 * Stacks a header TextView above the subclass's view in a vertical LinearLayout and drives the
 * header from touch events. A downward drag that starts while isReadyForPull holds grows the
 * header to half the finger's travel. Releasing beyond mThreshold sets the refreshing state, pins
 * the header at the threshold height and calls the listener. The same handle logic serves both
 * interception and the view's own touch handling, so a pull can take the gesture over from the
 * child. onRefreshComplete hides the header and allows the next pull.
 */
package com.pulltorefresh.mad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view above which a header appears when it is pulled down from its top. Released past the
 * threshold, the header shows that it is refreshing and the listener is called; onRefreshComplete
 * hides the header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mThreshold;
	private OnRefreshListener mOnRefreshListener;
	private CharSequence mLastUpdatedLabel = "";
	private float mDownY;
	private boolean mPulling, mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 density-independent pixels in physical pixels, for example 120 on a screen of density
		// 2.0.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(GONE);
		addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// This runs inside the base constructor, before any subclass field initializers, so an
		// override must not depend on them.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context);

	/**
	 * Whether the refreshable view shows its top, so that a pull down refreshes.
	 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
		if (mRefreshing) {
			mHeader.setText("Refreshing...\nLast updated: " + label);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// handle runs first on every event so that its state stays current; the child's events are
		// taken only once a pull has begun, so taps and ordinary scrolls still reach it.
		return handle(ev) && mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handle(ev);
	}

	private boolean handle(MotionEvent ev) {
		// Half the finger's travel since ACTION_DOWN gives the pull its resistance; on ACTION_DOWN
		// this value uses the old mDownY and is not read.
		float distance = (ev.getY() - mDownY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			return !mRefreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			// A pull starts once the full travel exceeds touch slop. For example, with a slop of
			// 16 px, a 20 px drag gives a distance of 10, and 20 > 16 starts the pull.
			if (!mPulling && !mRefreshing && isReadyForPull() && distance * 2 > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mPulling = true;
			}
			if (mPulling) {
				mHeader.setVisibility(VISIBLE);
				mHeader.setHeight((int) Math.max(distance, 0));
				mHeader.setText(distance > mThreshold ? "Release to refresh" : "Pull to refresh");
			}
			return mPulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				return false;
			}
			mPulling = false;
			// A cancelled gesture never refreshes, even past the threshold.
			if (distance > mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				mHeader.setHeight(mThreshold);
				// Called after mRefreshing is set, so the header switches to the refreshing text
				// with the stored label.
				setLastUpdatedLabel(mLastUpdatedLabel);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				mHeader.setVisibility(GONE);
			}
			return true;
		}
		return false;
	}
}
