package com.braderio.base

import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Loads images into views with Glide.
 */
object ImageLoader {

    fun load(view: ImageView, url: String?) {
        Glide.with(view).load(url).into(view)
    }

    /**
     * With centerCrop the image fills the view and is cut to its shape; without it the view's
     * own scale type applies.
     */
    fun <T : ImageView> load(view: T, url: String?, centerCrop: Boolean) {
        val request = Glide.with(view).load(url)
        (if (centerCrop) request.apply(RequestOptions.centerCropTransform()) else request).into(view)
    }

    fun loadWithPlaceholder(view: ImageView, url: String?, @DrawableRes placeholder: Int) {
        Glide.with(view).load(url)
                .apply(RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view)
    }

    /**
     * A round image, such as a head portrait; the placeholder shows while loading and on failure.
     */
    fun loadRounded(view: ImageView, url: String?, @DrawableRes placeholder: Int) {
        Glide.with(view).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(view)
    }

    /**
     * Rounds the corners by radius pixels.
     */
    fun loadCorners(view: ImageView, url: String?, radius: Int) {
        val request = Glide.with(view).load(url)
        (if (radius > 0) request.apply(RequestOptions.bitmapTransform(RoundedCorners(radius))) else request).into(view)
    }

    fun loadObject(view: ImageView, model: Any?) {
        Glide.with(view).load(model).into(view)
    }

    fun loadResource(view: ImageView, @DrawableRes resId: Int) {
        Glide.with(view).load(resId).into(view)
    }
}

fun ImageView.load(url: String?) = ImageLoader.load(this, url)
