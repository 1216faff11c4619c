/*
 * List view with a pull-down header that drives a refresh callback and a footer that drives a
 * load-more callback. Touch events move the header through normal, pull, release and loading
 * states: the header starts hidden by a negative top padding equal to its height, the padding
 * grows with the finger, and a release past the threshold shows the loading state and calls the
 * refresh listener. Reaching idle scroll with the footer as the last visible row calls the load
 * listener, guarded by loadingMore and noMoreData. Callers close each cycle with onRefreshFinished
 * and onLoadComplete and report page sizes through setResultSize.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

public class PullToRefreshListViewSimple extends ListView implements AbsListView.OnScrollListener {

	public final static int MODE_PULL_DOWN = 0; // 下拉刷新
	public final static int MODE_LOAD_MORE = 1; // 加载更多

	/**
	 * With a 60 px header, a pull turns into release once the finger has moved more than 80 px
	 * from its start.
	 */
	private static final int PULL_DISTANCE = 20; // 超出本身 头部超出PULL_DISTANCE 以后进行RELEASE 状态切换

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_LOADING = 3;

	/**
	 * One of the STATE_ constants; updateHeaderState renders whichever is current.
	 */
	private int headState;// 头部状态

	private LayoutInflater inflater;

	private View headerView;
	private View footerView;

	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private TextView noDataView;
	private TextView loadFullView;
	private TextView moreView;

	private ProgressBar loadingProgress;

	/**
	 * Finger Y at the down event, recorded only when the first row is visible; the pull distance
	 * is measured from it.
	 */
	private int startY;
	/**
	 * Updated by onScroll; 0 means the header row is visible, the only position where a pull can
	 * start.
	 */
	private int firstVisibleItem;

	private int scrollState;// 当前滚动状态

	/**
	 * Set when the finger moves back from release to pull, and reset on up or cancel.
	 */
	private boolean headFlipped;
	/**
	 * True from a load-more request until onLoadComplete, blocking repeat requests.
	 */
	private boolean loadingMore;
	private boolean loadEnabled = true;
	/**
	 * Set by setResultSize when a page came back short or empty, and cleared only when a full page
	 * is reported.
	 */
	private boolean noMoreData;

	/**
	 * Full-page size that setResultSize compares results with.
	 */
	private int pageSize = 10;
	private ImageView loadingImage;
	private RotateAnimation loadingAnimation;
	private RotateAnimation releaseAnimation;
	private int headerPaddingTop;
	private int headerHeight;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private OnActionDownItemListener actionDownListener;
	/**
	 * True only for a gesture that began with the first row visible; moves are ignored otherwise.
	 */
	private boolean pulling;

	public PullToRefreshListViewSimple(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshListViewSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshListViewSimple(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		refreshListener = onRefreshListener;

	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		// Setting a listener turns loading on again even after setLoadEnable(false).
		loadEnabled = true;
		loadListener = onLoadListener;
	}

	public void setOnActionDownItemListener(OnActionDownItemListener onActionDownItemListener) {
		actionDownListener = onActionDownItemListener;
	}

	public boolean isLoadEnabled() {
		return loadEnabled;
	}

	public void setLoadEnable(boolean loadEnable) {
		loadEnabled = loadEnable;
		// The footer view is removed whichever value is passed.
		removeFooterView(footerView);
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 加载顶部动画刷新View
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		inflater = LayoutInflater.from(context);

		// Inflated without a parent; the list supplies its layout params when it is added.
		footerView = inflater.inflate(R.layout.pull_listview_footer, null);
		loadFullView = (TextView) footerView.findViewById(R.id.foot_loadFull);
		noDataView = (TextView) footerView.findViewById(R.id.foot_noData);
		moreView = (TextView) footerView.findViewById(R.id.foot_more);
		loadingProgress = (ProgressBar) footerView.findViewById(R.id.foot_loading);

		headerView = inflater.inflate(R.layout.pull_to_refresh_head, null);

		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

		loadingImage = (ImageView) headerView.findViewById(R.id.loding_imag);

		loadingAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		// 100 repeats of 500 ms keep the spinner turning for about 50 seconds unless the normal
		// state clears it.
		loadingAnimation.setRepeatCount(100);
		loadingAnimation.setDuration(500);
		loadingAnimation.setFillAfter(true);

		releaseAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		releaseAnimation.setInterpolator(new LinearInterpolator());
		releaseAnimation.setDuration(1000);
		releaseAnimation.setFillAfter(true);

		// Saved before any padding change so the loading state can restore the layout's own top
		// padding.
		headerPaddingTop = headerView.getPaddingTop();

		// The header has no parent yet, so it is measured by hand to learn its height before
		// hiding it.
		measureChild(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// A top padding of minus its full height keeps the header out of view.
		setHeaderPadding(-headerHeight);

		// The header becomes list position 0 and the footer the last position; the touch and
		// load-more checks depend on this.
		addHeaderView(headerView);
		addFooterView(footerView);

		// The list listens to its own scrolling to track the first visible row and trigger
		// load-more.
		setOnScrollListener(this);
	}

	/**
	 * 通知父布局，顶部头部下拉刷新
	 */
	public void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 通知父布局，底部foot加载更多
	 */
	public void notifyLoadMore() {
		if (loadListener != null) {
			loadListener.onLoad();
		}
	}

	/**
	 * 设置头部状态
	 * 
	 * @param updateTime
	 */
	public void setLastUpdated(String updateTime) {
		lastUpdatedTextView.setText(getContext().getString(R.string.lastUpdateTime, StringUtils.sDefaultCurrentTime()));
		// Returning to normal hides the header and stops the spinner, ending the refresh.
		headState = STATE_NORMAL;
		updateHeaderState();
	}

	/**
	 * 顶部下拉刷新完毕
	 */
	public void onRefreshFinished() {
		String currentTime = StringUtils.sDefaultCurrentTime();
		setLastUpdated(currentTime);
	}

	// Same as onRefreshFinished; the name some callers use.
	public void onRefreshComplete() {
		onRefreshFinished();
	}

	/**
	 * 数据加载完毕
	 */
	public void onLoadComplete() {
		// Lets the next idle scroll onto the footer request another page.
		loadingMore = false;
	}

	/**
	 * 记录第一个可见位置
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	/**
	 * 滚动布局滚动监听，判断是否加载更多（loadingMore）
	 * 
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		checkLoadMore(view, scrollState);
	}

	/**
	 * 检查是否开始loadMore
	 * 
	 * @param view
	 * @param scrollState
	 */
	private void checkLoadMore(AbsListView view, int scrollState) {
		if ((loadEnabled) && (scrollState == SCROLL_STATE_IDLE)) {
			try {
				// Fires only when the footer is the last visible row, no load is running and the
				// last page was full. loadingMore is set before notifying, so an onLoadComplete
				// call made inside onLoad takes effect.
				if ((!loadingMore) && (view.getLastVisiblePosition() == view.getPositionForView(footerView)) && (!this.noMoreData)) {
					loadingMore = true;
					notifyLoadMore();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			/**
			 * 屏幕第一位置可见到时候记录当前位置到startY
			 */
			if (firstVisibleItem == 0) {
				// A pull can only begin while the header row is visible.
				pulling = true;
				startY = (int) ev.getY();
			}
			int downX = (int) ev.getX();
			int downY = (int) ev.getY();
			// The header counts as position 0; if no row is under the finger the list's invalid
			// position is reported.
			int touchPosition = this.pointToPosition(downX, downY);
			if (actionDownListener != null) {
				actionDownListener.onActionDown(touchPosition);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouchMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing short of the threshold snaps the header back; releasing past it shows
			// loading and calls the refresh listener.
			if (headState == STATE_PULL) {
				headState = STATE_NORMAL;
				updateHeaderState();
			} else if (headState == STATE_RELEASE) {
				headState = STATE_LOADING;
				updateHeaderState();
				notifyRefresh();
			}
			// Cleared so the next gesture has to start again from the top row.
			pulling = false;
			headFlipped = false;
			break;
		default:
			break;
		}
		// The list still gets every event for normal scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	/**
	 * 顶部布局拉出显示加载圈处理事件
	 * 
	 * @param ev
	 */
	private void handleTouchMove(MotionEvent ev) {
		if (!pulling) {
			return;
		}
		int tmpY = (int) ev.getY();
		// With headerHeight 60, a 30 px drag gives topPadding -30 so half the header shows; a 90
		// px drag gives 30, the full header plus a 30 px gap.
		int space = tmpY - startY;
		int topPadding = space - headerHeight;

		switch (headState) {
		case STATE_NORMAL: // 普通状态
			// Any downward move enters pull; the padding follows the finger from the next move on.
			if (space > 0) {
				headState = STATE_PULL;
				updateHeaderState();
			}

			break;
		case STATE_PULL: // 正在拉动
			setHeaderPadding(topPadding);
			// Release needs the list in touch-scroll state and a drag beyond headerHeight plus
			// PULL_DISTANCE.
			if ((scrollState == SCROLL_STATE_TOUCH_SCROLL) && (space > headerHeight + PULL_DISTANCE)) {
				headState = STATE_RELEASE;
				updateHeaderState();
			}
			break;
		case STATE_RELEASE: // 正在松开
			setHeaderPadding(topPadding);
			// Falling back below the threshold returns to pull and marks the flip; moving above
			// the start point returns to normal and hides the header.
			if ((space > 0) && (space < headerHeight + PULL_DISTANCE)) {
				headState = STATE_PULL;
				headFlipped = true;
				updateHeaderState();
			} else if (space <= 0) {
				headState = STATE_NORMAL;
				updateHeaderState();
			}
			break;
		// While loading, moves leave the header where the loading state placed it.
		case STATE_LOADING:
		}
	}

	// 设置顶部下拉显示图片距离
	private void setHeaderPadding(int height) {
		// Only the top padding changes; the other sides keep their values.
		headerView.setPadding(headerView.getPaddingLeft(), height, headerView.getPaddingRight(), headerView.getPaddingBottom());
		headerView.invalidate();
	}

	/**
	 * 设置footView显示情况
	 * 
	 * @param resultSize
	 */
	public void setResultSize(int resultSize) {
		// With pageSize 10: 0 shows the no-data text, 1 to 9 shows the load-full text, exactly 10
		// shows the spinner and more text and allows loading again; values above 10 change
		// nothing.
		if (resultSize == 0) {
			noMoreData = true;
			loadFullView.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else if ((resultSize > 0) && (resultSize < pageSize)) {
			noMoreData = true;
			loadFullView.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
		} else if (resultSize == pageSize) {// 还有数据
			noMoreData = false;
			loadFullView.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}
	}

	// 根据状态改变Header 显示样式
	private void updateHeaderState() {
		switch (headState) {
		case STATE_NORMAL: // 普通状态
			// Hides the header again by its full height.
			setHeaderPadding(-headerHeight);
			tipsTextView.setText(R.string.pull_to_refresh);
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			break;
		case STATE_PULL:  // 正在下拉
			tipsTextView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh);
			if (headFlipped) {
				headFlipped = false;
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.VISIBLE);
			}
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.VISIBLE);
			break;
		case STATE_RELEASE: // 松开刷新
			tipsTextView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.release_to_refresh);
			loadingImage.clearAnimation();
			loadingImage.startAnimation(releaseAnimation);
			loadingImage.setVisibility(View.VISIBLE);
			break;
		case STATE_LOADING:  // 刷新中
			// Brings back the layout's own top padding so the whole header shows while loading.
			setHeaderPadding(headerPaddingTop);
			tipsTextView.setText(R.string.load_ing);
			loadingImage.setVisibility(View.VISIBLE);
			loadingImage.startAnimation(loadingAnimation);
			break;
		}
	}

	/**
	 * 计算顶部高度
	 * 
	 * @param child
	 */
	private void measureChild(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(-1, -2);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			// A positive layout height is measured as that fixed size; otherwise the header
			// reports its content height.
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, 1073741824);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	// 自动刷新
	public void autoRefresh() {
		// Scrolls to the top so the header is in view in the loading state, then calls the refresh
		// listener without any touch.
		this.setSelection(0);
		headState = STATE_LOADING;
		updateHeaderState();
		notifyRefresh();
	}

	/**
	 * Called once per load-more trigger; the caller ends it with onLoadComplete and setResultSize.
	 */
	public static interface OnLoadListener {
		public void onLoad();
	}

	/**
	 * Called on a release past the threshold and by autoRefresh; the caller ends it with
	 * onRefreshFinished.
	 */
	public static interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Receives the touched position, with the header counted as position 0.
	 */
	public static interface OnActionDownItemListener {
		public void onActionDown(int position);
	}

}
