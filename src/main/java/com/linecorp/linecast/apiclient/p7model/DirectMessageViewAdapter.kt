/*
 * Deserializes a direct message for Gson. It reads the plain fields by the companion key names
 * through the context. It then picks the body class from the messageType string, so IMAGE, TEXT,
 * OA and PRIVATE_GIFT bodies come out typed. Any other or missing type gets a
 * DirectMessageBodyView that holds only the type string, or an empty string when the type is null.
 */
package com.linecorp.linecast.apiclient.p7model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class DirectMessageViewAdapter : JsonDeserializer<DirectMessageView> {

    /**
     * Returns null for a null element, and asJsonObject throws for a non-object element. With a
     * null context every field is null and the type falls to the else branch, so the !! calls
     * below are never reached.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DirectMessageView? {
        if(json == null){
            return null
        }
        val jsonObject = json.asJsonObject
        val type: String? = context?.deserialize(jsonObject.get(DirectMessageView.typeName), String::class.java)
        val chatSn: Int? = context?.deserialize(jsonObject.get(DirectMessageView.chatSnName), Int::class.java)
        val senderId: String? = context?.deserialize(jsonObject.get(DirectMessageView.senderIdName), String::class.java)
        val receiverId: String? = context?.deserialize(jsonObject.get(DirectMessageView.receiverIdName), String::class.java)
        val createdTime: ServerTime? = context?.deserialize(jsonObject.get(DirectMessageView.createTimeName), ServerTime::class.java)

        // The body's concrete class depends on the message type
        val messageBody = when(type){
            "IMAGE" -> context!!.deserialize<IDirectMessageBodyView>(jsonObject.get(DirectMessageView.bodyName), DirectMessageImageBodyView::class.java)
            "TEXT" -> context!!.deserialize<IDirectMessageBodyView>(jsonObject.get(DirectMessageView.bodyName), DirectMessageTextBodyView::class.java)
            "OA" -> context!!.deserialize<IDirectMessageBodyView>(jsonObject.get(DirectMessageView.bodyName), DirectMessageOfficialTextBodyView::class.java)
            "PRIVATE_GIFT" -> context!!.deserialize<IDirectMessageBodyView>(jsonObject.get(DirectMessageView.bodyName), DirectPrivateGiftBodyView::class.java)
            else -> DirectMessageBodyView(type?:"")
        }
        // Keeps the raw type string so the getters in DirectMessageView can check it against the
        // body class.
        return DirectMessageView(chatSn,senderId,receiverId,type,messageBody,createdTime)
    }
}
