/*
 * Pairs a streamer with a live-push flag whose Java getter is isLivePushSetting.
 */
package com.linecorp.linecast.apiclient.p7model

data class StreamerPushSettingView(
  @get:JvmName("isLivePushSetting")
  var livePushSetting: Boolean,
  val streamer: StreamerTinyView?
)
