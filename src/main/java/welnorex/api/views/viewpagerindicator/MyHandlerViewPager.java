package welnorex.api.views.viewpagerindicator;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播用的 ViewPager。The caller's Handler drives the auto-advance with message 0 while
 * {@link #getIsRun()} is true. A touch stops it (isRun false, pending message 0 removed); on
 * release isRun is set again and message 1 is sent, which restarts the caller's delay.
 * <p>
 * Looping: when the pages are padded for an endless loop (page 0 repeats the last real page and
 * the last page repeats the first, as told by a {@link ViewPagerIndicator} with
 * setForInfiniteLoop(true)), the pager starts on page 1 and, once it comes to rest on a padding
 * page, jumps without animation to the real page it repeats. Unpadded pages are not wrapped, so
 * the last page stays the last.
 */
public class MyHandlerViewPager extends ViewPager {

    private Handler handler;
    private boolean isRun = false;
    private boolean stoppedByTouch = false;
    private boolean loopPadded = false;
    private OnPageChangeListener outerPageChangeListener;

    public MyHandlerViewPager(Context context) {
        super(context);
        init();
    }

    public MyHandlerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // ViewPager keeps a single listener: this one wraps pages and forwards to the caller's
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (outerPageChangeListener != null) {
                    outerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (outerPageChangeListener != null) {
                    outerPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Wrapping waits for IDLE so the jump to the real page comes after the scroll has
                // settled. Jumping during a drag or fling would cut the move short.
                if (state == SCROLL_STATE_IDLE) {
                    wrapPaddingPage();
                }
                if (outerPageChangeListener != null) {
                    outerPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Callers only replace the forwarded listener. The internal one set in init stays, so wrapping
     * keeps working.
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        outerPageChangeListener = listener;
    }

    public boolean getIsRun() {
        return isRun;
    }

    public void setIsRun(boolean isRun) {
        this.isRun = isRun;
    }

    /**
     * Sets the pages and the Handler that gets message 1 after a touch.
     */
    public void setInfinateAdapter(Handler handler, PagerAdapter adapter) {
        this.handler = handler;
        setAdapter(adapter);
        // Two or fewer pages cannot hold padding around a real page, so there is no start offset.
        // Calling setLoopPadded before or after this reaches page 1 either way.
        if (loopPadded && adapter.getCount() > 2) {
            setCurrentItem(1, false);
        }
    }

    /** Set by ViewPagerIndicator: the first and last pages repeat the last and first real pages. */
    void setLoopPadded(boolean loopPadded) {
        this.loopPadded = loopPadded;
        if (loopPadded && getAdapter() != null && getAdapter().getCount() > 2 && getCurrentItem() == 0) {
            setCurrentItem(1, false);
        }
    }

    private void wrapPaddingPage() {
        PagerAdapter adapter = getAdapter();
        if (!loopPadded || adapter == null || adapter.getCount() <= 2) {
            return;
        }
        int count = adapter.getCount();
        if (getCurrentItem() == 0) {
            // Example: pages 三 一 二 三 一 (count 5). Page 0 goes to page 3 and page 4 goes to page 1.
            setCurrentItem(count - 2, false);
        } else if (getCurrentItem() == count - 1) {
            setCurrentItem(1, false);
        }
    }

    /**
     * With padded pages, a move past the last page (the copy of page 1) goes on from page 1, in
     * case the pager did not come to rest on the padding page yet.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        PagerAdapter adapter = getAdapter();
        if (loopPadded && adapter != null && adapter.getCount() > 2 && item >= adapter.getCount()) {
            // This calls super, not this override, so there is no re-entry. The jump has no
            // animation, so the following move starts from page 1.
            super.setCurrentItem(1, false);
            // Example: count 5. Item 5 becomes 5 - 3 = 2, one page past the copy of page 1.
            item = item - (adapter.getCount() - 2);
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (isRun) {
                isRun = false;
                // Records that the touch stopped the run, so release restarts only what the touch
                // stopped. A pager that was not running stays stopped.
                stoppedByTouch = true;
                if (handler != null) {
                    // Only the pending advance (message 0) is dropped. The caller's other messages
                    // stay queued.
                    handler.removeMessages(0);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        // CANCEL counts as a release, so auto-advance resumes when a parent takes over the
        // gesture.
        case MotionEvent.ACTION_CANCEL:
            if (stoppedByTouch) {
                stoppedByTouch = false;
                isRun = true;
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
            break;
        }
        // The event still reaches ViewPager, so swipes and taps work while auto-advance is paused.
        return super.dispatchTouchEvent(ev);
    }
}
