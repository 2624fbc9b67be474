/*
 * Offers a non-draggable refresh indicator above the list together with the shared load-more
 * behavior. The header is added to this LinearLayout, not to the ListView, so it does not count
 * among the list's header views. enableAutoRefresh shows the header and calls onRefresh at once,
 * and notifyDidLoad hides it and records the time.
 */
package com.ixtalor.countrypd.pull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.countrypd.R;

public class PullDownView extends LoadMoreLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private View mHeader;
	private TextView mHeaderDate;
	private OnPullDownListener mListener;
	private boolean mFetchMore;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The arrow is hidden and the spinner and refreshing label are fixed, because this header
		// only ever shows the refreshing state.
		mHeader = LayoutInflater.from(context).inflate(R.layout.pulldown_header, this, false);
		mHeader.findViewById(R.id.pulldown_header_arrow).setVisibility(View.GONE);
		mHeader.findViewById(R.id.pulldown_header_loading).setVisibility(View.VISIBLE);
		((TextView) mHeader.findViewById(R.id.pulldown_header_text)).setText(R.string.pull_to_refresh_refreshing_label);
		mHeaderDate = (TextView) mHeader.findViewById(R.id.pulldown_header_date);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, 0);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/**
	 * Set the listener first: without one, the header is still shown, but no refresh starts to end
	 * it.
	 */
	public void enableAutoRefresh(boolean enable) {
		mHeader.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable && mListener != null) {
			mListener.onRefresh();
		}
	}

	/**
	 * Only opens this subclass's gate and shows the footer; paging also needs enableAutoFetchMore
	 * in the base class.
	 */
	public void enableFetchMore(boolean enable) {
		mFetchMore = enable;
		showFooter(enable);
	}

	/**
	 * Also clears a pending load-more, so a refresh that completes during paging allows new page
	 * requests.
	 */
	public void notifyDidLoad() {
		mLoadingMore = false;
		mHeaderDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		mHeader.setVisibility(View.GONE);
	}

	public void notifyDidMore() {
		mLoadingMore = false;
	}

	@Override
	boolean canFetchMore() {
		// Unlike PullToRefreshListView, this does not look at refresh state, so paging may start
		// while the header is showing.
		return mFetchMore && mListener != null;
	}

	@Override
	void onMore() {
		mListener.onMore();
	}
}
