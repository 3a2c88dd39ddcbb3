package com.velmedex.camera2sdk;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * Preview surface that pinch-zooms between 1 and the camera's maximum digital zoom. PreManager
 * crops the photo with the current scale, so the photo matches what the preview shows.
 */
public class ZoomableView extends TextureView {
    private float mMaxScale = 1f;
    private float mCurScale = 1f;
    private final ScaleGestureDetector mScaleDetector;

    public ZoomableView(Context context) {
        this(context, null);
    }

    public ZoomableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(mCurScale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = Math.max(1f, maxScale);
    }

    public float getCurScale() {
        return mCurScale;
    }

    /**
     * Back to the whole picture, e.g. for a camera that has just been switched to.
     */
    public void clear() {
        setScale(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mScaleDetector.onTouchEvent(event);
    }

    private void setScale(float scale) {
        mCurScale = Math.max(1f, Math.min(scale, mMaxScale));
        Matrix matrix = new Matrix();
        matrix.setScale(mCurScale, mCurScale, getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }
}
