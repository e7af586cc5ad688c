/*
 * Holds one direct message parsed from JSON, whose body class should match messageType. The
 * companion keys name the JSON fields that DirectMessageViewAdapter reads. The getters return
 * typed body data only when both the type string and the body class agree, and return an empty
 * string or null otherwise.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageView(
    val chatSn: Int?,
    val senderId: String?,
    val receiverId: String?,
    val messageType: String?,
    val messageBody: IDirectMessageBodyView?,
    val createdTime: ServerTime?
){
    companion object {
        val chatSnName = "chatSn"
        val senderIdName = "senderId"
        val receiverIdName = "receiverId"
        val typeName = "messageType"
        val bodyName = "messageBody"
        val createTimeName = "createdTime"
    }

    fun getMsgText(): String{
        val body = messageBody
        // Both checks must pass, so a TEXT message with a body of another class gives an empty
        // string, as does a TEXT body whose message is null.
        if(messageType == "TEXT" && body is DirectMessageTextBodyView){
            return body.message?:""
        }
        return ""
    }

    fun getDirectMessageImageBodyView(): DirectMessageImageBodyView? {
        val body = messageBody
        if(messageType == "IMAGE" && body is DirectMessageImageBodyView){
            return body
        }
        return null
    }

    fun getPrivateGiftItemId(): String? {
        val body = messageBody
        if(messageType == "PRIVATE_GIFT" && body is DirectPrivateGiftBodyView){
            return body.itemId
        }
        return null
    }
}
