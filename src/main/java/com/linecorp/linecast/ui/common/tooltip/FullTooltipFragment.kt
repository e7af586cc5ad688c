/*
 * Shows a full-screen tooltip made of a guide image and a TooltipPopup anchored to it. Tapping the
 * root or dismissing the popup removes the fragment. newInstance packs the message, drawable
 * resource, width and height into arguments, and onViewCreated reads them back. onResume posts
 * showTooltipWindow, and the tooltip field makes sure later resumes do not open a second popup.
 */
package com.linecorp.linecast.ui.common.tooltip

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.billing2.removeFragment
import com.linecorp.live.R

class FullTooltipFragment : Fragment(), TooltipPopup.DismissListener {
    var tooltip: TooltipPopup? = null
    var msg = "Default"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_full_tooltip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ConstraintLayout>(ViewIds.Id.root_view).setOnClickListener {
                removeFragment(
                    this,
                    FullTooltipFragment::class.java.simpleName
                )
            }

        // With no arguments, the guide icon keeps its layout size and background, and msg stays
        // "Default".
        val arguments = arguments ?: return

        val layoutParams = requireView().findViewById<ImageView>(ViewIds.Id.guide_icon).layoutParams
        // A missing width or height falls back to WRAP_CONTENT.
        layoutParams.width = arguments.getInt("width", ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.height = arguments.getInt("height", ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<ImageView>(ViewIds.Id.guide_icon).layoutParams = layoutParams
        // A 0 resource id, the fallback when no background was given, clears the background.
        requireView().findViewById<ImageView>(ViewIds.Id.guide_icon).setBackgroundResource(
            arguments.getInt(
                "background",
                0
            )
        )

        msg = arguments.getString("message") ?: "Default"
    }

    override fun onResume() {
        super.onResume()

        // Posting defers the popup until after onResume returns, since showTooltipWindow needs the
        // created view.
        Handler().post {
            showTooltipWindow()
        }
    }

    fun showTooltipWindow() {
        // tooltip is never set back to null here, so at most one popup is created per fragment
        // instance.
        if (tooltip != null) {
            return
        }
        tooltip = TooltipPopup()
        tooltip?.apply {
            useNarrowLeftMargin()
            setDismissListener(this@FullTooltipFragment)
            setText(msg)
            // The popup is attached to the fragment's root view and anchored to the guide icon, so
            // the root must be a ViewGroup.
            show(
                requireView() as ViewGroup,
                requireView().findViewById<ImageView>(ViewIds.Id.guide_icon),
                TooltipManager.TooltipType.OTHER,
                false
            )
        }
    }

    override fun onDismiss() {
        // Called through the listener set in showTooltipWindow. It uses the same tag as the root
        // click, so either path removes this fragment.
        removeFragment(this, FullTooltipFragment::class.java.simpleName)
    }

    companion object {
        fun newInstance(
            message: String,
            @DrawableRes backgroundRes: Int,
            width: Int,
            height: Int
        ): FullTooltipFragment {
            return FullTooltipFragment().apply {
                val args = Bundle()
                args.putInt("background", backgroundRes)
                args.putInt("width", width)
                args.putInt("height", height)
                args.putString("message", message)

                arguments = args
            }
        }
    }
}
