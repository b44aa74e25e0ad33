/*
 * Shows the user's invite image and lets them copy an invite message or open a poster share
 * dialog. onCreate starts two independent MeViewModel requests behind one loading indicator. One
 * request supplies the landing page used in the copied text, and the other supplies the image URL
 * that Glide draws into the page. Each request dismisses the indicator on both success and
 * failure, so the first reply to arrive ends it.
 */
package com.braderio.rebate.business.me

import android.arch.lifecycle.ViewModelProviders
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.umeng.analytics.MobclickAgent
import com.braderio.base.ToastUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.util.ClipboardHelper
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.ShareDialog
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import kotlinx.android.synthetic.main.activity_share_code.*

class ShareCodeActivity : TitleBarActivity() {
    private lateinit var meViewModel: MeViewModel
    // Placeholder text that the copied invite message contains if the invite-code request has
    // failed or has not yet replied.
    private var landingPage: String = "暂无"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_code)
        meViewModel = ViewModelProviders.of(this).get(MeViewModel::class.java)
        setTitle(R.string.title_share_invite_code)
        showDefaultLoading()
        subscribeObservable(meViewModel.getInviteCodeImg().autoDispose(this), {
            landingPage = it.data.landingPage
            dismissLoading()
        }, {
            ToastUtils.showResource(R.string.net_error)
            dismissLoading()
        })
        subscribeObservable(meViewModel.inviteWelfareImg().autoDispose(this), {
            Glide.with(this).load(it.data.imgUrl).into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // The image view receives the bitmap taken out of the loaded drawable, not the
                    // drawable itself.
                    iv_img_activity_share_code.setImageBitmap((resource as BitmapDrawable).bitmap)
                }
            })
            dismissLoading()
        }, {
            ToastUtils.showResource(R.string.net_error)
            dismissLoading()
        })
        btn_poster_activity_share_code.setOnClickListener {
            // When bannerImg is empty, the dialog is given an empty string as its share image.
            ShareDialog.newInstance().setShareImage(meViewModel.bannerImg.firstOrNull() ?: "").show(supportFragmentManager, "")
            MobclickAgent.onEvent(this, "108", getString(R.string.umeng_share_post))
        }
        btn_code_activity_share_code.setOnClickListener {
            val shareContent = String.format(getString(R.string.label_share_my_code), landingPage, UserZone.getUser(this)?.inviteCode)
            ClipboardHelper.copy(this, shareContent)
            ToastUtils.showResource(R.string.copy_success)
            MobclickAgent.onEvent(this, "108", getString(R.string.umeng_copy_code))
        }
        iv_img_activity_share_code.setOnClickListener {
            // Tapping the image copies only the invite code, without the landing page.
            ClipboardHelper.copy(this, UserZone.getUser(this)?.inviteCode)
            ToastUtils.showResource(R.string.copy_success)
        }
    }
}
