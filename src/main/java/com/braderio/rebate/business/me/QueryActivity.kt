/*
 * Lets the user submit an order number and shows where to find one. The tip text opens
 * CommonWebActivity with a title and page address passed as extras. The commit button checks the
 * input and sends it through MeViewModel.pickupAlimamaOrder, then shows a notice dialog when the
 * call succeeds.
 */
package com.braderio.rebate.business.me

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.braderio.base.ToastUtils
import com.braderio.base.components.TitleBarActivity
import com.braderio.base.network.Response
import com.braderio.rebate.R
import com.braderio.rebate.business.detail.CommonWebActivity
import com.braderio.rebate.business.widget.CommonDialog
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeProxy
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_query.*

class QueryActivity : TitleBarActivity() {
    private lateinit var meViewModel: MeViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_query)
        setTitle(R.string.title_check_order)
        meViewModel = ViewModelProviders.of(this).get(MeViewModel::class.java)
        tv_tip_activity_query.setOnClickListener {
            startActivity(
                    Intent(this, CommonWebActivity::class.java)
                            .putExtra("title_txt", getString(R.string.title_check_order))
                            .putExtra("web_url", "https://www.orders.example/copyOrderNum")
            )
        }
        btn_commit_activity_query.setOnClickListener {
            var order = et_num_activity_query.text.toString()
            // Accepts only input of 18 or more characters; anything shorter, including empty
            // input, shows a toast and sends nothing.
            if (!TextUtils.isEmpty(order) && order.length >= 18) {
                // Only a success handler is passed here, so a failed request shows no dialog from
                // this screen.
                meViewModel.pickupAlimamaOrder(order).autoDispose(this).subscribeProxy(
                        Consumer<Response<Any>> {
                            // The dialog is built only after the server answers, using this
                            // activity as its context.
                            CommonDialog.Builder(this)
                                    .setTitle(R.string.label_tips)
                                    .setContent(R.string.label_order_upload)
                                    .setConfirm(R.string.label_know).setConfirmListen {
                                        false
                                    }
                                    .create().show()
                        }
                )

            } else {
                ToastUtils.showResource(R.string.please_input_right_order)

            }
        }

    }
}
