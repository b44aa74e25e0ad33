/*
 * Shows a list of CenterMoney entries in a full-screen, transparent dialog and reports which one
 * the user picks. Callers chain newInstance(), setData() and setListen() before showing it.
 * onViewCreated then binds the list to a DrawTipAdapter and wires up the taps. Picking an enabled
 * entry marks it checked, calls the listener and closes the dialog after a short delay. The close
 * text and the surrounding layout close it without any callback.
 */
package com.braderio.rebate.business.widget

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import com.braderio.base.ui.BaseRecyclerAdapter
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.DrawTipAdapter
import com.braderio.rebate.entity.CenterMoney

class DrawDialog : DialogFragment() {

    companion object {
        fun newInstance(): DrawDialog {
            return DrawDialog()
        }
    }

    /**
     * Has no default value: setListen must run before any enabled item is tapped, or the call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var listen: (CenterMoney, Int) -> Unit
    private var cards = ArrayList<CenterMoney>()

    fun setData(cards: ArrayList<CenterMoney>): DrawDialog {
        // Stores the caller's list reference rather than a copy, so the isCheck flag set on a tap
        // changes the caller's own objects.
        this.cards = cards
        return this
    }

    fun setListen(listen: (CenterMoney, Int) -> Unit): DrawDialog {
        this.listen = listen
        return this
    }

    private lateinit var drawTipAdapter: DrawTipAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_draw, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built here, not in the field initialiser, so it wraps whatever list
        // setData supplied before the view was created.
        drawTipAdapter = DrawTipAdapter(cards)
        view.let {
            val rv = it.findViewById<RecyclerView>(R.id.rv_view_draw)!!
            val mLayoutManager = LinearLayoutManager(requireContext())
            rv.layoutManager = mLayoutManager
            rv.adapter = drawTipAdapter

            drawTipAdapter.setItemClickListener(object : BaseRecyclerAdapter.ItemClickListener {
                override fun onClick(view: View, position: Int) {
                    // A tap on a disabled entry does nothing: no check mark, no callback and no
                    // dismissal.
                    if (!cards[position].enable) return
                    cards[position].isCheck = true
                    drawTipAdapter.notifyDataSetChanged()
                    this@DrawDialog.listen(cards[position], position)
                    // Dismissal is posted 300 ms later on the RecyclerView, so the refreshed check
                    // mark shows briefly before the dialog closes.
                    rv.postDelayed({
                        dismiss()
                    }, 300)
                }
            })

            it.findViewById<TextView>(R.id.tv_closed_view_draw).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dismiss()
                }
            })

            // rl_dismiss_view_draw closes the dialog just like the close text, without calling
            // listen.
            it.findViewById<RelativeLayout>(R.id.rl_dismiss_view_draw).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dismiss()
                }
            })
        }


    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = RelativeLayout(activity)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.layoutParams = params
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // A transparent background, no title and a MATCH_PARENT window size leave the layout from
        // onCreateView to decide what shows across the whole screen.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog

    }
}
