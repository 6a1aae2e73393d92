package com.poqop.document;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.poqop.document.events.ZoomListener;
import com.poqop.document.models.CurrentPageModel;
import com.poqop.document.models.DecodingProgressModel;
import com.poqop.document.models.ZoomModel;

/**
 * Stand-in for the VuDroid (poqop fork) DocumentView (com.poqop.document), which shows the decoded
 * pages of a document. The stand-in shows one plain frame per page (A4 shaped, as wide as the view
 * times the zoom, with its page number), one under the other; it scrolls by dragging (or
 * scrollTo), and the page at the middle of the view is reported to the CurrentPageModel, the
 * first one by showDocument.
 */
public class DocumentView extends View implements ZoomListener {
    private static final float PAGE_HEIGHT_PER_WIDTH = 1.414f;

    private final CurrentPageModel currentPageModel;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private DecodeService decodeService;
    private int pageCount;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    /** The zoom and progress models are not needed here: zoom changes come through zoomChanged. */
    public DocumentView(Context context, ZoomModel zoomModel, DecodingProgressModel progressModel, CurrentPageModel currentPageModel) {
        super(context);
        this.currentPageModel = currentPageModel;
        this.gap = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setDecodeService(DecodeService decodeService) {
        this.decodeService = decodeService;
    }

    /** Shows the pages of the document the decode service opened, from the first. */
    public void showDocument() {
        pageCount = decodeService.getPageCount();
        scrollTo(0, 0);
        invalidate();
        updateCurrentPage();
    }

    @Override
    public void zoomChanged(float newZoom, float oldZoom) {
        zoom = newZoom;
        scrollTo(getScrollX(), getScrollY());
        invalidate();
    }

    /**
     * This is empty in the stub, while VuDroid's DocumentView redraws its pages at the committed
     * zoom.
     */
    @Override
    public void commitZoom() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Keeps the scroll inside the pages. */
    @Override
    public void scrollTo(int x, int y) {
        int maxX = (int) Math.max(0, pageWidth() + 2 * gap - getWidth());
        int maxY = (int) Math.max(0, pageCount * (pageHeight() + gap) + gap - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateCurrentPage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.GRAY);
        float width = pageWidth();
        float height = pageHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(12f, width / 10));
        for (int i = 0; i < pageCount; i++) {
            float top = gap + i * (height + gap);
            if (top > getScrollY() + getHeight() || top + height < getScrollY()) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(gap, top, gap + width, top + height, paint);
            paint.setColor(Color.LTGRAY);
            canvas.drawText(String.valueOf(i + 1), gap + width / 2, top + height / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(gap, top, gap + width, top + height, paint);
        }
    }

    private float pageWidth() {
        return Math.max(0, getWidth() - 2 * gap) * zoom;
    }

    private float pageHeight() {
        return pageWidth() * PAGE_HEIGHT_PER_WIDTH;
    }

    private void updateCurrentPage() {
        if (pageCount == 0) {
            return;
        }
        float middle = getScrollY() + getHeight() / 2f;
        int index = (int) ((middle - gap) / (pageHeight() + gap));
        currentPageModel.setCurrentPageIndex(Math.max(0, Math.min(pageCount - 1, index)));
    }
}
