/*
 * Picks a placard item class from a decoration type and picks the localized toast text for a
 * failed placard operation. The toast strings are read once from the application's resources when
 * the class initializes, so the application instance must exist by then. getToastMessage tries the
 * register, update and delete cases in turn and otherwise returns an empty string.
 */
package com.linecorp.linecast.ui.placard;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.live.R;

public final class PlacardItemFactory {
    private static String insertTextToast = LineCastApp.getInstance()
            .getString(R.string.liveglobal_chat_toast_unabletoinserttext);
    private static String insertStampToast = LineCastApp.getInstance()
            .getString(R.string.liveglobal_chat_toast_unabletoinsertstamp);
    private static String editTextToast = LineCastApp.getInstance()
            .getString(R.string.liveglobal_chat_toast_unabletoedittext);
    private static String deleteTextToast = LineCastApp.getInstance()
            .getString(R.string.liveglobal_chat_toast_unabletodeletetext);
    private static String deleteStampToast = LineCastApp.getInstance()
            .getString(R.string.liveglobal_chat_toast_unabletodeletestamp);
    private static String moveTextToast = LineCastApp.getInstance()
            .getString(R.string.liveglobal_chat_toast_unabletomovetext);
    private static String moveStampToast = LineCastApp.getInstance()
            .getString(R.string.liveglobal_chat_toast_unabletomovestamp);
    private static String wordNotAllowedToast = LineCastApp.getInstance()
            .getString(R.string.liveglobal_chat_toast_wordnotallowed);

    /**
     * Only "stamp" and "text" produce an item, and any other type gives null. A null type makes
     * the string switch throw NullPointerException.
     */
    public static final PlacardItem create(PlacardManager editor, String decorationType) {
        switch (decorationType) {
            case "stamp":
                return new PlacardStampItem(editor);
            case "text":
                return new PlacardMessageItem(editor);
            default:
                return null;
        }
    }

    public static String getToastMessage(Throwable throwable,
                                         DecorationInfoView decorationInfoView,
                                         DecorationResourceInfoView decorationResourceInfoView,
                                         PlacardManager.PlacardOperation operation,
                                         PlacardManager.PlacardUpdateType updateType) {
        // Register reads the type from the resource, while update and delete read it from the
        // info, so the argument that operation uses must be non-null.
        if (operation.equals(PlacardManager.PlacardOperation.REGISTER)) {
            if (decorationResourceInfoView.getType().equals("text")) {
                return insertTextToast;
            } else if (decorationResourceInfoView.getType().equals("stamp")) {
                return insertStampToast;
            }
        }

        if (operation.equals(PlacardManager.PlacardOperation.UPDATE)) {
            // A failed move gives the text-move message for text items and the stamp-move message
            // for every other type.
            if (updateType != null && updateType == PlacardManager.PlacardUpdateType.MOVE) {
                if (decorationInfoView.getType().equals("text")) {
                    return moveTextToast;
                } else {
                    return moveStampToast;
                }
            } else {
                // A BaseResponse with code 400 on a text edit maps to the word-not-allowed
                // message. Other failed text edits get the generic edit message, and failed
                // non-text edits end at the empty string.
                if (decorationInfoView.getType().equals("text") &&
                        throwable instanceof BaseResponse &&
                        ((BaseResponse) throwable).code == 400) {
                    return wordNotAllowedToast;
                } else if (decorationInfoView.getType().equals("text")) {
                    return editTextToast;
                }
            }
        }

        if (operation.equals(PlacardManager.PlacardOperation.DELETE)) {
            if (decorationInfoView.getType().equals("text")) {
                return deleteTextToast;
            } else if (decorationInfoView.getType().equals("stamp")) {
                return deleteStampToast;
            }
        }

        // Reached for every unmatched pair, for example registering a type other than text or
        // stamp.
        return "";
    }
}
