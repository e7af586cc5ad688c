/*
 * Shows a fixed PK explanation screen from view_about_pk. Tapping its close container hands
 * control back to the bottom menu manager, which decides what to show next.
 */
package com.linecorp.linecast.p7creator2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.ui.bottommenu.BottomMenuManager
import com.linecorp.live.R

/**
 * bottomMenuManager defaults to null; in that case, tapping the close container does nothing.
 */
class BroadCastingPKAboutFragment(private val bottomMenuManager: BottomMenuManager? = null) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, so the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.view_about_pk, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binding happens here rather than earlier because requireView() throws until onCreateView
        // has returned the view.
        bindView()
    }

    private fun bindView() {
        requireView().findViewById<FrameLayout>(ViewIds.aboutCloseContatiner).setOnClickListener {
            bottomMenuManager?.handleBack()
        }
    }
    companion object {
        const val TAG = "BroadCastingPKAboutFragment"
    }
}
