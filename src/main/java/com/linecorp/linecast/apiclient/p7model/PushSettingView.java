/*
 * Immutable @Value wrapper nesting a PushSetting under push.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class PushSettingView {

    private PushSetting push;
}
