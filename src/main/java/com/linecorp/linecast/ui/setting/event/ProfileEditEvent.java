/*
 * Posted after a profile field was saved. Only the field that changed is set; the others are null.
 */
package com.linecorp.linecast.ui.setting.event;

public final class ProfileEditEvent {

    public final String name;
    public final String description;
    public final String displayId;

    public ProfileEditEvent(String name, String description, String displayId) {
        this.name = name;
        this.description = description;
        this.displayId = displayId;
    }
}
