/*
 * Reload button handler that asks the fragment's view model to reload the level for that
 * fragment's level type.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.widget.ErrorView

internal class ReloadButtonListener(val observer: LevelInfoObserver) : ErrorView.ReloadListener {

    override fun onClickReloadButton() {
        observer.fragment.viewModel.loadLevel(observer.fragment.levelType)
    }
}
