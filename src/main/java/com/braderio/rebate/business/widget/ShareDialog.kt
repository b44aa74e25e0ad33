/*
 * Shows a full-screen share panel and sends the content set through its chained setters to QQ,
 * WeChat Moments, WeChat or Weibo through the UMeng ShareAction API. A platform click first calls
 * isPrepared. It checks that the platform app is installed and that there is content to share, and
 * it builds the uImg and uWeb objects from the stored fields. The click then picks a pure-text,
 * web-link or image share, notifies the optional listener, and closes the dialog. Share outcomes
 * arrive through the UMShareListener callbacks as toasts. The setters must run before the user
 * taps a platform, because isPrepared reads the fields at click time.
 */
package com.braderio.rebate.business.widget

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.braderio.base.ToastUtils
import com.braderio.rebate.R
import com.braderio.util.DeviceUtils
import kotlinx.android.synthetic.main.view_share.*

/**
 * 分享框
 */
class ShareDialog : DialogFragment(), UMShareListener {

    // Bitmap image source. It takes priority over imgUrl and imgScr when isPrepared builds uImg.
    private var img: Bitmap? = null

    // Image URL. isPrepared counts it as set only when TextUtils.isEmpty is false.
    private var imgUrl: String = ""

    // Image passed to UMImage as an Int. isPrepared treats 0 as unset.
    private var imgScr: Int = 0

    // Text sent with web-link and image shares. Pure-text shares send title instead.
    private var text: String? = null

    // Title serves two roles: it is the whole message in pure-text mode, and otherwise it becomes
    // the UMWeb title.
    private var title: String? = null
    private var url: String? = null
    private var description: String? = null

    // When true and title is non-empty, isPrepared skips the image checks and each platform shares
    // only the title.
    private var isPureText = false

    // isPrepared reassigns uImg on every successful non-pure-text check. uWeb is assigned only
    // when url is non-empty, and nothing sets it back to null.
    private var uImg: UMImage? = null
    private var uWeb: UMWeb? = null

    companion object {
        fun newInstance(): ShareDialog {
            return ShareDialog()
        }
    }

    // No feedback when a share starts. Only cancel, success and error show toasts.
    override fun onStart(platform: SHARE_MEDIA?) {

    }

    override fun onCancel(platform: SHARE_MEDIA?) {
        ToastUtils.showResource(R.string.label_share_cancel)
    }

    override fun onResult(platform: SHARE_MEDIA?) {
        ToastUtils.showResource(R.string.label_share_success)
    }

    override fun onError(platform: SHARE_MEDIA?, error: Throwable?) {
        ToastUtils.showResource(R.string.label_share_failed)
    }


    // attachToRoot is false because DialogFragment adds the returned view to the dialog itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are wired here because the synthetic view properties resolve against the
        // fragment's view, which exists only after onCreateView returns.
        initListen()
    }

    // No title, a transparent background and MATCH_PARENT for both sizes let view_share fill
    // the screen, so tv_bg_view_share covers the area outside the buttons.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val container = RelativeLayout(activity)
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(container)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    // Both the backdrop and the cancel button just dismiss. Each platform button runs the same
    // sequence: isPrepared, then a share chosen by pure text first, then uWeb, then uImg, then the
    // listener, then dismiss.
    private fun initListen() {
        //空白
        tv_bg_view_share.setOnClickListener { dismiss() }
        //取消
        tv_cancel_view_share.setOnClickListener { dismiss() }
        //qq
        tv_qq_view_share.setOnClickListener {
            // If isPrepared fails it has already shown a toast, so the click only dismisses.
            if (isPrepared(SHARE_MEDIA.QQ)) {
                if (isPureText && !title.isNullOrEmpty()) {
                    // For QQ, pure text goes through an explicit Intent in shareToQQ rather than
                    // ShareAction, so the result callbacks below never fire for it.
                    shareToQQ(title!!)
                }else if (uWeb != null) {
                    // A non-null uWeb wins over the image share, even though uImg was also built
                    // in the same isPrepared call.
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .withText(text)
                            .withMedia(uWeb)
                            .setCallback(this)
                            .share()
                } else {
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.QQ)
                            .withText(text)
                            .withMedia(uImg)
                            .setCallback(this)
                            .share()
                }
                // The listener fires right after the share is launched, not when the share result
                // arrives. It does not fire if isPrepared returned false.
                listen?.invoke(SHARE_MEDIA.QQ)

            }
            // The dialog closes whether or not anything was shared.
            dismiss()
        }

        //微信朋友圈
        tv_wechat_friend_view_share.setOnClickListener {
            // Moments follows the same three-way choice as QQ, but sends pure text through
            // ShareAction.withText(title).
            if (isPrepared(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                if (isPureText && !title.isNullOrEmpty()) {
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText(title)
                            .setCallback(this)
                            .share()
                } else if (uWeb != null) {
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText(text)
                            .withMedia(uWeb)
                            .setCallback(this)
                            .share()
                } else {
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText(text)
                            .withMedia(uImg)
                            .setCallback(this)
                            .share()
                }
                listen?.invoke(SHARE_MEDIA.WEIXIN_CIRCLE)

            }
            dismiss()
        }

        //微信
        tv_wechat_view_share.setOnClickListener {
            // WeChat follows the same sequence as Moments and differs only in the platform
            // constant.
            if (isPrepared(SHARE_MEDIA.WEIXIN)) {
                if (isPureText && !title.isNullOrEmpty()) {
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withText(title)
                            .setCallback(this)
                            .share()
                } else if (uWeb != null) {
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withText(text)
                            .withMedia(uWeb)
                            .setCallback(this)
                            .share()
                } else {
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withText(text)
                            .withMedia(uImg)
                            .setCallback(this)
                            .share()
                }
                listen?.invoke(SHARE_MEDIA.WEIXIN)
            }
            dismiss()
        }

        //新浪
        tv_weibo_view_share.setOnClickListener {
            // Weibo follows the same sequence and checks for the Weibo package in isPrepared.
            if (isPrepared(SHARE_MEDIA.SINA)) {
                if (isPureText && !title.isNullOrEmpty()) {
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .withText(title)
                            .setCallback(this)
                            .share()
                }else if (uWeb != null) {
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .withText(text)
                            .withMedia(uWeb)
                            .setCallback(this)
                            .share()
                } else {
                    ShareAction(activity)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .withText(text)
                            .withMedia(uImg)
                            .setCallback(this)
                            .share()
                }
                listen?.invoke(SHARE_MEDIA.SINA)
            }
            dismiss()
        }


    }


    // Sends title as plain text to a named QQ activity. If starting it throws, the exception is
    // swallowed and no toast appears.
    fun shareToQQ(text: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.type = "text/plain"
        intent.setPackage("com.tencent.mobileqq")
        intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
        try {
            startActivity(intent)
        } catch (e: Exception) {
        }

    }

    // Optional callback set by setClickListen. It receives the platform whose share was launched.
    private var listen: ((SHARE_MEDIA) -> Unit)? = null

    // Returns false with a platform-specific toast when the target app's package is not found.
    // WEIXIN and WEIXIN_CIRCLE both check the WeChat package.
    private fun isPrepared(share_media: SHARE_MEDIA): Boolean {
        if (share_media == SHARE_MEDIA.QQ) {
            val packageInfo = DeviceUtils.getPackageInfo(context, "com.tencent.mobileqq")
            if (packageInfo == null) {
                ToastUtils.showResource(R.string.please_install_qq)
                return false
            }
        }
        if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            val packageInfo = DeviceUtils.getPackageInfo(context, "com.tencent.mm")
            if (packageInfo == null) {
                ToastUtils.showResource(R.string.tip_please_install_wechat)
                return false
            }
        }
        if (share_media == SHARE_MEDIA.WEIXIN) {
            val packageInfo = DeviceUtils.getPackageInfo(context, "com.tencent.mm")
            if (packageInfo == null) {
                ToastUtils.showResource(R.string.tip_please_install_wechat)
                return false
            }
        }
        if (share_media == SHARE_MEDIA.SINA) {
            val packageInfo = DeviceUtils.getPackageInfo(context, "com.sina.weibo")
            if (packageInfo == null) {
                ToastUtils.showResource(R.string.tip_please_install_sina)
                return false
            }
        }
        // Pure-text mode returns here, before uImg and uWeb are rebuilt. The pure-text branches do
        // not read those objects.
        if (isPureText && title?.isNotEmpty() == true) {
            return true
        }
        // A url alone is not enough, because the web share also needs an image for its thumbnail.
        // All three image sources unset gives a "not ready" toast and false.
        if (img == null && TextUtils.isEmpty(imgUrl) && imgScr == 0) {
            ToastUtils.showResource(R.string.label_un_ready)
            return false
        }
        // A bitmap wins over imgUrl, and imgUrl over the resource image, when more than one is set.
        uImg = if (img == null) {
            // Example: img null, imgUrl set and imgScr nonzero gives UMImage(activity, imgUrl).
            // img null and imgUrl empty reaches UMImage(activity, imgScr), and the check above
            // guarantees imgScr is nonzero in that case.
            if (TextUtils.isEmpty(imgUrl) && imgScr != 0) UMImage(activity, imgScr) else UMImage(activity, imgUrl)
        } else {
            UMImage(activity, img)
        }
        // The image is always marked for PNG compression, whichever source it came from.
        uImg?.compressFormat = Bitmap.CompressFormat.PNG
        // The link share reuses uImg as its thumbnail, along with title and description.
        if (!url.isNullOrEmpty()) {
            uWeb = UMWeb(url)
            uWeb?.title = title
            uWeb?.description = description
            uWeb?.setThumb(uImg)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also passed to UMShareAPI after the default handling.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data)
    }


    override fun onDestroy() {
        super.onDestroy()
        // AlibcTradeSDK is torn down whenever this dialog is destroyed.
        AlibcTradeSDK.destory()
    }

    // The three setShareImage overloads can all be called. isPrepared then uses the bitmap first,
    // the URL second and the Int last.
    fun setShareImage(img: Bitmap): ShareDialog {
        this.img = img
        return this
    }

    fun setShareImage(imgUrl: String): ShareDialog {
        this.imgUrl = imgUrl
        return this
    }

    fun setShareImage(imgScr: Int): ShareDialog {
        this.imgScr = imgScr
        return this
    }

    fun setShareText(text: String): ShareDialog {
        this.text = text
        return this
    }

    // The parameter is named text but is stored as title, which is used for pure-text shares and
    // the link title.
    fun setShareTitle(text: String): ShareDialog {
        this.title = text
        return this
    }

    fun setShareUrl(url: String): ShareDialog {
        this.url = url
        return this
    }

    fun setShareDes(text: String): ShareDialog {
        this.description = text
        return this
    }

    // Replaces any previously set listener. Only one listener is kept.
    fun setClickListen(listen: (SHARE_MEDIA) -> Unit): ShareDialog {
        this.listen = listen
        return this
    }
    // Has effect only if setShareTitle also supplies a non-empty title. Otherwise the normal image
    // checks apply.
    fun isPureText(isPureText: Boolean): ShareDialog {
        this.isPureText = isPureText
        return this
    }

}
