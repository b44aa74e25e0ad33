/*
 * Shows a good's price history in a dialog. newInstance stores the id in the arguments.
 * onViewCreated reads it, requests the history on the IO scheduler and writes one line per entry
 * on the main thread.
 */
package com.braderio.rebate.business.widget

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.rebate.R
import com.braderio.rebate.business.main.App
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The price history of a good: one line per date with the price then.
 */
class PriceDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.view_price_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_close_view_price_dialog).setOnClickListener { dismiss() }
        App.accessor.retrofit.getGoodsHistory(arguments?.getString(DATA_ID) ?: "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this).subscribeObservable(Consumer { response ->
                    view.findViewById<TextView>(R.id.tv_content_view_price_dialog).text = (response.data as? List<*>)
                            ?.joinToString("\n") { (it as? Map<*, *>)?.let { day -> "${day["date"]}  ¥${day["price"]}" } ?: "" }
                            ?: getString(R.string.label_no_his_price)
                })
    }

    companion object {
        private const val DATA_ID = "data_id"

        /**
         * Kept in the arguments, which the fragment manager restores when it recreates the dialog.
         */
        fun newInstance(dataId: String?) = PriceDialog().apply { arguments = Bundle().apply { putString(DATA_ID, dataId) } }
    }
}
