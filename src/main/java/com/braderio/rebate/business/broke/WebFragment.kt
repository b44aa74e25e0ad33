/*
 * Shows a web page inside a fragment and lets the page's scripts drive native screens. newInstance
 * stores the URL in the arguments, onViewCreated reads it back, and initWebSettings configures the
 * WebView and registers the Js bridge before the page loads. Page scripts call the bridge with
 * JSON strings, and the bridge turns them into calls to lambdas the fragment set. Those lambdas
 * open the share or image screens, post EventBus events or finish the host activity. The
 * WebViewClient passes links that are not http(s) to other apps.
 */
package com.braderio.rebate.business.broke

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseFragment
import com.braderio.rebate.R
import com.braderio.rebate.business.detail.ImageActivity
import com.braderio.rebate.business.detail.ShareActivity
import com.braderio.rebate.business.widget.ShareDialog
import com.braderio.rebate.entity.FakeCheck
import com.braderio.rebate.entity.WebImgEntity
import com.braderio.rebate.util.StringUtils
import com.braderio.rebate.util.UserZone
import kotlinx.android.synthetic.main.fragment_web.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.Serializable

class WebFragment : BaseFragment() {
    /**
     * Holds the address from the "extra_data" argument, or an empty string when the key is absent.
     */
    private lateinit var url: String
    private lateinit var viewModel:BrokeViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(BrokeViewModel::class.java)
        // arguments!! throws if the fragment was created without a Bundle; newInstance always
        // supplies one.
        url = arguments!!.getString("extra_data", "")
        if (isAdded) {
            // The settings must run before loadUrl so the bridge and the WebViewClient exist when
            // the page starts running scripts.
            initWebSettings()
            web_fragment_web.apply {
                loadUrl(StringUtils.wrapperUrl(this@WebFragment.context!!, this@WebFragment.url))
            }
        }
    }

    private fun initWebSettings() {
        web_fragment_web.apply {
            // Clearing the background drawable and setting color 0, which is fully transparent,
            // lets the fragment's own background show through until the page paints.
            setBackgroundResource(0)
            setBackgroundColor(0)
            val settings = settings
            settings.javaScriptEnabled = true
            // Each lambda below captures this fragment, so the bridge can reach startActivity,
            // EventBus and the host activity.
            js = Js(this@WebFragment.context!!, childFragmentManager)
            js.apply {
                setShareListen { goodId, taoPwd, shortUrl ->
                    post {
                        startActivity(Intent(this@WebFragment.context, ShareActivity::class.java)
                                .putExtra("good_detail", goodId)
                                .putExtra("good_tao", taoPwd)
                                .putExtra("good_share_url", shortUrl))
                    }
                }
                setClickPicListen { entity ->
                    post {
                        startActivity(
                                Intent(this@WebFragment.context, ImageActivity::class.java)
                                        .putExtra(ImageActivity.IMAGES, entity.picArr as Serializable)
                                        .putExtra(ImageActivity.INDEX, entity.currentPic)
                        )
                    }
                }
                // Unlike the share and image lambdas, this one is not posted, so the EventBus
                // event is sent from the bridge's thread.
                setCheckListen { index ->
                    EventBus.getDefault().post(FakeCheck(index))
                }
                setCloseListen {
                    // activity!! throws if the page asks to close after the fragment has left its
                    // activity.
                    activity!!.finish()
                }
            }
            // The page reaches the bridge as the global object "ss", for example ss.shareBL(json);
            // only methods annotated with @JavascriptInterface are exposed.
            addJavascriptInterface(js, "ss")
            // 支持缩放，默认为true。是下面那个的前提。
            settings.setSupportZoom(false)
            // 设置内置的缩放控件。若为false，则该WebView不可缩放
            settings.builtInZoomControls = false
            // 隐藏原生的缩放控件
            settings.displayZoomControls = false

            // 设置此属性，可任意比例缩放
            settings.useWideViewPort = true
            // 自适应屏幕
            settings.loadWithOverviewMode = true
            settings.databaseEnabled = true
            settings.domStorageEnabled = true
            settings.allowFileAccess = true //支持文件流
            settings.setAppCacheEnabled(true)//H5的缓存打开
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Pages loaded over https may not load http subresources.
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (!url.startsWith("http")) {
                        var uri = Uri.parse(url)
                        var intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        if (intent.resolveActivity(this@WebFragment.context!!.packageManager) != null) {
                            startActivity(intent)
                        } else {
                            if (url.contains("taobao")) {
                                this@WebFragment.web_fragment_web.loadUrl("https://" + url.substringAfter("//"))
                            }
                        }
                        // Returning true stops the WebView from loading the custom scheme itself,
                        // even when nothing handled it.
                        return true
                    }
                    // http(s) links return false, so the WebView loads them in place.
                    return false
                }
            }
            setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                var uri = Uri.parse(url)
                var intent = Intent(Intent.ACTION_VIEW, uri)
                // Any download is handed to whatever app views that URL; the user agent, content
                // disposition, type and length are not used.
                startActivity(intent)
            }
        }
    }

    /**
     * Assigned in initWebSettings; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var js: Js

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Parses JSON sent by the page and forwards the result to the listener lambdas. The context is
     * used for resources and the user lookup. The fragment manager hosts the share dialog.
     */
    private class Js(private val context: Context, private val fragmentManager: FragmentManager) {
        /**
         * These fields keep the values from the most recent showShare, shareContent or helpUrl
         * call.
         */
        var shareUrl: String = ""
        var shareTitle: String = ""
        var shareDes: String = ""
        var helpUrl: String = ""
        var helpTitle: String = ""
        private lateinit var listen: (url: String, title: String) -> Unit

        fun setHelpListen(listen: (url: String, title: String) -> Unit) {
            this.listen = listen
        }

        private lateinit var shareListen: (goodId: String, tao: String, shareUrl: String) -> Unit

        fun setShareListen(shareListen: (goodId: String, tao: String, shareUrl: String) -> Unit) {
            this.shareListen = shareListen
        }

        private lateinit var clickPicListen: (entity: WebImgEntity) -> Unit

        fun setClickPicListen(clickPicListen: (entity: WebImgEntity) -> Unit) {
            this.clickPicListen = clickPicListen
        }

        private lateinit var checkTabListen: (index: Int) -> Unit

        fun setCheckListen(checkTabListen: (index: Int) -> Unit) {
            this.checkTabListen = checkTabListen
        }

        /**
         * The lambda takes a Unit argument, so closePage invokes it with Unit.
         */
        private lateinit var closeListen: (Unit) -> Unit

        fun setCloseListen(listen: (Unit) -> Unit) {
            closeListen = listen
        }

        /**
         * 分享接口
         * @param json {"shareUrl":"","shareTitle":"","shareDes":""}
         */
        @JavascriptInterface
        fun showShare(json: String) = Handler(Looper.getMainLooper()).post { // the page calls on its own thread
            // Sharing is refused only when all three fields are empty. A page that sends only
            // {"shareTitle":"A"} still gets the dialog, with an empty URL and description.
            try {
                val obj = JSONObject(json)
                shareUrl = obj.optString("shareUrl")
                shareTitle = obj.optString("shareTitle")
                shareDes = obj.optString("shareDes")
                if (TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(shareDes)) {
                    ToastUtils.showResource(R.string.can_not_share)
                } else {
                    // The app launcher icon is always used as the share image.
                    val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
                    ShareDialog.newInstance()
                            .setShareImage(bitmap)
                            .setShareUrl(shareUrl)
                            .setShareTitle(shareTitle)
                            .setShareDes(shareDes)
                            // 点击分享渠道时不做额外处理
                            .setClickListen { share ->
                            }
                            .show(fragmentManager, "")
                }
            } catch (e: Exception) {
                // Malformed JSON reaches this branch and shows the same toast as the all-empty
                // case.
                ToastUtils.showResource(R.string.can_not_share)
            }
        }

        /**
         * 分享接口
         * @param json {"shareUrl":"","shareTitle":"","shareDes":""}
         */
        @JavascriptInterface
        fun shareContent(json: String) {
            // Only stores the share fields; no dialog is shown, and bad JSON is ignored silently.
            try {
                val obj = JSONObject(json)
                shareUrl = obj.optString("shareUrl")
                shareTitle = obj.optString("shareTitle")
                shareDes = obj.optString("shareDes")
            } catch (e: Exception) {
            }
        }

        /**
         * 帮助链接
         * @param json {"helpUrl":"","helpTitle":""}
         */
        @JavascriptInterface
        fun helpUrl(json: String) {
            try {
                val obj = JSONObject(json)
                helpUrl = obj.optString("helpUrl")
                helpTitle = obj.optString("helpTitle")
                // Fields are updated before the listener runs, so they keep the values even if the
                // invoke throws.
                listen.invoke(helpUrl, helpTitle)
            } catch (e: Exception) {
            }
        }

        /**
         * 刷新主页
         * @param json {}
         */
        @JavascriptInterface
        fun freshApphome(json: String) {
            // The JSON argument is ignored; the current user object from UserZone is posted to
            // EventBus subscribers.
            EventBus.getDefault().post(UserZone.instance.getUser(context))
        }

        /**
         * 发起分享商品返利
         * @param json {"goodsId":"","taoPassword":"","shortUrl":""}
         */
        @JavascriptInterface
        fun shareBL(json: String) {
            try {
                val obj = JSONObject(json)
                val goodsId = obj.optString("goodsId")
                val taoPassword = obj.optString("taoPassword")
                // optString returns "" for missing keys, so absent fields reach the share screen
                // as empty strings.
                val shortUrl = obj.optString("shortUrl")
                shareListen.invoke(goodsId, taoPassword, shortUrl)
            } catch (e: Exception) {

            }
        }

        @JavascriptInterface
        fun checkPic(json: String) {
            try {
                val gson = Gson()
                // Gson fills WebImgEntity fields by name, for example picArr and currentPic, which
                // the image screen receives as images and start index.
                val entity = gson.fromJson<WebImgEntity>(json, WebImgEntity::class.java)
                clickPicListen.invoke(entity)
            } catch (e: Exception) {

            }
        }

        @JavascriptInterface
        fun checkTab(json: String) {
            try {
                // The key is "Index" with a capital I. {"Index":2} gives 2, and a missing key
                // gives 0.
                val index = JSONObject(json).optInt("Index", 0)
                checkTabListen.invoke(index)
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun closePage(json: String) {
            // The JSON argument is ignored.
            closeListen.invoke(Unit)
        }
    }

    companion object {
        /**
         * Puts the URL under "extra_data", the key onViewCreated reads back.
         */
        fun newInstance(url: String): WebFragment {
            val fragment = WebFragment()
            val bundle = Bundle()
            bundle.putString("extra_data", url)
            fragment.arguments = bundle
            return fragment
        }
    }

}
