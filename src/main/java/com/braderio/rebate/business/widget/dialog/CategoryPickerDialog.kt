package com.braderio.rebate.business.widget.dialog

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.rebate.R
import com.braderio.rebate.business.category.CategoryViewModel
import com.braderio.rebate.business.widget.FlowLayout
import com.braderio.rebate.entity.Classify
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.dialog_category_picker.*

/**
 * Picks a first-level category and a price range; an empty price is 0. Confirm hands them on.
 */
class CategoryPickerDialog : DialogFragment() {

    companion object {
        fun instance() = CategoryPickerDialog()
    }

    private var typeId = ""
    private var listener: ((String, Float, Float) -> Unit)? = null

    fun setCategory(typeId: String): CategoryPickerDialog {
        this.typeId = typeId
        return this
    }

    fun setConfirmListener(listener: (String, Float, Float) -> Unit): CategoryPickerDialog {
        this.listener = listener
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_category_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProviders.of(this).get(CategoryViewModel::class.java)
        flow_dialog_category_picker.setOnLabelClickListener(object : FlowLayout.OnLabelClickListener {
            override fun onLabelClick(label: TextView, data: Any?, position: Int) {
                // A second tap on the chosen category drops it.
                typeId = if (typeId == (data as Classify).id) "" else data.id
                showClassifies(viewModel.classifies)
            }
        })
        viewModel.classify().autoDispose(this).subscribeObservable(Consumer { showClassifies(viewModel.classifies) })
        tv_confirm_dialog_category_picker.setOnClickListener {
            listener?.invoke(typeId, et_low_dialog_category_picker.text.toString().toFloatOrNull() ?: 0f,
                    et_high_dialog_category_picker.text.toString().toFloatOrNull() ?: 0f)
            dismiss()
        }
    }

    private fun showClassifies(classifies: List<Classify>) {
        flow_dialog_category_picker.setData(classifies, object : FlowLayout.LabelTextProvider<Classify> {
            override fun getLabelText(label: TextView, position: Int, data: Classify): CharSequence? = data.name

            override fun getLabelColor(label: TextView, position: Int, data: Classify): String? =
                    if (data.id == typeId) "#FF4A4A" else null
        })
    }
}
