/*
 * Four item kinds, ENTRANCE, FRAME, CHAT_MESSAGE and FLYING_MESSAGE, without fields.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum ItemType {
    ENTRANCE, FRAME, CHAT_MESSAGE, FLYING_MESSAGE
}
