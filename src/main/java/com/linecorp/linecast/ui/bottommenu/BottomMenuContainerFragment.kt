package com.linecorp.linecast.ui.bottommenu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.OnClick
import com.linecorp.linecast.p7creator.BaseFragment
import com.linecorp.live.R

/**
 * Hosts the bottom menu's child fragments; the manager owns this instance and adds or removes it
 * from the parent fragment manager. One made again by the system has no manager and removes itself.
 */
class BottomMenuContainerFragment(
        private val bottomMenuManager: BottomMenuManager? = null,
        private val attachedCallback: () -> Unit = {}) : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (bottomMenuManager == null) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_bottom_menu_container, container, false)
        ButterKnife.bind(this, view)

        return view
    }

    /**
     * Fires the callback on attach, so the manager queues its first transaction only once the
     * child fragment manager belongs to an attached host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedCallback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ButterKnife.unbind(this)
    }

    /**
     * Tapping the container area clears every child entry, which the manager's back stack listener
     * turns into removing this container.
     */
    @OnClick(R.id.bottom_menu_container_layout)
    fun onClickContainerLayout(view: View) {
        bottomMenuManager?.clearBackStack()
    }

    /**
     * Child transactions target this layout inside the container, not the manager's own container
     * id in the parent.
     */
    fun getMenuContainerId(): Int {
        return R.id.bottom_menu_container_layout
    }

}
