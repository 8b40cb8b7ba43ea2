/*
 * Pinch gestures scale the picture around the pinch point, clamped between the fitted size and
 * four times it. Returning to the fitted size hands layout back to FIT_CENTER, and the next pinch
 * starts again from the fitted matrix.
 */
package blog.auto.aol.Extension;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch, between the fitted size and four times that. Taps still
 * reach its click listener.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scale == 1f) {
                    // Zooming starts from the fitted picture the layout's scale type drew.
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The factor is clamped so scale stays between 1 and 4: at scale 1 a factor of 6
                // becomes 4, and at scale 4 a factor of 0.1 becomes 0.25, landing back at 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                if (scale <= 1f) {
                    scale = 1f;
                    setScaleType(ScaleType.FIT_CENTER);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The detector only watches the event, which still goes to ImageView so taps reach the
        // click listener.
        return super.onTouchEvent(event);
    }
}
