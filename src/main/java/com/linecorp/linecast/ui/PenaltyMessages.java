/*
 * Turns a user penalty into chat text based on its duration and activation state, or null when
 * there is no penalty or no text applies.
 */
package com.linecorp.linecast.ui;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.messageboard.model.UserPenalty;
import com.linecorp.live.R;

public final class PenaltyMessages {

    public static String getPenaltyMessage(UserPenalty penalty) {
        if (penalty == null) {
            return null;
        }
        String message = null;
        long diff = penalty.getEndTime() - penalty.getStartTime();
        // Whole days, rounded down: 7.5 days gives 7 and the plural days message, 45 gives the
        // banned text, and under 24 hours gives 0 and no message.
        int days = (int) (diff / (1000L * 60 * 60 * 24));
        if (days > 30) {
            message = LineCastApp.getInstance().getResources().getString(R.string.liveglobal_chat_desc_banned);
        } else if (days > 0) {
            message = LineCastApp.getInstance().getResources().getQuantityString(R.plurals
                    .liveglobal_chat_desc_dayssuspended, days, days);
        }
        // A penalty that is not activated overrides any duration text with the terms-violation
        // message.
        if (!penalty.isActivated()) {
            message = LineCastApp.getInstance().getResources().getString(R.string
                    .liveglobal_chatdeactivatedpopup_desc_violationofterms);
        }
        return message;
    }
}
