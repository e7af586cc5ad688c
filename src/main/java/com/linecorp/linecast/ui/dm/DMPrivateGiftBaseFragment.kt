/*
 * Shows a private gift preview for the gift held by the GiftAnimationPreviewManager. It inflates
 * the subclass layout, fills in the sender text and small icon, and plays the gift's APNG. The
 * manager is dismissed when the animation ends or when the container is tapped. startExitAnimation
 * fades the sender block and the animation out together and stops playback at the end. Playback
 * runs on a main-thread coroutine scope whose children are cancelled when the view is destroyed.
 */
package com.linecorp.linecast.ui.dm

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.util.apnghelper.IApngPlayer
import com.linecorp.linecast.util.ApngHelper
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.live.R

import java.io.File
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

abstract class DMPrivateGiftBaseFragment(var manager: GiftAnimationPreviewManager) : P7BaseFragment() {
    protected val TAG = "DMPrivateGiftBaseFragment"

    lateinit var senderInfoGroup: ViewGroup
    lateinit var senderView: TextView
    private var giftContainer: ViewGroup? = null
    lateinit var giftIcon: ImageView
    lateinit var giftAnimationView: ImageView
    var exiting = false
    protected val EXIT_DURATION = 200
    /**
     * A SupervisorJob keeps one failing child from cancelling its siblings. onDestroyView cancels
     * only the children, so the same scope still works if the view is created again.
     */
    val job = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.Main + job)

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * The lookups must run before bindData and playGift, because both read these lateinit views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(getLayoutId(), container, false)

        giftAnimationView = rootView.findViewById(R.id.private_gift_animation)
        senderInfoGroup = rootView.findViewById(R.id.sender_container)
        senderView = rootView.findViewById(R.id.sender_name)
        giftContainer = rootView.findViewById(R.id.view_container)
        giftIcon = rootView.findViewById(R.id.gift_small_icon)

        bindData()
        playGift()
        return rootView
    }

    override fun onDestroyView() {
        // Cancelling here stops any APNG work still running for the view being destroyed.
        job.cancelChildren()
        super.onDestroyView()
    }

    open fun bindData() {
        val url = manager.gift.assets.miniUrl.toString()

        ImageLoader.load(url, giftIcon)

        // The sender text has two lines: the title, wrapped left-to-right, and then the localized
        // description built from the message.
        val format = getString(R.string.liveglobal_audiopanelgift_desc_someonesentuseragift, ViewLayoutUtils.wrapWithEmbedding(manager.message))
        val text = ViewLayoutUtils.wrapLtr(manager.title) + "\n" + format
        // The color -1 is the ARGB int for opaque white, so each occurrence of the title is drawn
        // white.
        senderView.text = matcherSearchText(-1, text, manager.title)
        // The text always holds a newline, so it can only be empty when matcherSearchText returns
        // null for an empty title. INVISIBLE keeps the layout space.
        if (TextUtils.isEmpty(senderView.text)) {
            senderView.visibility = View.INVISIBLE
        }
        giftContainer?.setOnClickListener { manager.dismiss() }
    }

    fun playGift() {
        val apng = manager.gift.giftApng
        // Without a first APNG file nothing is played, and only a tap on the container dismisses.
        if (apng == null || apng.files[0] == null || (apng.files[0] as File).absoluteFile == null) {
            return
        }

        val apngFile = (apng.files[0] as File).absoluteFile

        // The players report a pass's last frame through onFrame, so the screen is dismissed once
        // the animation has played.
        ApngHelper.launchFromFile(scope, TAG, apngFile, giftAnimationView, object : IApngPlayer.NoOpApngAnimationListener() {
            override fun onFrame(drawable: Drawable) {
                manager.dismiss()
            }
        })
    }

    fun endGift() {
        startExitAnimation()
    }

    fun startExitAnimation() {
        // The !! requires visibleLiveData to already hold a value. An exit is only started while
        // the preview is shown.
        if (!manager.visibleLiveData.value!!) {
            return
        }
        // The flag blocks overlapping exits and is cleared only when the animation ends.
        if (exiting) {
            return
        }
        exiting = true

        val animatorSet = AnimatorSet()
        animatorSet.duration = EXIT_DURATION.toLong()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                if (ApngHelper.isPlaying(giftAnimationView)) {
                    ApngHelper.stopView(giftAnimationView)
                }
                exiting = false
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}
        })

        val animators = ArrayList<Animator>()
        // Both views fade from alpha 1 to 0 at the same time over EXIT_DURATION milliseconds.
        animators.add(ObjectAnimator.ofFloat(senderInfoGroup, "alpha", *floatArrayOf(1f, 0f)))
        animators.add(ObjectAnimator.ofFloat(giftAnimationView, "alpha", *floatArrayOf(1f, 0f)))
        animatorSet.playTogether(animators)
        animatorSet.start()
    }

    // Colors every occurrence of keyword inside text; null when either is empty.
    fun matcherSearchText(color: Int, text: String?, keyword: String?): SpannableString? {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) return null

        val spannableString = SpannableString(text)
        // Quoting makes the keyword literal, so a keyword like "a.b" matches only "a.b". Matches
        // found by find() do not overlap.
        val p = Pattern.compile(Pattern.quote(keyword))
        val m = p.matcher(spannableString)
        while (m.find()) {
            val start = m.start()
            val end = m.end()

            spannableString.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

}
