package com.ralralix.origin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;

/**
 * A ListView with a pull-down-to-refresh header and a load-more footer.
 * <p>
 * It always holds exactly one header and one footer, so getCount() is the data size plus 2 and
 * screens read getCount() &lt; 3 as "no data". Positions are shifted by the header, so click
 * handlers take the data index from the item id (adapters return getItemId(p) = p).
 */
public class ReFlashListView extends ListView implements AbsListView.OnScrollListener {

	/** Pull-down states of the header. */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFLASHING = 3;

	/** Extra pull, beyond the header height, before a release starts the refresh. */
	private static final int RELEASE_SPACE = 30;

	private View header;
	private TextView headerTip;
	private ProgressBar headerProgress;
	private int headerHeight;

	private View footerContent;

	private int state = NONE;
	/** True while the current touch started with the top of the list in view. */
	private boolean isRemark;
	private int startY;

	private int firstVisibleItem;
	private int lastVisibleItem;
	private int totalItemCount;

	/** True from the start of a page load until loadComplete() (or setLoading(false)). */
	private boolean isLoading;

	private IReflashListener iReflashListener;
	private ILoadListener iLoadListener;

	public ReFlashListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		header = inflater.inflate(R.layout.reflash_header, this, false);
		headerTip = (TextView) header.findViewById(R.id.reflash_header_tip);
		headerProgress = (ProgressBar) header.findViewById(R.id.reflash_header_progress);
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		// The header is hidden by a negative top padding of its own height.
		setTopPadding(-headerHeight);
		addHeaderView(header);

		View footer = inflater.inflate(R.layout.reflash_footer, this, false);
		footerContent = footer.findViewById(R.id.reflash_footer_content);
		addFooterView(footer);

		setOnScrollListener(this);
	}

	/** Measures a view that is not laid out yet, so its height is known before it is shown. */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		if (p.height > 0) {
			height = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	private void setTopPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(),
				header.getPaddingBottom());
		header.invalidate();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling stopped with the last row (the footer) in view: load the next page.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			footerContent.setVisibility(View.VISIBLE);
			if (iLoadListener != null) {
				iLoadListener.onLoad();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstVisibleItem == 0) {
				isRemark = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASE) {
				state = REFLASHING;
				reflashViewByState();
				if (iReflashListener != null) {
					iReflashListener.onReflash();
				}
			} else if (state == PULL) {
				state = NONE;
				reflashViewByState();
			}
			isRemark = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// The gesture went to a parent: drop the pull without refreshing.
			if (state == PULL || state == RELEASE) {
				state = NONE;
				reflashViewByState();
			}
			isRemark = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void onMove(MotionEvent ev) {
		// A touch that began lower in the list starts counting once the top comes into view.
		if (!isRemark) {
			if (firstVisibleItem != 0 || state == REFLASHING) {
				return;
			}
			isRemark = true;
			startY = (int) ev.getY();
		}
		int space = (int) ev.getY() - startY;
		int topPadding = space - headerHeight;
		switch (state) {
		case NONE:
			if (space > 0) {
				state = PULL;
				reflashViewByState();
			}
			break;
		case PULL:
			setTopPadding(topPadding);
			if (space > headerHeight + RELEASE_SPACE) {
				state = RELEASE;
				reflashViewByState();
			} else if (space <= 0) {
				state = NONE;
				isRemark = false;
				reflashViewByState();
			}
			break;
		case RELEASE:
			setTopPadding(topPadding);
			if (space <= 0) {
				state = NONE;
				isRemark = false;
				reflashViewByState();
			} else if (space < headerHeight + RELEASE_SPACE) {
				state = PULL;
				reflashViewByState();
			}
			break;
		}
	}

	private void reflashViewByState() {
		switch (state) {
		case NONE:
			headerProgress.setVisibility(View.GONE);
			headerTip.setText(R.string.reflash_pull);
			setTopPadding(-headerHeight);
			break;
		case PULL:
			headerProgress.setVisibility(View.GONE);
			headerTip.setText(R.string.reflash_pull);
			break;
		case RELEASE:
			headerProgress.setVisibility(View.GONE);
			headerTip.setText(R.string.reflash_release);
			break;
		case REFLASHING:
			setTopPadding(0);
			headerProgress.setVisibility(View.VISIBLE);
			headerTip.setText(R.string.reflash_reflashing);
			break;
		}
	}

	/** Hides the header again once the screen has reloaded its data. */
	public void reflashComplete() {
		state = NONE;
		isRemark = false;
		reflashViewByState();
	}

	/** Hides the footer once the next page is in; the end of the list may load again. */
	public void loadComplete() {
		isLoading = false;
		footerContent.setVisibility(View.GONE);
	}

	/** While true, reaching the end of the list does not start a page load. */
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public void setReflashListener(IReflashListener iReflashListener) {
		this.iReflashListener = iReflashListener;
	}

	public void setILoadListener(ILoadListener iLoadListener) {
		this.iLoadListener = iLoadListener;
	}

	/** Called when the header is released after a long enough pull. */
	public interface IReflashListener {
		void onReflash();
	}

	/** Called when the list is scrolled to its end. */
	public interface ILoadListener {
		void onLoad();
	}
}
