/*
 * Draws one dot per page in a centred row and keeps the highlighted dot in step with a
 * MyHandlerViewPager. setViewPager installs a page-change listener that stores the selected page
 * in currentPage and redraws. setForInfiniteLoop and setViewPager both pass the loop flag on to
 * the pager, which then treats its first and last pages as padding. onMeasure and onDraw both take
 * the count from getDotCount, so the size reserved and the dots drawn agree.
 */
package welnorex.api.views.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;

import android.view.View;

/**
 * 页面指示点：一页一个圆点，当前页的点为实心白色，跟随 ViewPager 翻页。
 * With setForInfiniteLoop(true) the first and last pages are loop padding: it shows
 * itemsCount - 2 dots, and page p lights dot p - 1 (page 0 the last dot, the last page the first).
 */
public class ViewPagerIndicator extends View {

    private int itemsCount = 0;
    private boolean forInfiniteLoop = false;
    /**
     * Raw pager position, padding pages included; onDraw maps it to a dot index.
     */
    private int currentPage = 0;
    private MyHandlerViewPager viewPager;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius and spacing are in pixels, scaled by screen density; at density 2 the radius is 6 px
     * and the spacing 16 px.
     */
    private final float radius;
    private final float spacing;

    public ViewPagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
        requestLayout();
        invalidate();
    }

    public void setForInfiniteLoop(boolean forInfiniteLoop) {
        this.forInfiniteLoop = forInfiniteLoop;
        if (viewPager != null) {
            viewPager.setLoopPadded(forInfiniteLoop);
            // Re-read after setLoopPadded, which may have moved the pager from page 0 to page 1.
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    public void setViewPager(MyHandlerViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setLoopPadded(forInfiniteLoop);
        // MyHandlerViewPager keeps one outer listener, so this replaces any listener set on the
        // pager before.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    private int getDotCount() {
        // Math.max stops a loop with fewer than two pages from giving a negative count.
        return Math.max(0, forInfiniteLoop ? itemsCount - 2 : itemsCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dots = getDotCount();
        // Width is every dot's diameter plus a gap between neighbours; 3 dots at density 1 need 3
        // * 6 + 2 * 8 = 34 px plus padding.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + dots * 2 * radius + Math.max(0, dots - 1) * spacing);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dots = getDotCount();
        if (dots == 0) {
            return;
        }
        // Java's % keeps the sign of the dividend, so the second + dots and % bring page 0 to the
        // last dot; with 5 padded pages (3 dots), page 0 gives ((-1 % 3) + 3) % 3 = 2 and page 4
        // gives 0.
        int selected = forInfiniteLoop ? ((currentPage - 1) % dots + dots) % dots : currentPage;
        float rowWidth = dots * 2 * radius + (dots - 1) * spacing;
        // Starts the row so it is centred in the width left after padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < dots; i++) {
            // The selected dot is opaque white; the others are white at half alpha.
            paint.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(left + radius + i * (2 * radius + spacing), cy, radius, paint);
        }
    }
}
