// Stand-in for SmartRefreshLayout 1.x (not served here): pull down to refresh, pull up or scroll to the end to load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content child (from XML) between a header above it and a footer below it. Pulling the
 * content down at its top, or autoRefresh(), refreshes; pulling it up at its end, or scrolling a
 * RecyclerView content to its end, loads more. The finish* calls end either and move the content back.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final int mMinThreshold;
    private final RefreshHeader mHeader;
    private final RefreshFooter mFooter;
    private final View mHeaderView;
    private final View mFooterView;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mDisableContentWhenRefresh = false;
    private boolean mNoMoreData = false;
    private int mState = IDLE;

    /** 1 while the user pulls down, -1 while pulling up, 0 otherwise. */
    private int mDragDirection = 0;
    private int mDragOffset = 0;
    private float mDownY;
    private RecyclerView mWatchedList;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMinThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        // Only the default creators or the classic header and footer are used. The library also
        // accepts a RefreshHeader or RefreshFooter declared as a child in XML. Here such a child
        // would be taken as the content instead.
        mHeader = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        mFooter = sFooterCreator != null ? sFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        mHeaderView = (View) mHeader;
        mFooterView = (View) mFooter;
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
        return this;
    }

    /** Shows the refreshing header at once; the listener runs on the main thread right after. */
    @Override
    public boolean autoRefresh() {
        // The library's autoRefresh animates the header open before refreshing. Here the header
        // jumps straight to its full height on the next layout.
        if (!mEnableRefresh || mState != IDLE) return false;
        mState = REFRESHING;
        mHeader.onStateChanged(this, STATE_WORKING);
        requestLayout();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyRefresh();
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /** A successful refresh also lets load-more run again after an earlier "no more data". */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The header snaps back on the next layout with no rebound animation, unlike the library,
        // which animates it closed.
        if (success) {
            mNoMoreData = false;
            mFooter.onStateChanged(this, STATE_NONE);
        }
        if (mState == REFRESHING) {
            mState = IDLE;
            mHeader.onStateChanged(this, success ? STATE_FINISHED : STATE_FAILED);
            requestLayout();
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefreshWithNoMoreData() {
        finishRefresh(true);
        setNoMoreData();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        // As with finishRefresh, the footer jumps back on the next layout instead of being
        // animated away as in the library.
        if (mState == LOADING) {
            mState = IDLE;
            mFooter.onStateChanged(this, success ? STATE_FINISHED : STATE_FAILED);
            requestLayout();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        setNoMoreData();
        return this;
    }

    private void setNoMoreData() {
        mNoMoreData = true;
        mFooter.onStateChanged(this, STATE_NO_MORE);
    }

    private void startRefresh() {
        mState = REFRESHING;
        mHeader.onStateChanged(this, STATE_WORKING);
        requestLayout();
        notifyRefresh();
    }

    private void notifyRefresh() {
        if (mState != REFRESHING) return;
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        } else {
            finishRefresh(true);
        }
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && !mNoMoreData && mLoadMoreListener != null && mState == IDLE;
    }

    private void startLoadMore() {
        mState = LOADING;
        mFooter.onStateChanged(this, STATE_WORKING);
        requestLayout();
        mLoadMoreListener.onLoadMore(this);
    }

    /** The child from XML: the one that is neither header nor footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) return child;
        }
        return null;
    }

    /** The view whose scroll position decides whether a pull starts: a RecyclerView inside the content, or the content. */
    private View getScrollTarget() {
        View content = getContent();
        RecyclerView list = findList(content);
        return list != null ? list : content;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean canScroll(int direction) {
        View target = getScrollTarget();
        return target != null && target.canScrollVertically(direction);
    }

    // Scrolling a RecyclerView content down to its last row loads more.
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && canLoadMore() && !recyclerView.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    private void watchList() {
        RecyclerView list = findList(getContent());
        if (list == mWatchedList) return;
        if (mWatchedList != null) mWatchedList.removeOnScrollListener(mScrollListener);
        mWatchedList = list;
        if (list != null) list.addOnScrollListener(mScrollListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchList();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        watchList();
    }

    /**
     * Only plain touch interception drives pulls here. The library also takes part in nested
     * scrolling, which this stub does not implement.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDisableContentWhenRefresh && mState == REFRESHING) return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragDirection != 0 || startDrag(ev.getY() - mDownY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection != 0 || startDrag(ev.getY() - mDownY)) drag(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragDirection != 0) release();
                break;
        }
        return true;
    }

    private boolean startDrag(float dy) {
        if (mState != IDLE) return false;
        if (dy > mTouchSlop && mEnableRefresh && !canScroll(-1)) {
            mDragDirection = 1;
        } else if (dy < -mTouchSlop && mEnableLoadMore && mLoadMoreListener != null && !canScroll(1)) {
            mDragDirection = -1;
        } else {
            return false;
        }
        mDownY += mDragDirection * mTouchSlop;
        return true;
    }

    // The content follows the finger at half speed.
    private void drag(float dy) {
        if (mDragDirection > 0) {
            mDragOffset = Math.max(0, (int) (dy / 2));
            mHeader.onStateChanged(this, mDragOffset >= headerThreshold() ? STATE_RELEASE_TO : STATE_PULLING);
        } else {
            mDragOffset = Math.min(0, (int) (dy / 2));
            mFooter.onStateChanged(this, mNoMoreData ? STATE_NO_MORE
                    : -mDragOffset >= footerThreshold() ? STATE_RELEASE_TO : STATE_PULLING);
        }
        requestLayout();
    }

    private void release() {
        int direction = mDragDirection;
        int offset = mDragOffset;
        mDragDirection = 0;
        mDragOffset = 0;
        if (direction > 0 && offset >= headerThreshold()) {
            startRefresh();
        } else if (direction < 0 && -offset >= footerThreshold() && canLoadMore()) {
            startLoadMore();
        } else {
            requestLayout();
        }
    }

    private int headerThreshold() {
        return Math.max(mHeaderView.getMeasuredHeight(), mMinThreshold);
    }

    private int footerThreshold() {
        return Math.max(mFooterView.getMeasuredHeight(), mMinThreshold);
    }

    /** How far the content is moved: down to show the header, up to show the footer. */
    private int contentOffset() {
        if (mDragDirection != 0) return mDragOffset;
        if (mState == REFRESHING) return mHeaderView.getMeasuredHeight();
        if (mState == LOADING) return -mFooterView.getMeasuredHeight();
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, heightSize - getPaddingTop() - getPaddingBottom());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        int wrapSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(childWidthSpec, wrapSpec);
        mFooterView.measure(childWidthSpec, wrapSpec);

        int contentHeight = 0;
        View content = getContent();
        if (content != null) {
            LayoutParams lp = content.getLayoutParams();
            int heightSpec;
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightSpec = wrapSpec;
            } else if (lp != null && lp.height >= 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (lp == null || lp.height == LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            }
            content.measure(childWidthSpec, heightSpec);
            contentHeight = content.getMeasuredHeight();
        }
        int height = contentHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.EXACTLY) height = heightSize;
        else if (heightMode == MeasureSpec.AT_MOST) height = Math.min(height, heightSize);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int top = getPaddingTop() + contentOffset();
        int contentHeight = 0;
        View content = getContent();
        if (content != null) {
            contentHeight = content.getMeasuredHeight();
            content.layout(left, top, left + content.getMeasuredWidth(), top + contentHeight);
        }
        mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(), right, top);
        mFooterView.layout(left, top + contentHeight, right, top + contentHeight + mFooterView.getMeasuredHeight());
    }
}
