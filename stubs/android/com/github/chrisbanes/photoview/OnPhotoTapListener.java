// Stand-in for PhotoView 2.x's OnPhotoTapListener (com.github.chrisbanes.photoview): told where a
// tap fell on the photo, as fractions of its width and height. Own code written from the app's
// callers; the library is not served.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
