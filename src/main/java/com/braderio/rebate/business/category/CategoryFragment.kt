/*
 * Shows a two-level category picker. On creation it asks the view model for the first-level
 * categories. An answer with code 1 and a non-empty list checks the first one, and any other
 * answer shows its message. Checking a category redraws the left labels so that only it is
 * highlighted, then fetches its second-level categories into the view model's list and draws the
 * right labels from that list. A right label opens CategoryActivity with that category's name and
 * id.
 */
package com.braderio.rebate.business.category

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braderio.base.ToastUtils
import com.braderio.base.ui.BaseFragment
import com.braderio.rebate.R
import com.braderio.rebate.business.widget.FlowLayout
import com.braderio.rebate.entity.Category
import com.braderio.rebate.entity.Classify
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_category.*

/**
 * The category tab: the first-level categories on the left; the chosen one's second-level
 * categories on the right, each opening CategoryActivity with its goods.
 */
class CategoryFragment : BaseFragment() {

    companion object {
        fun newInstance() = CategoryFragment()
    }

    private lateinit var viewModel: CategoryViewModel
    // Index into viewModel.classifies of the highlighted first-level category. The left label
    // provider reads it on every draw, so it must be set before setData.
    private var checked = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(CategoryViewModel::class.java)
        flow_menu_fragment_category.setOnLabelClickListener(object : FlowLayout.OnLabelClickListener {
            override fun onLabelClick(label: TextView, data: Any?, position: Int) = check(position)
        })
        flow_second_fragment_category.setOnLabelClickListener(object : FlowLayout.OnLabelClickListener {
            override fun onLabelClick(label: TextView, data: Any?, position: Int) {
                // The right labels are set from viewModel.categories, so each one carries a
                // Category.
                val category = data as Category
                startActivity(Intent(context, CategoryActivity::class.java)
                        .putExtra("title_txt", category.name)
                        .putExtra("regular_id", category.id))
            }
        })
        viewModel.classify().autoDispose(this).subscribeObservable(Consumer {
            // The view model refills classifies before it passes the answer on, so check(0)
            // indexes the fresh list. A code of 1 with no categories falls to the toast.
            if (it.code == 1 && viewModel.classifies.isNotEmpty()) check(0) else ToastUtils.show(it.msg)
        }, Consumer<Throwable> { ToastUtils.showResource(R.string.net_error) })
    }

    /** Marks the first-level category at position and lists its second-level ones. */
    private fun check(position: Int) {
        checked = position
        // Setting the data again redraws every label, which is how the old highlight is cleared.
        flow_menu_fragment_category.setData(viewModel.classifies, object : FlowLayout.LabelTextProvider<Classify> {
            override fun getLabelText(label: TextView, position: Int, data: Classify): CharSequence? = data.name

            override fun getLabelColor(label: TextView, position: Int, data: Classify): String? =
                    if (position == checked) "#FF4A4A" else null
        })
        // The answer's code is not checked here. On a code other than 1 the view model leaves
        // categories as it was, so the previous second level is drawn again.
        viewModel.secondSorts(viewModel.classifies[position].id).autoDispose(this).subscribeObservable(Consumer {
            flow_second_fragment_category.setData(viewModel.categories, object : FlowLayout.LabelTextProvider<Category> {
                override fun getLabelText(label: TextView, position: Int, data: Category): CharSequence? = data.name

                override fun getLabelColor(label: TextView, position: Int, data: Category): String? = null
            })
        }, Consumer<Throwable> { ToastUtils.showResource(R.string.net_error) })
    }
}
