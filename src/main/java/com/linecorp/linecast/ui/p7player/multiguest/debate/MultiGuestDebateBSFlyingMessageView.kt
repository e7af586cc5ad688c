package com.linecorp.linecast.ui.p7player.multiguest.debate

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.util.ApngHelper
import com.linecorp.live.R
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

/**
 * The "best speaker" message that flies across the multi-guest panel: the chosen user's profile
 * and name over a particle effect. The fragment runs the animation and the particle job and keeps
 * them here, so that reset() can stop both.
 */
class MultiGuestDebateBSFlyingMessageView : FrameLayout {

    /** Posted on the fragment's bus when the message is tapped. */
    data class ViewEvent(val user: User?)

    /** The user whose message is flying, or null when none is. */
    var user: User? = null
    var animator: Animator? = null
    var job: Job? = null

    private val cachedViews = SparseArray<View>()
    private var eventBusRef: WeakReference<EventBus>? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.view_multi_guest_debate_bs_flying_message, this)
        findCachedView<View>(R.id.bsFlyingMessageContainer).setOnClickListener {
            eventBusRef?.get()?.post(ViewEvent(user))
        }
    }

    fun setEventBus(eventBus: EventBus?) {
        this.eventBusRef = eventBus?.let { WeakReference(it) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        var view = cachedViews.get(id)
        if (view == null) {
            view = findViewById(id)
            cachedViews.put(id, view)
        }
        return view as T
    }

    /**
     * Stops the flight and the particle effect and hides the message, so the next best speaker
     * starts from the beginning.
     */
    fun reset() {
        // Cleared before cancelling: a cancelled flight ends, and its end listener resets again.
        val running = animator
        animator = null
        running?.cancel()
        job?.cancel()
        job = null
        ApngHelper.stopView(findCachedView(R.id.particleView))
        user = null
        findCachedView<View>(R.id.bsFlyingMessageContainer).visibility = View.GONE
    }
}
