package org.com.cctest.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import util.DensityUtil;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * The pull-to-refresh header is list position 0, so adapter item i is at list position i + 1;
 * the load-more footer (mFooterView) comes after the last item. Neither can be clicked as an item.
 */
public class XListView extends ListView {

    /**
     * Callbacks of the list: onRefresh when the header is pulled down past its height and
     * released, onLoadMore when the footer is tapped or the list is pulled up past 50dp at the
     * bottom while the footer content is shown. Each stays in progress until stopRefresh or
     * stopLoadMore is called.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final static int HEADER_NORMAL = 0;
    private final static int HEADER_READY = 1;
    private final static int HEADER_REFRESHING = 2;

    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;
    private final static int SCROLL_DURATION = 400;
    // The header or footer moves by the finger distance divided by this, so pulling feels heavy.
    private final static float OFFSET_RADIO = 1.8f;

    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    private IXListViewListener mListViewListener;

    private LinearLayout mHeaderView;
    // The part of the header that is shown; its height grows while the list is pulled down.
    private LinearLayout mHeaderContainer;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHintView;
    private TextView mHeaderTimeView;
    private int mHeaderViewHeight;
    private boolean mPullRefreshing = false;

    public XListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading = false;
    private int mPullLoadMoreDelta;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mHeaderViewHeight = DensityUtil.dip2px(context, 60);
        mPullLoadMoreDelta = DensityUtil.dip2px(context, 50);

        // 下拉刷新头部
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        mHeaderContainer.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                mHeaderViewHeight));

        mHeaderProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.rightMargin = DensityUtil.dip2px(context, 8);
        headerContent.addView(mHeaderProgressBar, progressParams);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerContent.addView(textLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mHeaderHintView = new TextView(context);
        mHeaderHintView.setTextSize(14);
        mHeaderHintView.setTextColor(Color.parseColor("#999999"));
        textLayout.addView(mHeaderHintView);

        mHeaderTimeView = new TextView(context);
        mHeaderTimeView.setTextSize(12);
        mHeaderTimeView.setTextColor(Color.parseColor("#999999"));
        mHeaderTimeView.setVisibility(View.GONE);
        textLayout.addView(mHeaderTimeView);

        setHeaderState(HEADER_NORMAL);
        addHeaderView(mHeaderView, null, false);

        // 加载更多底部
        mFooterView = new XListViewFooter(context);
        addFooterView(mFooterView, null, false);
        setPullLoadEnable(false);
    }

    /**
     * true shows the footer (查看更多) and lets a tap on it or a pull up at the bottom call
     * onLoadMore; it also ends a load still marked in progress. false hides the footer content
     * and turns both off.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.mContentView.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
            mFooterView.setClickable(false);
        } else {
            mPullLoading = false;
            mFooterView.mContentView.setVisibility(View.VISIBLE);
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mPullLoading) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Ends a refresh: the header goes back to 下拉刷新 and slides shut. Does nothing when no
     * refresh is in progress.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(HEADER_NORMAL);
            resetHeaderHeight();
        }
    }

    /**
     * Ends a load: the footer goes back to 查看更多. Does nothing when no load is in progress.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * Shows "上次更新：" followed by time under the header hint.
     */
    public void setRefreshTime(String time) {
        mHeaderTimeView.setText("上次更新：" + time);
        mHeaderTimeView.setVisibility(View.VISIBLE);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private void setHeaderState(int state) {
        if (state == HEADER_REFRESHING) {
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderHintView.setText("正在刷新...");
        } else if (state == HEADER_READY) {
            mHeaderProgressBar.setVisibility(View.GONE);
            mHeaderHintView.setText("松开刷新");
        } else {
            mHeaderProgressBar.setVisibility(View.GONE);
            mHeaderHintView.setText("下拉刷新");
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mPullRefreshing) {
            if (getHeaderVisibleHeight() > mHeaderViewHeight) {
                setHeaderState(HEADER_READY);
            } else {
                setHeaderState(HEADER_NORMAL);
            }
        }
        // keeps the list at its top while the header grows
        setSelection(0);
    }

    /**
     * Slides the header shut, or while refreshing back to its full height.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // a refresh keeps a partly shown header where it is
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0;
        if (mPullRefreshing) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (!mPullLoading) {
            if (height > mPullLoadMoreDelta) {
                mFooterView.setState(XListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderState(HEADER_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 下拉：头部展开
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && mFooterView.mContentView.getVisibility() == View.VISIBLE
                        && getLastVisiblePosition() == getCount() - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 上拉：底部拉高。A hidden footer content (nothing more to load) cannot be pulled.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // ACTION_UP, ACTION_CANCEL
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (mEnablePullLoad && !mPullLoading && mFooterView.mContentView.getVisibility() == View.VISIBLE
                            && mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }
}
