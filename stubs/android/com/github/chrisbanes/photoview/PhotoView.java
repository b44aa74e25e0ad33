// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview.PhotoView): an image view that
// reports taps on it. Zooming is left out; the app only listens for taps. Own code written
// from the app's callers; the library is not served.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PhotoView extends AppCompatImageView {
    private OnPhotoTapListener photoTapListener;
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastX = event.getX();
                lastY = event.getY();
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapped();
            }
        });
    }

    /** Reports where the last touch fell, as fractions of the view's size. */
    private void tapped() {
        if (photoTapListener == null) return;
        photoTapListener.onPhotoTap(this, lastX / Math.max(1, getWidth()), lastY / Math.max(1, getHeight()));
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }
}
