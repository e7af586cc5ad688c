/*
 * Click handlers for the coin, VIP and shop buttons, each given the clicked View.
 */
package com.linecorp.linecast.ui.dm.callback

import android.view.View

interface CoinShopClickListener {
  fun onClickCoinBtn(v: View)
  fun onClickVipBtn(v: View)
  fun onClickShopBtn(v: View)
}
