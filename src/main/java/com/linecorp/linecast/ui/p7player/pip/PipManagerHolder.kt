/*
 * Holds two lazily built mini-player managers and hands out one per PiP mode, remembering the last
 * choice. Each is the real implementation only on API 23 or later with the prototype flag on,
 * otherwise a mock.
 */
package com.linecorp.linecast.ui.p7player.pip

import android.os.Build

import com.linecorp.linecast.config.FeatureFlags
import com.linecorp.linecast.ui.p7player.pip.multiradio.MiniMultiRadioPlayerManagerImpl

class PipManagerHolder {

  private val miniPlayerManagerImpl: MiniPlayerManager by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FeatureFlags.enablePrototypePip2.value) {
      MiniPlayerManagerImpl()
    } else {
      MiniPlayerManagerMock()
    }
  }

  private val miniMultiRadioPlayerManagerImpl: MiniPlayerManager by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FeatureFlags.enablePrototypePip2.value) {
      MiniMultiRadioPlayerManagerImpl()
    } else {
      MiniPlayerManagerMock()
    }
  }

  /**
   * Reading the lazy property here builds the default manager when the holder is constructed.
   */
  private var currentManager: MiniPlayerManager = miniPlayerManagerImpl

  fun switchManager(mode: PipMode) = when (mode) {
    PipMode.DEFAULT -> miniPlayerManagerImpl.also { currentManager = it }
    PipMode.MULTI_RADIO -> miniMultiRadioPlayerManagerImpl.also { currentManager = it }
    // Returns the last chosen manager without changing it.
    PipMode.KEEP -> currentManager
  }
}
