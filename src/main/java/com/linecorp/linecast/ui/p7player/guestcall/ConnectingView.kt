/*
 * Inflates the guest-call connecting page into a given container and wraps its two item areas in
 * ConnectingItemView holders, each of which inflates its own item layout. The holders are kept in
 * items with the bottom area first and the top area second, so callers index them by that order.
 * releaseItems drops the view references of every holder, but the holders themselves stay in the
 * list.
 */
package com.linecorp.linecast.ui.p7player.guestcall

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.linecorp.linecast.widget.TextViewCompat
import com.linecorp.live.R

class ConnectingView(root: ViewGroup) {

    val items: ArrayList<ConnectingItemView>

    init {
        val view = LayoutInflater.from(root.context)
                .inflate(R.layout.controller_view_mode_connecting_page, root, true)

        items = ArrayList<ConnectingItemView>()
        val downItemContainer = view.findViewById<ViewGroup>(R.id.guestcall_connecting_bottom)
        val down = ConnectingItemView(downItemContainer)
        items.add(down)

        val upItemContainer = view.findViewById<ViewGroup>(R.id.guestcall_connecting_top)
        val up = ConnectingItemView(upItemContainer)
        items.add(up)
    }

    fun releaseItems() = items.forEach { it.releaseViews() }

    class ConnectingItemView(root: ViewGroup) {
        val root = root
        private var loadingContainer: View? = null
        var loadingImage: ImageView? = null
        var profileImage: ImageView? = null
        var profileName: TextViewCompat? = null
        /**
         * Cleared by hide; nothing in this class ever sets it to true.
         */
        var active = false

        init {
            val view = LayoutInflater.from(root.context)
                    .inflate(R.layout.controller_view_mode_connecting_item_layout, root, true)
            loadingContainer = view.findViewById(R.id.loading_container)
            loadingImage = view.findViewById<ImageView>(R.id.loading_image)
            profileImage = view.findViewById<ImageView>(R.id.profile_image)
            profileName = view.findViewById<TextViewCompat>(R.id.profile_name)
        }

        /**
         * root is kept, so hide still works after a release, but the image and name fields then
         * read null.
         */
        fun releaseViews() {
            loadingContainer = null
            loadingImage = null
            profileImage = null
            profileName = null
        }

        fun hide() {
            active = false
            // INVISIBLE keeps the area's layout space, unlike GONE.
            root.visibility = View.INVISIBLE
        }
    }
}
