/*
 * Notification record whose fields are set only in the constructor and read through getters, with
 * the image reference kept as a string until getImageResource turns it into a Uri.
 */
package com.linecorp.linecast.apiclient.p7model;

import android.net.Uri;

public class NotificationItem {
    private String message;
    private String destination;
    private String imageResource;
    private long sentTime;

    public NotificationItem(String message, String destination, String imageResource, long sentTime) {
        super();
        this.message = message;
        this.destination = destination;
        this.imageResource = imageResource;
        this.sentTime = sentTime;
    }

    public String getMessage() {
        return message;
    }

    public String getDestination() {
        return destination;
    }

    public long getSentTime() {
        return sentTime;
    }

    /**
     * Parses again on every call, and a null stored string yields null rather than an empty Uri.
     */
    public Uri getImageResource() {
        if (imageResource != null) {
            return Uri.parse(imageResource);
        }
        return null;
    }

}
