/*
 * Inflates the friends layout, binds itself as the list handler, and answers back and menu events
 * only by logging them, while profile events do nothing.
 */
package com.linecorp.linecast.ui.dm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.linecorp.linecast.databinding.AbstractDmListBinding
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.ui.dm.callback.MenuListener
import com.linecorp.live.R

class DMFriendsFragment : Fragment(), MenuListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dm_friends_fragment, container, false)
        val b = DataBindingUtil.bind<AbstractDmListBinding>(view)
        // When bind returns null, no handler is set, so the layout's events reach nothing.
        if (b != null)
            b.setListHandler(this)
        return view
    }

    override fun backEvent(v: View) {
        Logger.log("dragon", "backEvent")
    }

    override fun menuItemEvent1(v: View) {
        Logger.log("dragon", "menuItemEvent1")
    }

    override fun menuItemEvent2(v: View) {
        Logger.log("dragon", "menuItemEvent2")
    }

    override fun profileEvent(v: View) {}
}
