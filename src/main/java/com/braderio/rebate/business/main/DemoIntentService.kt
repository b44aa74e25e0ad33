package com.braderio.rebate.business.main

import android.content.Context
import com.braderio.rebate.util.SkipTool
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTTransmitMessage

/**
 * Receives the Getui pushes (MainActivity registers it): a message's payload is JSON whose type and
 * dataId say which screen SkipTool opens.
 */
class DemoIntentService : GTIntentService() {

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        val message = Gson().fromJson(String(msg.payload), JsonObject::class.java)
        SkipTool.open(context, message.get("type").asString, message.get("dataId")?.asString)
    }
}
