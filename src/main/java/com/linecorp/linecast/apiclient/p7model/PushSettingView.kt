/*
 * Wraps an optional PushSetting, where push is null when no setting is present.
 */
package com.linecorp.linecast.apiclient.p7model

data class PushSettingView(val push: PushSetting?)
