/*
 * Shows one image in a zoomable photo view, loading it from the URL passed to newInstance, and
 * finishes the host activity when the photo is tapped. The URL travels in the fragment's arguments
 * bundle under the IMAGE_URL key.
 */
package com.braderio.rebate.business.detail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.braderio.base.load
import com.braderio.rebate.R
import kotlinx.android.synthetic.main.fragment_photo.*

class PhotoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap closes the whole host activity, not just this fragment.
        photo_fragment_photo.setOnPhotoTapListener(object : OnPhotoTapListener {
            override fun onPhotoTap(view: ImageView?, x: Float, y: Float) {
                activity?.finish()
            }
        })
        // This reads the value that newInstance stores under IMAGE_URL. The !! throws if arguments
        // returns null.
        val url = arguments!!.getString(IMAGE_URL)
        photo_fragment_photo.load(url)
    }

    companion object {

        val IMAGE_URL = "image_url"

        /**
         * The URL goes in the arguments bundle, which the system restores when it recreates the
         * fragment. A plain field would not survive that.
         */
        fun newInstance(image : String) : PhotoFragment {
            val fragment = PhotoFragment()
            val bundle = Bundle()
            bundle.putString(IMAGE_URL, image)
            fragment.arguments = bundle
            return fragment
        }

    }

}
