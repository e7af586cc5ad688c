/*
 * Helpers that climb from a fragment to its top-most ancestor and use that ancestor's parent
 * FragmentManager to add or remove fragments, plus a dialog helper. addFragment and removeFragment
 * do nothing when no manager is found. Every transaction uses commitAllowingStateLoss, so it does
 * not throw after state is saved, but it can be lost when the activity is restored.
 */
package com.linecorp.linecast.billing2

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.linecorp.linecast.logging.Logger

/**
 * Returns the FragmentManager of the top-most parent fragment, or null if it cannot be obtained.
 */
fun findRootFragmentManager(fragment: Fragment): FragmentManager? {
    var rootFragment = fragment
    // Walks up parentFragment links until a fragment with no parent is reached.
    while (rootFragment.parentFragment != null) {
        rootFragment = rootFragment.parentFragment ?: continue
    }
    // parentFragmentManager throws when the fragment is not attached; the exception is logged and
    // null is returned.
    return try {
        rootFragment.parentFragmentManager
    } catch (e: Exception) {
        Logger.log("Fragment", "findRootFragmentManager " + e.message)
        null
    }
}

fun addFragment(rootFragment: Fragment, fragment: Fragment) {
    // removeFragment must be passed this same class simple name to find the fragment again.
    val tag = fragment.javaClass.simpleName
    findRootFragmentManager(rootFragment)?.let {
        val beginTransaction = it.beginTransaction()
        // Places the fragment in the activity's root content view, on top of what is already
        // there.
        beginTransaction.add(android.R.id.content, fragment, tag).commitAllowingStateLoss()
    }
}

fun removeFragment(rootFragment: Fragment, tag: String) {
    findRootFragmentManager(rootFragment)?.let {
        it.findFragmentByTag(tag)?.let { fragment ->
            it.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    }
}

object FragmentUtils {
fun showDialogFragment(fragmentManager: FragmentManager, fragment: DialogFragment, tag: String) {
    fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss()
}
}
