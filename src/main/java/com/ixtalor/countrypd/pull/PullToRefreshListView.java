/*
 * Adds a pull-to-refresh header to the load-more list. Touches on the ListView drive a state
 * machine, DONE to PULL to RELEASE to REFRESHING and back to DONE. The header is placed by its top
 * padding: minus its full height hides it, 0 shows it fully. Releasing past the threshold calls
 * onRefresh, and RefreshComplete must be called afterwards to leave REFRESHING. Load-more requests
 * are refused while refreshing.
 */
package com.ixtalor.countrypd.pull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixtalor.countrypd.R;

public class PullToRefreshListView extends LoadMoreLayout implements View.OnTouchListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View mHeader;
	private View mHeaderContent;
	private ImageView mArrow;
	private View mProgress;
	private TextView mText;
	private TextView mUpdatedAt;
	private OnPullDownListener mListener;
	private int mHeaderHeight;
	private int mState = DONE;
	/**
	 * -1 means no drag anchor; an anchor exists only when a touch starts or moves while the list
	 * is at its top.
	 */
	private float mStartY = -1;
	private boolean mHeaderHidden;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, mListView, false);
		mHeaderContent = mHeader.findViewById(R.id.pull_to_refresh_header_layout);
		mArrow = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mProgress = mHeader.findViewById(R.id.head_progressBar);
		mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		// The header is not laid out yet, so it is measured with no limits to learn its natural
		// height.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderContent.measure(unspecified, unspecified);
		mHeaderHeight = mHeaderContent.getMeasuredHeight();
		// A negative padding equal to the height pushes the header fully out of view; for a
		// 60-pixel header that is -60.
		setHeaderPadding(-mHeaderHeight);
		mListView.addHeaderView(mHeader, null, false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setOnTouchListener(this);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/**
	 * While hidden, onTouch ignores gestures and setHeaderPadding forces 0, so the collapsed
	 * content takes no space.
	 */
	public void setHideHeader() {
		mHeaderHidden = true;
		mHeaderContent.setVisibility(View.GONE);
		setState(DONE);
		setHeaderPadding(0);
	}

	public void setShowHeader() {
		mHeaderHidden = false;
		mHeaderContent.setVisibility(View.VISIBLE);
		// Restores the position the current state needs: fully shown while refreshing, otherwise
		// hidden.
		setHeaderPadding(mState == REFRESHING ? 0 : -mHeaderHeight);
	}

	public void setHideFooter() {
		showFooter(false);
	}

	public void setShowFooter() {
		showFooter(true);
	}

	public void notifyDidMore() {
		mLoadingMore = false;
		// addHeaderView and addFooterView make the list wrap its adapter, so this unwraps it to
		// reach the caller's adapter; only BaseAdapter subclasses get refreshed.
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	public void RefreshComplete() {
		mUpdatedAt.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		// DONE sets the padding back to minus the header height, hiding the header.
		setState(DONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the gesture to the ListView's normal scrolling.
		if (mHeaderHidden || mState == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// An anchor is taken only at the top, so a drag that starts mid-list simply scrolls.
			mStartY = isAtTop() ? event.getY() : -1;
			return false;
		case MotionEvent.ACTION_MOVE:
			// A drag that started mid-list can take its anchor here once scrolling reaches the
			// top.
			if (mStartY < 0) {
				if (!isAtTop()) {
					return false;
				}
				mStartY = event.getY();
			}
			// Halving makes the header trail the finger. A 130-pixel move gives 65; with a
			// 60-pixel header that is RELEASE and a padding of 5.
			int distance = (int) (event.getY() - mStartY) / 2;
			if (mState == DONE) {
				if (distance <= 0) {
					// Moving up from DONE drops the anchor so the list scrolls; a zero move keeps
					// the anchor.
					if (distance < 0) {
						mStartY = -1;
					}
					return false;
				}
				// On the first downward pull, a cancel copy is sent to the list so it drops its
				// own press and scroll handling; the copy is recycled after use.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			// Once pulling, moving back above the anchor clamps at 0, which hides the header but
			// keeps the PULL state.
			distance = Math.max(distance, 0);
			setState(distance >= mHeaderHeight ? RELEASE : PULL);
			setHeaderPadding(distance - mHeaderHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == DONE) {
				return false;
			}
			// A refresh starts only on a real lift in RELEASE; a cancel, or a lift while in PULL,
			// snaps back to DONE.
			if (mState == RELEASE && event.getAction() == MotionEvent.ACTION_UP) {
				setState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				setState(DONE);
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	boolean canFetchMore() {
		// Blocks paging during a refresh; the listener must also exist because onMore calls it
		// directly.
		return mState != REFRESHING && mListener != null;
	}

	@Override
	void onMore() {
		mListener.onMore();
	}

	/**
	 * Position 0 is the header view. The list counts as at the top when the first child's top has
	 * not gone above the list's top padding, or when the list has no children.
	 */
	private boolean isAtTop() {
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
	}

	private void setHeaderPadding(int top) {
		// Hidden mode always uses 0, whatever offset is asked for.
		mHeader.setPadding(mHeader.getPaddingLeft(), mHeaderHidden ? 0 : top, mHeader.getPaddingRight(),
				mHeader.getPaddingBottom());
	}

	private void setState(int state) {
		// Returning early on the same state stops the arrow animation from restarting on every
		// move event.
		if (state == mState) {
			return;
		}
		// The arrow turns to 180 on entering RELEASE and turns back on any change out of RELEASE.
		if (state == RELEASE) {
			rotateArrow(0, 180);
		} else if (mState == RELEASE) {
			rotateArrow(180, 0);
		}
		mState = state;
		if (state == REFRESHING) {
			mArrow.clearAnimation();
		}
		mArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE) {
			mText.setText(R.string.pull_to_refresh_release_label);
		} else if (state == REFRESHING) {
			mText.setText(R.string.pull_to_refresh_refreshing_label);
			// REFRESHING pins the header fully in view; DONE hides it; PULL leaves the padding to
			// onTouch.
			setHeaderPadding(0);
		} else {
			mText.setText(R.string.pull_to_refresh_pull_label);
			if (state == DONE) {
				setHeaderPadding(-mHeaderHeight);
			}
		}
	}

	private void rotateArrow(float from, float to) {
		RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		// Keeps the arrow at its end angle after the 200 ms turn.
		animation.setFillAfter(true);
		mArrow.startAnimation(animation);
	}
}
