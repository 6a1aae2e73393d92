/*
 * Shows a drawable through an image matrix holding only a uniform scale and a translation, so the
 * image can be zoomed and panned. fitImage sets the base: the scale fitScale shows the whole
 * image, centred. Pinch and double tap go through zoomTo, which clamps the scale between fitScale
 * and four times it around a focus point. Each zoom or pan ends in keepInView, which re-centres a
 * smaller axis or pulls a larger axis's edges back. Touches go to the pinch detector first, and to
 * the tap and scroll detector only while no pinch is in progress.
 */
package welnorex.api.views.imagescaleview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先完整居中显示，双指缩放（最多4倍），双击在2倍与原始之间切换，放大后可拖动。
 */
public class ImageScaleView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private Matrix matrix;
    /**
     * Scale at which the whole image fits: the lower zoom bound and the base that MAX_ZOOM and
     * DOUBLE_TAP_ZOOM multiply.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ImageScaleView(Context context) {
        super(context);
        init(context);
    }

    public ImageScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        // With MATRIX, ImageView draws using the matrix given to setImageMatrix, which every
        // method here edits.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector delivers later scroll and double-tap events only when the down
                // is accepted.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin absorbs float error, so an image back at fitScale after zooming
                // out still counts as fitted and a double tap zooms in.
                if (getScale() > fitScale * 1.01f) {
                    fitImage();
                } else {
                    zoomTo(fitScale * DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX/Y is the old position minus the new, so negating it moves the image
                // with the finger; keepInView then cancels any pan along an axis where the image
                // fits inside the view.
                matrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
        // This usually returns early because the view has no size yet; onSizeChanged repeats it
        // once the view is laid out.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the super constructor may set a drawable before init has run
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any resize, for example a rotation, resets zoom and pan to the fitted view.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress, scroll and double-tap detection get no events, so panning
        // does not fight the zoom.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** Shows the whole image, centred. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width == 0 || height == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Example: a 1000x500 image in a 500x500 view gives min(0.5, 1.0) = 0.5, so it shows at
        // 500x250 with 125 px empty above and below.
        fitScale = Math.min(width / dw, height / dh);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((width - dw * fitScale) / 2f, (height - dh * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The x scale is the whole zoom because the matrix only ever holds equal x and y scale
        // plus translation.
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Example with fitScale 0.5: a request for 3.0 clamps to 2.0 and one for 0.2 to 0.5; the
        // factor is relative because postScale multiplies the current scale.
        float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale));
        float factor = target / getScale();
        matrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    /** Centres the image on an axis where it is smaller than the view, else keeps the view covered. */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // An axis no wider than the view is centred; a wider one is shifted only as far as needed
        // to close a gap at the left or right edge.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
