/*
 * Shows fragments inside a container fragment that is created on the first show and placed in
 * record_bottom_menu_container of the given manager. Every transaction goes into the container's
 * child back stack under its tag, so each back press pops one entry. When that stack empties, a
 * listener removes the container and clears containerFragment, so the next show builds a new one.
 * containerFragment is the only shared state; it is null whenever no menu is open, and every other
 * method does nothing while it is null.
 */
package com.linecorp.linecast.ui.bottommenu

import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.linecorp.live.R

class BottomMenuManager(private val fragmentManager: FragmentManager) {

    private val containerId = R.id.record_bottom_menu_container

    private var containerFragment: BottomMenuContainerFragment? = null

    /**
     * The top fragment is taken as the last one in the child fragment list. A BackEventListener
     * there can consume the press; otherwise one entry is popped. It returns false when there is
     * no container or no entry, so the caller can handle back itself.
     */
    fun handleBack(): Boolean {
        containerFragment?.let {
            val fm = it.childFragmentManager
            if (fm.backStackEntryCount > 0) {
                val fragmentList = fm.fragments
                val size = fragmentList.size
                if (size > 0) {
                    val fragment = fragmentList[size - 1]
                    if (fragment is BackEventListener) {
                        if (fragment.onBackEvent()) {
                            return true
                        }
                    }
                }

                // Popping the last entry empties the stack, and the listener registered in show
                // then removes the container.
                fm.popBackStack()
                return true
            }
        }
        return false
    }

    fun show(request: BottomMenuManager.TransactionRequest) {
        if (containerFragment == null) {
            attachContainer {
                containerFragment?.let {
                    // The listener is registered once per container, because this path runs only
                    // when a new container is attached.
                    it.childFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
                        override fun onBackStackChanged() {
                            if (it.childFragmentManager.backStackEntryCount == 0) {
                                // if no fragment in the bottom menu
                                // remove BottomMenu then completely close
                                containerFragment?.let {
                                    val ft = fragmentManager.beginTransaction()
                                    ft.remove(it)
                                    ft.commitAllowingStateLoss()

                                    // Clearing the reference makes the next show attach a fresh
                                    // container and register a fresh listener.
                                    containerFragment = null
                                }
                            }
                        }
                    })
                }

                performTransaction(request.fragment, request.tag, request.mode, request.enterAnim, request.exitAnim)
            }
        } else {
            performTransaction(request.fragment, request.tag, request.mode, request.enterAnim, request.exitAnim)
        }
    }

    /**
     * By default the request replaces with no animation; -1 fails the > 0 check in
     * performTransaction.
     */
    class TransactionRequest(val fragment: Fragment, val tag: String) {
        var mode: TransactionType = TransactionType.REPLACE
        var enterAnim: Int = -1
        var exitAnim: Int = -1

        fun withPopupAnimation(): TransactionRequest {
            enterAnim = R.anim.popup_enter
            exitAnim = R.anim.popup_exit
            return this
        }
    }

    fun performTransaction(fragment: Fragment, tag: String, type: TransactionType, @AnimRes enterAnim: Int, @AnimRes exitAnim: Int) {
        containerFragment?.let {
            val ft = it.childFragmentManager.beginTransaction()
            // Both ids must be positive; a request with only one animation set gets none.
            if (enterAnim > 0 && exitAnim > 0) {
                ft.setCustomAnimations(enterAnim, exitAnim)
            }
            when (type) {
            TransactionType.REPLACE -> {
                // Every earlier entry is queued for popping, so the new fragment's entry is meant
                // to be the only one.
                clearBackStack()
                ft.replace(it.getMenuContainerId(), fragment, tag)
            }
            TransactionType.ADD_HIDING -> {
                // The last fragment stays added but hidden under the new one. Popping the new
                // entry reverses the hide.
                if (it.childFragmentManager.fragments.size > 0) {
                    ft.hide(it.childFragmentManager.fragments.get(it.childFragmentManager.fragments.size - 1))
                }
                ft.add(it.getMenuContainerId(), fragment, tag)
            }
            TransactionType.ADD -> ft.add(it.getMenuContainerId(), fragment, tag)
        }

            // Each type adds an entry, so back always undoes exactly one transaction.
            ft.addToBackStack(tag)
            ft.commitAllowingStateLoss()
        }
    }

    fun clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. This empties the stack, so
        // the container is removed through the listener.
        containerFragment?.childFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * The fragment calls function from onAttach, so the listener and the first transaction run
     * only once the container is attached.
     */
    private fun attachContainer(function: () -> Unit) {
        val fragment = BottomMenuContainerFragment(this, function)

        val fm = fragmentManager
        val ft = fm.beginTransaction()
        ft.replace(containerId, fragment)
        ft.commitAllowingStateLoss()

        // The reference is stored before the pending transactions run, so the attach callback finds
        // it and later show calls reach an attached container on the performTransaction path.
        containerFragment = fragment
        // Forces the replace to run now, so onAttach, and with it the callback, happens before
        // attachContainer returns.
        fm.executePendingTransactions()
    }

    /**
     * Returns false while no container exists.
     */
    fun hasFragment(tag: String): Boolean {
        val fm = containerFragment?.childFragmentManager
        return (fm?.findFragmentByTag(tag) != null)
    }

    fun <T : Fragment> findFragment(tag: String): T? {
        val fm = containerFragment?.childFragmentManager
        fm?.findFragmentByTag(tag)?.let {
            // The cast to T is unchecked at runtime because of erasure, so the caller's chosen
            // type is not verified here.
            return if (it !is Fragment) return null else it as T
        }
        return null
    }

    enum class TransactionType {
        REPLACE, ADD_HIDING, ADD
    }
}
