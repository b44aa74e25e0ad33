/*
 * Shows the hot topic list. The activity gives a TopicAdapter the view model's shared topics list,
 * then calls loadTopics and refreshes the adapter each time new topics arrive.
 */
package com.braderio.rebate.business.v2ex

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.braderio.base.ui.BaseActivity
import com.braderio.rebate.R
import com.braderio.rebate.business.adapter.TopicAdapter
import com.braderio.rebate.util.autoDispose
import com.braderio.rebate.util.subscribeObservable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_v2ex.*

class V2exActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_v2ex)
        val model = ViewModelProviders.of(this).get(V2exViewModel::class.java)
        val adapter = TopicAdapter(model.topics)
        rv_topics.adapter = adapter
        rv_topics.layoutManager = LinearLayoutManager(this)
        // The adapter reads model.topics directly, and the view model fills that list before
        // emitting, so a plain notifyDataSetChanged is enough here.
        model.loadTopics().autoDispose(this).subscribeObservable(Consumer {
            adapter.notifyDataSetChanged()
        })
    }
}
