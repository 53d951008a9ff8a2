package com.sysarel.zhongtian.im.message

import io.rong.imlib.MessageTag
import io.rong.imlib.model.MessageContent
import org.json.JSONObject

/**
 * Chat message saying that points were given; content is the number of points as typed.
 */
@MessageTag(value = "ZT:ScoreMsg", flag = MessageTag.ISPERSISTED or MessageTag.ISCOUNTED)
class RCScoreMessage() : MessageContent() {
    var content: String = ""

    // Decodes what encode() wrote
    constructor(data: ByteArray) : this() {
        content = JSONObject(String(data, Charsets.UTF_8)).optString("content")
    }

    override fun encode(): ByteArray {
        return JSONObject().put("content", content).toString().toByteArray(Charsets.UTF_8)
    }
}
