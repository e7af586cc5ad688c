/*
 * Posted after a setting has been saved; it carries nothing, subscribers read the new value from
 * the settings themselves.
 */
package com.linecorp.linecast.ui.setting.event;

public final class EmptySettingEvent {
}
