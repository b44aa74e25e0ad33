/*
 * Runs the account settings screen. It fills each row from the locally cached user and turns each
 * row's click into another screen, a dialog, or a third-party login or authorization flow. Flows
 * that change the account (sex, WeChat, Taobao, avatar) call a view model. On success they write
 * the change into the cached user through UserZone and call refreshUserInfo to redraw the rows.
 * Changing the avatar is a chain of activity results: the gallery or camera result goes to
 * cropPhoto, and the crop result is scaled, Base64-encoded, uploaded and saved as the head image.
 * outputUri and cameraImageUri carry file locations between those steps.
 */
package com.braderio.rebate.business.settings

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.SpannableString
import android.text.TextUtils
import com.ali.auth.third.login.callback.LogoutCallback
import com.ali.auth.third.ui.context.CallbackContext
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.braderio.base.ImageLoader
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.account.AccountViewModel
import com.braderio.rebate.business.account.LoginActivity
import com.braderio.rebate.business.widget.ChangeHeadDialog
import com.braderio.rebate.business.widget.CommonDialog
import com.braderio.rebate.business.widget.PromptDialog
import com.braderio.rebate.business.widget.SexDialog
import com.braderio.rebate.entity.FakeFresh
import com.braderio.rebate.util.UserZone
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import com.braderio.util.DeviceUtils
import com.braderio.util.BitmapUtils
import com.braderio.util.FileUtils
import com.braderio.util.ImageUtils
import com.braderio.util.PhoneUtils
import kotlinx.android.synthetic.main.activity_setting.*
import java.io.File
import java.io.IOException

class SettingActivity : BaseActivity() {

    /**
     * Request codes for startActivityForResult, so they must stay distinct. onActivityResult
     * branches on REQUEST_IMAGE, PICTURE_CUT and TAKE_PHOTO. BIND_ALI has no branch there; the
     * Alipay row shows its new value through the refresh in onResume.
     */
    private val BIND_ALI = 1002
    private val TAKE_PHOTO = 10036
    private val REQUEST_IMAGE = 112
    private val PICTURE_CUT = 113

    /**
     * Set by cropPhoto just before the crop screen starts, and read when the PICTURE_CUT result
     * arrives. It stays null until a crop has been started.
     */
    private var outputUri: Uri? = null
    /**
     * Set by openCamera before the capture starts, and handed to cropPhoto when the TAKE_PHOTO
     * result arrives.
     */
    private var cameraImageUri: Uri? = null
    private val fileUtils = FileUtils()
    /**
     * Assigned in onCreate before initListen runs, so every click handler can use these view
     * models.
     */
    private lateinit var accountViewModel: AccountViewModel
    private lateinit var settingViewModel: SettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Both view models come from this activity's ViewModelProviders scope, so they survive
        // configuration changes along with it.
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        settingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        initListen()
        showCacheSize()
        // Reports an analytics event with a localized label each time the screen is created.
        MobclickAgent.onEvent(this,"109",getString(R.string.umeng_settings))
    }

    private fun initListen() {
        // Only the left title-bar button is handled; every other title-bar action is ignored.
        title_activity_setting.setListener { _, action, _ ->
            // 点击返回按钮
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            }
        }
        rl_ali_activity_setting.setOnClickListener {
            startActivityForResult(Intent(this, BindAliActivity::class.java), BIND_ALI)
        }
        rl_mobile_activity_setting.setOnClickListener {
            startActivity(Intent(this, VerifyPhoneActivity::class.java))
        }
        // An invite code can be entered only once. If the cached user already has a referees
        // value, a toast is shown and the screen is not opened. A null user counts as empty here.
        rl_code_activity_setting.setOnClickListener {
            val user = UserZone.getUser(this)
            if (!TextUtils.isEmpty(user?.referees)) {
                ToastUtils.showResource(R.string.label_invite_modify_error)
                return@setOnClickListener
            }
            startActivity(Intent(this, InviteCodeActivity::class.java).putExtra("invite_code", ""))
        }
        rl_clean_activity_setting.setOnClickListener {
            // Posting runs the clearing after the current frame, but still on the main thread. The
            // size label is then recomputed from the emptied cacheDir.
            rl_clean_activity_setting.post {
                fileUtils.clearCache(cacheDir)
                ToastUtils.showResource(R.string.label_clean_success)
                showCacheSize()
            }
        }
        rl_msg_activity_setting.setOnClickListener {
            startActivity(Intent(this, NoticeActivity::class.java))
        }
        // The head image and the tip text under it both open the same picker.
        iv_head_activity_setting.setOnClickListener {
            showHeadPicker()
        }
        tv_tip_activity_setting.setOnClickListener {
            showHeadPicker()
        }
        rl_pre_activity_setting.setOnClickListener {
            showSexDialog()
        }
        rl_name_activity_setting.setOnClickListener {
            startActivity(Intent(this, ChangeNameActivity::class.java))
        }

        rl_wechat_activity_setting.setOnClickListener {
            loginOrUnbindWechat()
        }

        btn_out_activity_setting.setOnClickListener {
            loginOut()
        }
        rl_tao_activity_setting.setOnClickListener {
            loginOrUnbindTaoBao()
        }
    }

    /**
     * Asks for confirmation, then calls logout. Only a response code of 1 clears the cached user,
     * opens LoginActivity, posts a FakeFresh event on the default EventBus and closes this screen.
     * Any other code, or a stream error, leaves the user logged in and shows a failure toast.
     */
    private fun loginOut() {
        CommonDialog.Builder(this)
                .setCancel(R.string.label_cancel)
                .setConfirm(R.string.label_confirm)
                .setContent(R.string.label_login_out_tip)
                .setConfirmListen {
                    autoDispose(accountViewModel.logout(), this).subscribe({
                        if (it.code == 1) {
                            UserZone.deleteUser(this)
                            startActivity(Intent(this, LoginActivity::class.java))
                            org.greenrobot.eventbus.EventBus.getDefault().post(FakeFresh())
                            finish()
                        } else {
                            ToastUtils.showResource(R.string.login_out_failed)
                        }
                    }, {
                        println(it.message)
                        ToastUtils.showResource(R.string.login_out_failed)
                    })
                    return@setConfirmListen false
                }
                .create()
                .show()
    }

    /**
     * Whether the row binds or unbinds depends only on the cached openId. An empty openId, or no
     * cached user at all, starts binding; otherwise a confirmation dialog leads to unbinding.
     */
    private fun loginOrUnbindWechat() {
        val user = UserZone.getUser(this)
        if (TextUtils.isEmpty(user?.openId)) {
            bindWechat()
        } else {
            CommonDialog.Builder(this).setTitle(R.string.unbind_wechat)
                    .setCancel(R.string.waite)
                    .setConfirm(R.string.unbind_wechat_confirm)
                    .setContent(R.string.label_confirm_unbind_wechat)
                    .setConfirmListen {
                        unbindWechat()

                        false
                    }.create()
                    .show()
        }
    }

    /**
     * Unbinding happens in two steps. First the share SDK deletes the WeChat authorization. Only
     * when that completes is the server told, through updateInfo(2, ""). An SDK error shows a
     * failure toast; a cancel does nothing. If the server answers with a code other than 1, the
     * local openId is kept and the server's message is shown.
     */
    private fun unbindWechat() {
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onComplete(shareMedia: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {

                autoDispose(settingViewModel.updateInfo(2, ""), this@SettingActivity).subscribeObservable {
                    if (it.code == 1) {
                        ToastUtils.showResource(R.string.label_un_bind_success)
                        val user = UserZone.getUser(this@SettingActivity)
                        // Clearing openId locally makes refreshUserInfo show the row as unbound,
                        // and makes the next click go to bindWechat.
                        user?.openId = ""
                        UserZone.saveUser(this@SettingActivity, user!!)
                        refreshUserInfo()
                    } else {
                        ToastUtils.show(it.msg)
                    }
                }
            }

            override fun onCancel(shareMedia: SHARE_MEDIA?, action: Int) {

            }

            override fun onError(shareMedia: SHARE_MEDIA?, action: Int, throwable: Throwable?) {
                ToastUtils.showResource(R.string.label_un_bind_failed)
            }

            override fun onStart(shareMedia: SHARE_MEDIA?) {

            }

        })
    }

    /**
     * The chosen sex is saved into the cached user before the server call, so the local value
     * changes even if the update fails. The EventBus post of the user and the redraw run only
     * inside the updateInfo(1, …) subscriber.
     */
    private fun showSexDialog() {
        val user = UserZone.getUser(this)
        SexDialog.newInstance().setListen {
            user?.sex = it

            UserZone.saveUser(this, user!!)
            autoDispose(settingViewModel.updateInfo(1, it.toString()), this).subscribeObservable {
                org.greenrobot.eventbus.EventBus.getDefault().post(user)
                refreshUserInfo()
            }
        }.show(supportFragmentManager, "")
    }

    /**
     * With an empty tbopenId, a prompt is shown, and login starts only when its listener reports
     * false. With a tbopenId present, confirmation leads to logoutTaoBao.
     */
    private fun loginOrUnbindTaoBao() {
        val user = UserZone.getUser(this)
        if (TextUtils.isEmpty(user?.tbopenId)) {

            PromptDialog.newInstance()
                    .setMessage(SpannableString(getString(R.string.label_get_tao_per)))
                    .setGravity(0)
                    .setListen {
                        if (!it) {
                            loginWithTaobao()
                        }
                    }.show(supportFragmentManager, "")

        } else {
            CommonDialog.Builder(this).setTitle(R.string.label_tips)
                    .setCancel(R.string.label_cancel)
                    .setConfirm(R.string.label_confirm)
                    .setContent(R.string.label_confirm_unbind_tao)
                    .setConfirmListen {
                        logoutTaoBao()
                        false
                    }.create()
                    .show()
        }
    }

    /**
     * After the Baichuan login succeeds, the session's nick, openId, userid and access token are
     * sent to bindTaobao. On code 1, the session openId is stored as tbopenId so the row redraws
     * as bound. Other codes show the server message, and stream errors show a network-error toast.
     */
    private fun loginWithTaobao() {
        val loginService = AlibcLogin.getInstance()
        loginService.showLogin(this, object : AlibcLoginCallback {
            override fun onSuccess() {
                autoDispose(settingViewModel.bindTaobao(AlibcLogin.getInstance().session.nick
                        , AlibcLogin.getInstance().session.openId
                        , AlibcLogin.getInstance().session.userid
                        , AlibcLogin.getInstance().session.topAccessToken), this@SettingActivity).subscribeObservable({
                    if (it.code == 1) {

                        val user = UserZone.getUser(this@SettingActivity)!!
                        user.tbopenId = AlibcLogin.getInstance().session.openId
                        UserZone.saveUser(this@SettingActivity, user)
                        refreshUserInfo()

                        ToastUtils.showResource(R.string.label_bind_success)
                    } else {
                        ToastUtils.show(it.msg)
                    }
                }, {
                    ToastUtils.showResource(R.string.net_error)
                })
            }

            override fun onFailure(code: Int, msg: String?) {
                ToastUtils.showResource(R.string.label_bind_failed)
            }
        })
    }

    /**
     * Mirrors the bind flow. The SDK logout runs first, and only its success triggers
     * updateInfo(4, ""). A code of 1 then clears tbopenId locally.
     */
    private fun logoutTaoBao() {
        AlibcLogin.getInstance().logout(this, object : LogoutCallback {
            override fun onSuccess() {
                autoDispose(settingViewModel.updateInfo(4, ""), this@SettingActivity).subscribeObservable {
                    if (it.code == 1) {

                        ToastUtils.showResource(R.string.label_un_bind_success)

                        val user = UserZone.getUser(this@SettingActivity)!!
                        user.tbopenId = ""
                        UserZone.saveUser(this@SettingActivity, user)
                        refreshUserInfo()
                    } else {
                        ToastUtils.show(it.msg)
                    }
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                ToastUtils.showResource(R.string.label_un_bind_failed)
            }

        })
    }

    /**
     * The dialog reports which option was picked. The gallery maps to type 1 and the camera to
     * type 2 for choosePhoto; any other id is ignored.
     */
    private fun showHeadPicker() {

        ChangeHeadDialog.newInstance().setListen {
            if (it == ChangeHeadDialog.galleryId) {
                choosePhoto(1)
            } else if (it == ChangeHeadDialog.cameraId) {
                choosePhoto(2)
            }
        }.show(supportFragmentManager, "")
    }

    /**
     * getCacheSize's string is shown as it is. Posting defers the computation until the view's
     * message queue runs it.
     */
    private fun showCacheSize() {
        tv_clean_activity_setting.post {
            tv_clean_activity_setting.text = fileUtils.getCacheSize(cacheDir.path)
        }
    }

    /**
     * Both paths request all three permissions. RxPermissions emits a single boolean that is true
     * only when every permission was granted, so denying any one of them shows the denied toast.
     */
    private fun choosePhoto(type: Int) {

        com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe {
            if (it) {
                if (type == 1) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_PICK
                    intent.type = "image/*"
                    startActivityForResult(intent, REQUEST_IMAGE)
                } else {
                    openCamera()
                }
            } else {
                ToastUtils.showResource(R.string.permission_denied)
            }
        }
    }

    /**
     * Every result is handed first to the Alibaba auth CallbackContext, including codes this
     * screen doesn't own. The early returns below come after this call, so they can't skip it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        CallbackContext.onActivityResult(this, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick gives null data and nothing happens. cropPhoto also returns when the
        // picked URI is null.
        if (requestCode == REQUEST_IMAGE) {
            if (data != null) {
                cropPhoto(data.data)
            }
        } else if (requestCode == PICTURE_CUT) {
            // A cancelled crop uploads nothing.
            if (resultCode == Activity.RESULT_CANCELED) return
            // The try block covers only the synchronous steps: loading the indicator, reading,
            // scaling and encoding the bitmap. Failures in the later network calls go to the error
            // lambdas instead.
            try {
                showLoading(getString(R.string.uploading))
                BitmapFactory.Options().inScreenDensity

                // The crop was started with return-data false and EXTRA_OUTPUT, so the result is
                // read from the file behind outputUri rather than from the returned intent.
                val bitmap = ImageUtils.getBitmapFromUri(this, outputUri)
                val scale = BitmapUtils.scaleBitmap(bitmap, 150.0, 150.0)

                val url = ImageUtils.encodeBase64(scale)

                // The upload returns the stored image location in response.data. That same value
                // is sent to updateHeadImg, loaded into the head view and saved as headImg. The
                // loading indicator is hidden once the upload succeeds, so the second call runs
                // without it.
                autoDispose(settingViewModel.uploadHead(url), this).subscribeObservable({ response ->
                    hideLoading()
                    autoDispose(settingViewModel.updateHeadImg(response.data), this).subscribeObservable({
                        ImageLoader.loadRounded(iv_head_activity_setting, response.data, R.drawable.ic_head)

                        val user = UserZone.getUser(this@SettingActivity)
                        user?.headImg = response.data
                        UserZone.saveUser(this, user!!)

                        ToastUtils.showResource(R.string.modify_success)
                    }, {
                        hideLoading()
                        ToastUtils.showResource(R.string.modify_failed)
                    })

                }, {
                    hideLoading()
                    ToastUtils.showResource(R.string.modify_failed)
                })

            } catch (e: Exception) {
                println("获取异常")
                hideLoading()
                ToastUtils.showResource(R.string.modify_failed)
            }
        } else if (requestCode == TAKE_PHOTO) {
            // A cancelled capture leaves nothing to crop.
            if (resultCode == Activity.RESULT_CANCELED) return
            // cameraImageUri points at the file the camera was told to write, because the capture
            // result's intent data is not used.
            cropPhoto(cameraImageUri)
        }

    }

    /**
     * Each crop deletes and recreates crop_head.jpg in externalCacheDir. An IOException there is
     * only printed, and the crop is still launched. The output is given as a file URI, while the
     * input may be a content URI from the gallery or the FileProvider.
     */
    private fun cropPhoto(uri: Uri?) {

        if (uri == null) {
            return
        }
        val output = File(externalCacheDir, "crop_head.jpg")
        try {
            if (output.exists()) {
                output.delete()
            }
            output.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        outputUri = Uri.fromFile(output)

        // This implicit crop action works only if some installed app handles it.
        val cropIntent = Intent("com.android.camera.action.CROP")// 调用剪切功能
        // From Android 7.0 the camera input is a FileProvider content URI, so the cropping app
        // needs a read grant to open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//适配android7.0
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        cropIntent.setDataAndType(uri, "image/*")
        cropIntent.putExtra("aspectX", 1)// 设置宽高比例
        cropIntent.putExtra("aspectY", 1)
        cropIntent.putExtra("crop", "true");//可裁剪
        cropIntent.putExtra("scale", true);//支持缩放
        // With return-data false, the cropped image is written to EXTRA_OUTPUT instead of coming
        // back inside the result intent.
        cropIntent.putExtra("return-data", false)//裁剪后是否返回图片
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", true);
        startActivityForResult(cropIntent, PICTURE_CUT)
    }

    /**
     * Recreates output_image.jpg before each capture. Below Android 7.0 a plain file URI is handed
     * to the camera. From 7.0 onward, passing a file URI to another app throws, so a FileProvider
     * URI is used instead; its authority must match the provider declared in the manifest.
     */
    private fun openCamera() {
        val output = File(externalCacheDir, "output_image.jpg")
        try {
            if (output.exists()) {
                output.delete()
            }
            output.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cameraImageUri = Uri.fromFile(output)
        } else {
            cameraImageUri = FileProvider.getUriForFile(this, packageName + ".fileprovider", output)
        }

        // 启动相机程序
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera writes the full image to this URI, which is why the TAKE_PHOTO branch crops
        // cameraImageUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        startActivityForResult(intent, TAKE_PHOTO)
    }

    /**
     * Checks that WeChat is installed by looking up its package info. If that is null, a toast is
     * shown and no authorization starts. On completion, the "openid" entry of the returned map is
     * sent with an empty first argument to updateWechatBinDing and, on code 1, stored in the
     * cached user. Errors and cancels both show the bind-failed toast.
     */
    private fun bindWechat() {
        if (DeviceUtils.getPackageInfo(this, "com.tencent.mm") == null) {
            ToastUtils.showResource(R.string.tip_please_install_wechat)
            return
        }
        UMShareAPI.get(this@SettingActivity).doOauthVerify(this@SettingActivity, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onStart(shareMedia: SHARE_MEDIA) {

            }

            override fun onError(shareMedia: SHARE_MEDIA, action: Int, throwable: Throwable) {
                ToastUtils.showResource(R.string.label_bind_failed)
            }

            override fun onComplete(shareMedia: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
                autoDispose(accountViewModel.updateWechatBinDing("", data["openid"]), this@SettingActivity).subscribe({
                    if (it.code == 1) {
                        val user = UserZone.getUser(this@SettingActivity)!!
                        user.openId = data["openid"]!!
                        UserZone.saveUser(this@SettingActivity, user)

                        refreshUserInfo()

                        ToastUtils.showResource(R.string.label_bind_success)
                    } else {
                        ToastUtils.show(it.msg)
                    }
                }, {
                    ToastUtils.showResource(R.string.label_bind_failed)
                })
            }

            override fun onCancel(shareMedia: SHARE_MEDIA, action: Int) {
                ToastUtils.showResource(R.string.label_bind_failed)
            }

        })
    }

    /**
     * Re-reads the cached user each time the screen comes back to the foreground, so values saved
     * by screens opened from here show up.
     */
    override fun onResume() {
        super.onResume()
        refreshUserInfo()
    }

    /**
     * Redraws every row from UserZone.getUser. Each binding row follows one pattern: an empty or
     * null value shows a placeholder and disables the text view; a present value enables it. A
     * null user goes through every row's empty branch except sex.
     */
    private fun refreshUserInfo() {
        //设置用户头像
        val user = UserZone.getUser(this)

        ImageLoader.loadRounded(iv_head_activity_setting, user?.headImg, R.drawable.ic_head_modify)
        tv_name_activity_setting.text = user?.nick

        // Sex rows trace as follows: sex 0 shows the not-set label, disabled; sex 1 shows 男. Any
        // other value, or a null user, falls through to 女 with the view enabled.
        if (user != null && user.sex == 0) {
            tv_pre_activity_setting.text = getString(R.string.label_un_setting)
            tv_pre_activity_setting.isEnabled = false
        } else {
            tv_pre_activity_setting.isEnabled = true
            tv_pre_activity_setting.text = if (user != null && user.sex == 1) "男" else "女"
        }

        if (TextUtils.isEmpty(user?.alipay)) {
            tv_ali_activity_setting.text = getString(R.string.label_un_bind)
            tv_ali_activity_setting.isEnabled = false
        } else {
            tv_ali_activity_setting.isEnabled = true
            tv_ali_activity_setting.text = user?.alipay
        }

        if (TextUtils.isEmpty(user?.openId)) {
            tv_wechat_activity_setting.text = getString(R.string.label_un_bind)
            tv_wechat_activity_setting.isEnabled = false
        } else {
            tv_wechat_activity_setting.isEnabled = true
            tv_wechat_activity_setting.text = getString(R.string.label_bind)
        }

        if (TextUtils.isEmpty(user?.referees)) {
            tv_code_activity_setting.text = getString(R.string.label_un_input)
            tv_code_activity_setting.isEnabled = false
        } else {
            tv_code_activity_setting.isEnabled = true
            tv_code_activity_setting.text = getString(R.string.label_input)
        }

        // The phone is passed to maskPhone even when the user or phone is null.
        tv_mobile_activity_setting.text = PhoneUtils.maskPhone(user?.phone)

        if (TextUtils.isEmpty(user?.tbopenId)) {
            tv_tao_activity_setting.text = getString(R.string.label_login_tao)
            tv_tao_activity_setting.isEnabled = false
        } else {
            tv_tao_activity_setting.isEnabled = true
            tv_tao_activity_setting.text = getString(R.string.label_un_login_tao)
        }
    }
}
