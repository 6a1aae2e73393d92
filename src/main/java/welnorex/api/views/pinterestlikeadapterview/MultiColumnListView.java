/*
 * Lays out the children of _PLA_AbsListView in two equal columns, masonry style. onMeasure
 * measures each child at the column width, puts it in whichever column currently ends highest,
 * records its left and top, and sets contentHeight from the tallest column. layoutChildren then
 * places child i at those recorded coordinates, so it relies on onMeasure having run for the same
 * children.
 */
package welnorex.api.views.pinterestlikeadapterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 瀑布流列表：adapter 项按顺序放入当前最短的一列，每项宽度为列宽，高度为各自的测量高度。
 */
public class MultiColumnListView extends _PLA_AbsListView {

    private static final int COLUMN_COUNT = 2;

    private int[] itemLefts = new int[0];
    private int[] itemTops = new int[0];

    public MultiColumnListView(Context context) {
        super(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 720 with 10 px padding on each side gives (720 - 20) / 2 = 350; an odd
        // leftover pixel is dropped by the integer division.
        int columnWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT);
        int[] columnBottoms = new int[COLUMN_COUNT];
        for (int c = 0; c < COLUMN_COUNT; c++) {
            columnBottoms[c] = getPaddingTop();
        }

        int count = getChildCount();
        itemLefts = new int[count];
        itemTops = new int[count];
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = child.getLayoutParams();
            // A fixed layout height is imposed exactly; MATCH_PARENT and WRAP_CONTENT are
            // negative, so those children take their natural height.
            int heightSpec = params != null && params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), heightSpec);

            // 最短的一列（同高时取左边的）
            int column = 0;
            for (int c = 1; c < COLUMN_COUNT; c++) {
                if (columnBottoms[c] < columnBottoms[column]) {
                    column = c;
                }
            }
            itemLefts[i] = getPaddingLeft() + column * columnWidth;
            // Example: column bottoms {300, 180} put the next item in column 1 with top 180, after
            // which that column ends at 180 plus the item's height.
            itemTops[i] = columnBottoms[column];
            columnBottoms[column] += child.getMeasuredHeight();
        }

        int bottom = getPaddingTop();
        for (int c = 0; c < COLUMN_COUNT; c++) {
            bottom = Math.max(bottom, columnBottoms[c]);
        }
        contentHeight = bottom + getPaddingBottom();
        // An exact or at-most parent size may cap the view's own height, while contentHeight keeps
        // the full height that scrolling uses.
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void layoutChildren() {
        // Children added since the last onMeasure have no recorded position and stay unplaced
        // until the next measure.
        int count = Math.min(getChildCount(), itemTops.length);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(itemLefts[i], itemTops[i], itemLefts[i] + child.getMeasuredWidth(), itemTops[i] + child.getMeasuredHeight());
            }
        }
    }
}
