/*
 * Scrolling container that keeps one attached child per adapter position and scrolls by moving
 * scrollY between 0 and contentHeight minus the view height. fillFromAdapter rebuilds the children
 * whenever the adapter is set or reports a change, handing each position's old view back as
 * convertView. The subclass measures the children, sets contentHeight and places them in
 * layoutChildren. onInterceptTouchEvent takes a gesture once vertical movement passes the touch
 * slop; onTouchEvent drags, starts an OverScroller fling on release or turns a tap into an item
 * click, and computeScroll advances the fling each frame. Scroll state and the visible range are
 * reported to the OnScrollListener.
 */
package welnorex.api.views.pinterestlikeadapterview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * 纵向滚动的列表容器：每个 adapter 项一个子 view（子 view 的序号就是 adapter 位置），
 * 子类负责摆放。It scrolls by touch and fling, reports the scroll state (0 idle, 1 touch scroll,
 * 2 fling) and the visible adapter positions, and reports a tap on an item as an item click.
 */
public abstract class _PLA_AbsListView extends _PLA_AdapterView<ListAdapter> {

    public interface OnScrollListener {

        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(_PLA_AbsListView view, int scrollState);

        /**
         * @param firstVisibleItem adapter position of the first visible item
         * @param visibleItemCount firstVisibleItem + visibleItemCount - 1 is the last visible position
         */
        void onScroll(_PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private ListAdapter adapter;
    /**
     * View type of each position from the last rebuild, compared to decide whether the old child
     * may be reused.
     */
    private int[] itemViewTypes = new int[0];
    /**
     * Both a change and an invalidation rebuild every child from the adapter.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillFromAdapter();
        }

        @Override
        public void onInvalidated() {
            fillFromAdapter();
        }
    };

    private OnScrollListener onScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /** Height of all items plus padding, set by the subclass in onMeasure. */
    protected int contentHeight;

    // touch
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * downX and downY are where the gesture began, used for the slop test and the tap position;
     * lastY is the y already applied to the scroll.
     */
    private float downX, downY, lastY;
    private boolean isBeingDragged;

    public _PLA_AbsListView(Context context) {
        super(context);
        init(context);
    }

    public _PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public _PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering the old adapter stops its changes from rebuilding this view.
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // A new adapter starts at the top with any fling stopped.
        scroller.abortAnimation();
        scrollTo(0, 0);
        fillFromAdapter();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
        // The current visible range is reported right away, so a new listener need not wait for a
        // scroll.
        reportScroll();
    }

    /**
     * Rebuilds the children from the adapter: child i is the view of position i. The view that
     * showed position i before is passed back as convertView when its view type is unchanged.
     */
    private void fillFromAdapter() {
        int count = adapter == null ? 0 : adapter.getCount();
        View[] oldViews = new View[getChildCount()];
        for (int i = 0; i < oldViews.length; i++) {
            oldViews[i] = getChildAt(i);
        }
        int[] oldTypes = itemViewTypes;
        itemViewTypes = new int[count];
        // Detaching rather than removing keeps the old views alive, so they can be reattached or
        // handed to getView as convertView.
        detachAllViewsFromParent();

        for (int i = 0; i < count; i++) {
            itemViewTypes[i] = adapter.getItemViewType(i);
            // Example: position 3 had type 1 and still has type 1, so old child 3 is passed; if
            // the type changed or the position is new, null is passed and the adapter must make a
            // view.
            View convertView = i < oldViews.length && i < oldTypes.length && oldTypes[i] == itemViewTypes[i] ? oldViews[i] : null;
            View child = adapter.getView(i, convertView, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            if (child == convertView) {
                // Clearing the slot marks the view as reused, so the cleanup loop below keeps it.
                oldViews[i] = null;
                attachViewToParent(child, i, params);
            } else {
                // The true argument adds the new view without requesting another layout;
                // requestLayout runs once after the loop.
                addViewInLayout(child, i, params, true);
            }
        }
        for (View oldView : oldViews) {
            if (oldView != null) {
                // Old children that were not reattached are removed here, without animation.
                removeDetachedView(oldView, false);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Places the measured children; child i shows adapter position i. */
    protected abstract void layoutChildren();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
        // the content may have become shorter
        if (getScrollY() > getMaxScrollY()) {
            scrollTo(0, getMaxScrollY());
        }
        reportScroll();
    }

    private int getMaxScrollY() {
        // Example: contentHeight 2000 and height 800 give 1200; content shorter than the view
        // gives 0, so nothing scrolls.
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A negative direction asks about scrolling up toward the top.
        return direction < 0 ? getScrollY() > 0 : getScrollY() < getMaxScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportScroll();
    }

    /** Tells the listener which adapter positions are on screen now. */
    private void reportScroll() {
        if (onScrollListener == null) {
            return;
        }
        int top = getScrollY();
        int bottom = top + getHeight();
        int first = -1;
        int last = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child counts as visible when it overlaps scrollY to scrollY plus height in content
            // coordinates; first and last are the lowest and highest visible indices, so the count
            // also includes indices between them that are off screen.
            if (child.getVisibility() != GONE && child.getBottom() > top && child.getTop() < bottom) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        int total = adapter == null ? 0 : adapter.getCount();
        if (first < 0) {
            // With no visible child, for example an empty adapter, 0 visible from position 0 is
            // reported.
            onScrollListener.onScroll(this, 0, 0, total);
        } else {
            onScrollListener.onScroll(this, first, last - first + 1, total);
        }
    }

    private void setScrollState(int state) {
        // Only real changes reach the listener, so an IDLE set twice is reported once.
        if (scrollState != state) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    private void startDrag() {
        isBeingDragged = true;
        setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        if (getParent() != null) {
            // Keeps an enclosing scrolling parent from taking the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void addMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void endTouch() {
        isBeingDragged = false;
        if (velocityTracker != null) {
            // The tracker is recycled at each gesture end and obtained again lazily on the next
            // event.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = lastY = ev.getY();
            addMovement(ev);
            // a touch during a fling stops it and takes over the scroll
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                startDrag();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            addMovement(ev);
            // Only vertical movement beyond the touch slop starts a drag; horizontal movement
            // never does.
            if (!isBeingDragged && Math.abs(ev.getY() - downY) > touchSlop) {
                lastY = ev.getY();
                startDrag();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isBeingDragged) {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
            endTouch();
            break;
        }
        // Returning true takes the gesture from the child that got the down, so later events come
        // to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = lastY = ev.getY();
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                startDrag();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float y = ev.getY();
            if (!isBeingDragged && Math.abs(y - downY) > touchSlop) {
                lastY = y;
                startDrag();
            }
            if (isBeingDragged) {
                // The delta is cut to whole pixels, and only that much is taken off lastY, so the
                // fraction left over still adds up over slow moves.
                int dy = (int) (lastY - y);
                if (dy != 0) {
                    // Clamped to 0..max, so dragging past either end simply stops.
                    scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), getScrollY() + dy)));
                    lastY -= dy;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (isBeingDragged) {
                // 1000 gives pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity && getMaxScrollY() > 0) {
                    // Velocity is negated: a finger moving up gives negative y velocity and must
                    // raise scrollY; the bounds 0..max allow no overscroll.
                    scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, getMaxScrollY());
                    setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                    // Schedules a frame so computeScroll starts moving the fling.
                    postInvalidateOnAnimation();
                } else {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
            } else {
                // An UP with no drag is a tap, hit-tested at the down point.
                clickItemAt(downX, downY);
            }
            endTouch();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (isBeingDragged) {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
            endTouch();
            break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Clamped again because contentHeight may have changed since the fling started.
            int y = Math.max(0, Math.min(getMaxScrollY(), scroller.getCurrY()));
            if (y != getScrollY()) {
                scrollTo(0, y);
            }
            if (scroller.isFinished()) {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /** A tap (x, y in view coordinates) on an item is an item click at its adapter position. */
    private void clickItemAt(float x, float y) {
        if (adapter == null) {
            return;
        }
        // Children are positioned in content coordinates, so the scroll offset is added to the
        // touch point.
        int contentX = (int) x + getScrollX();
        int contentY = (int) y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only VISIBLE children are hit; an INVISIBLE child still takes space but cannot be
            // clicked.
            if (child.getVisibility() == VISIBLE && contentX >= child.getLeft() && contentX < child.getRight()
                    && contentY >= child.getTop() && contentY < child.getBottom()) {
                // The child index is the adapter position, so i is passed as the position and used
                // for the item id.
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
