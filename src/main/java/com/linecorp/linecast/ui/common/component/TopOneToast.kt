/*
 * Shows a sliding toast for a new top viewer and then hands that viewer and score to a listener as
 * a local chat payload. The toast listens on the event bus only between onResume and onPause, and
 * ignores events until select() sets selected. The first event that passes every check inflates
 * the ViewStub and caches its child views. Each toast runs one sequential in, middle and out
 * animation, and the background frames play only during the middle phase. setVisible shifts the
 * whole toast vertically, separately from the horizontal slide.
 */
package com.linecorp.linecast.ui.common.component

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AnimationDrawable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.linecorp.live.R
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7chat.ActiveViewerManager.TopViewerEvent
import com.linecorp.linecast.p7chat.ChatConnectionManager
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.PayloadType
import com.linecorp.linecast.p7chat.model.data.MessageData
import com.linecorp.linecast.p7chat.model.data.User
import com.linecorp.linecast.p7chat.model.extension.frameViewModel
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.linecast.widget.CenteredImageSpan
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TopOneToast(
  private val eventBus: EventBus,
  private val inflateStub: ViewStub,
  private val listener: TopOneMessageSender?
) {

  /**
   * Gate for onTopOneChange: while false every event is dropped.
   */
  var selected = false

  /**
   * Last user taken from an event, compared by hashedId so that a repeat of the same user shows
   * nothing; a null hashedId never matches.
   */
  var currentUser: User? = null
  /**
   * Last non-null streamId from an event, used to resolve the profile image URL.
   */
  private var message = ""
  /**
   * Kept so the requested visibility can be applied to the root when it is inflated later.
   */
  private var visible = true
  /**
   * Built once and reused as the badge inside every toast message.
   */
  private val badgeSpan: CenteredImageSpan

  init {
    val drawableResource = LineCastApp.getInstance().resources.getDrawable(R.drawable.img_player_toast_top1_ruby)

    // The drawable is painted into a fixed 10x8 dp bitmap so the span always has the same size.
    val bitmap = Bitmap.createBitmap(UiUtil.dipToPixelsInt(10), UiUtil.dipToPixelsInt(8),
        Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawableResource.setBounds(0, 0, bitmap.width, bitmap.height)
    drawableResource.draw(canvas)

    badgeSpan = CenteredImageSpan(LineCastApp.getInstance(), bitmap)
  }

  /**
   * The running AnimatorSet, kept so a newer toast or dismiss() can cancel it.
   */
  private var animator: Animator? = null


  private var rootLayout: ViewGroup? = null
  private var backgroundView: ImageView? = null
  private var profileView: FrameThumbnail? = null
  private var messageView: TextView? = null
  private var nameView: TextView? = null


  /**
   * Hides by moving the root down one screen height instead of changing its visibility, which
   * stays under the control of the animation and dismiss(). Before inflation only the flag is
   * stored.
   */
  fun setVisible(visible: Boolean) {

    val screenHeight: Int
    val contentHeight = DisplayUtil.getScreenHeight()
    screenHeight = contentHeight

    this.visible = visible

    rootLayout?.let {
      if (visible) {
        it.translationY = 0.0f
      } else {
        it.translationY = screenHeight.toFloat()
      }
    }
  }

  /**
   * onResume and onPause must alternate, since EventBus rejects a second registration of the same
   * subscriber.
   */
  fun onResume() {
    Logger.i(tag, "onResume $this")
    eventBus.register(this)
  }

  fun onPause() {
    Logger.i(tag, "onPause $this")
    eventBus.unregister(this)
  }

  fun select() {
    Logger.i(tag, "select $this")
    selected = true
  }

  /**
   * Resets the root to the same state that the out animation leaves it in, then cancels any
   * animation in progress.
   */
  fun dismiss() {
    Logger.d(tag, "dismiss top1RootLayout " + rootLayout)
    rootLayout?.let {
      it.translationX = 0.0f
      it.visibility = View.INVISIBLE
    }
    stopAnimations()
  }

  /**
   * The checks run in order: selected, non-null user, same user as before, blocked, inactive,
   * initial. Only an event that passes all of them shows the toast and reaches the listener.
   */
  @Subscribe
  fun onTopOneChange(event: TopViewerEvent?) {
    Logger.i(tag, "onTopOneChange $event")
    Logger.i(tag, "onTopOneChange selected $selected")

    if (!selected) {
      return
    }

    val user = event?.user

    if (event == null || user == null) {
      return
    }


    val score = event.score

    if (currentUser?.hashedId != null && currentUser!!.hashedId == user.hashedId) {
      return
    }

    // The user and stream id are stored before the blocked, active and initial checks, so a
    // filtered event still counts as the current user for the repeat check.
    currentUser = user
    val streamKey = event.streamId
    if (streamKey != null) {
      message = streamKey
    }

    if (ViewerBlockListManager.getInstance().isBlocked(user.hashedId.toString())) {
      return
    }

    if (!event.active) {
      return
    }

    if (event.initial) {
      return
    }

    // A ViewStub can be inflated only once, so the root is cached, and the stored visibility is
    // applied as soon as it exists.
    if (rootLayout == null) {
      rootLayout = inflateStub.inflate() as ViewGroup
      setVisible(visible)
    }

    rootLayout?.let {

      // Child views are looked up once, using profileView as the marker.
      if (profileView == null) {
        profileView = it.findViewById(R.id.user_profile_view)
        backgroundView = it.findViewById(R.id.bg_view)
        messageView = it.findViewById(R.id.fan_message_view)
        nameView = it.findViewById(R.id.user_name_view)

      }

      // profile image url is resolved with the stream key
      user.profileImagePath = user.getProfileImageUrl(message)
      profileView!!.showFrameModel(FrameThumbnail.FrameSize.MEDIUM, ImageSize.ProfileS, user.getProfileImageUrl(message),
          user.frameViewModel)

      val frontStringId = R.string.liveglobal_stream_desc_congratsnum1fan
      // The "$" is a placeholder that the badge span covers. indexOf finds the first "$", so a "$"
      // inside the localized string would take the badge instead.
      val msg = messageView!!.resources.getString(frontStringId) + "  $ " + CountFormatter.formatCount(score)
      val s = SpannableString(msg)
      s.setSpan(badgeSpan, msg.indexOf("$"), msg.indexOf("$") + 1, 1)
      messageView!!.text = s

      nameView!!.text = user.displayName

      // Made visible before animating, because the out animation and dismiss() leave the root
      // invisible.
      it.visibility = View.VISIBLE

      (it.parent as View?)?.also { v ->
        stopAnimations()

        // The animation runs only when the root has a parent, whose width sets where it enters and
        // leaves.
        val animateIn: ObjectAnimator
        val animateMiddle: ObjectAnimator
        val animateOut: ObjectAnimator
        // RTL layouts mirror the offsets. For LTR with a 1080 px parent at density 3, the root
        // moves from 1080 to 189 px in 0.7 s, drifts to 159 px over 4.6 s, then leaves to -1080 px
        // in 0.7 s.
        if (ViewLayoutUtils.isViewRtl(v)) {
          animateIn = ObjectAnimator.ofFloat(it, "translationX", -v.width.toFloat(), (-UiUtil.dipToPixelsInt(63)).toFloat())
          animateMiddle = ObjectAnimator.ofFloat(it, "translationX", (-UiUtil.dipToPixelsInt(63)).toFloat(), (-UiUtil.dipToPixelsInt(53)).toFloat())
          animateOut = ObjectAnimator.ofFloat(it, "translationX", (-UiUtil.dipToPixelsInt(53)).toFloat(), v.width.toFloat())
        } else {
          animateIn = ObjectAnimator.ofFloat(it, "translationX", v.width.toFloat(), UiUtil.dipToPixelsInt(63).toFloat())
          animateMiddle = ObjectAnimator.ofFloat(it, "translationX", UiUtil.dipToPixelsInt(63).toFloat(), UiUtil.dipToPixelsInt(53).toFloat())
          animateOut = ObjectAnimator.ofFloat(it, "translationX", UiUtil.dipToPixelsInt(53).toFloat(), -v.width.toFloat())
        }

        animateIn.duration = 700
        animateMiddle.duration = 4600
        animateOut.duration = 700

        // Background frames start once the slide-in finishes or is cancelled, and only if they are
        // not already running.
        animateIn.addListener(object : Animator.AnimatorListener {
          override fun onAnimationStart(animation: Animator) {

          }

          override fun onAnimationEnd(animation: Animator) {
            backgroundView?.also { back ->
              (back.drawable as AnimationDrawable?)?.also { anim ->
                if (!anim.isRunning) {
                  anim.start()
                }
              }
            }
          }

          override fun onAnimationCancel(animation: Animator) {
            backgroundView?.also { back ->
              (back.drawable as AnimationDrawable?)?.also { anim ->
                if (!anim.isRunning) {
                  anim.start()
                }
              }
            }
          }

          override fun onAnimationRepeat(animation: Animator) {

          }
        })

        // Background frames stop when the drift ends or is cancelled.
        animateMiddle.addListener(object : Animator.AnimatorListener {
          override fun onAnimationStart(animation: Animator) {

          }

          override fun onAnimationEnd(animation: Animator) {
            backgroundView?.also { b ->
              (b.drawable as AnimationDrawable?)?.also { a ->
                if (a.isRunning) {
                  a.stop()
                }
              }
            }
          }

          override fun onAnimationCancel(animation: Animator) {
            backgroundView?.also { b ->
              (b.drawable as AnimationDrawable?)?.also { a ->
                if (a.isRunning) {
                  a.stop()
                }
              }
            }
          }

          override fun onAnimationRepeat(animation: Animator) {

          }
        })

        // The out phase, whether it ends or is cancelled, resets the offset and hides the root in
        // the same way as dismiss().
        animateOut.addListener(object : Animator.AnimatorListener {
          override fun onAnimationStart(animation: Animator) {

          }

          override fun onAnimationEnd(animation: Animator) {
            rootLayout?.also { r ->
              r.translationX = 0f
              r.visibility = View.INVISIBLE
            }
          }

          override fun onAnimationCancel(animation: Animator) {
            rootLayout?.also { r ->
              r.translationX = 0f
              r.visibility = View.INVISIBLE
            }
          }

          override fun onAnimationRepeat(animation: Animator) {

          }
        })

        // Stored so that stopAnimations can cancel it when the next toast arrives.
        val animatorSet = AnimatorSet()

        animatorSet.playSequentially(animateIn, animateMiddle, animateOut)
        animatorSet.start()
        animator = animatorSet
      }
    }

    // Reached for every event that passes the checks, whether or not an animation ran.
    listener?.sendTopOneMessage(user, score)

  }

  /**
   * Clears the field so that a cancelled set is not cancelled a second time, and stops the
   * background frames.
   */
  private fun stopAnimations() {
    animator?.also {
      it.cancel()
      animator = null
    }
    backgroundView?.also { b ->
      (b.drawable as AnimationDrawable?)?.also { anim ->
        if (anim.isRunning) {
          anim.stop()
        }
      }
    }
  }

  /**
   * Turns a top-viewer event into a topOneActiveUser payload and delivers it straight to the chat
   * room's own payload listener, as if it had been received. Nothing happens when the chat room or
   * the user is null.
   */
  abstract class TopOneMessageSender {

    fun sendTopOneMessage(user: User?, score: Long) {
      getChatRoom()?.also { chat ->
        user?.also {
          Logger.i(ChatConnectionManager.CHAT_LOG_TAG, "appendTopOneMessage user: $it")
          val messageData = MessageData()
          messageData.key = ""
          messageData.message = ""
          // A chat room with no id gives an empty roomId.
          messageData.roomId = chat.chatRoomId ?: ""
          messageData.sender = it
          messageData.sentAt = GlobalConfigManager.getInstance().serverTime2 / 1000
          messageData.setFlyingMessage(false)
          messageData.setPlayFlyingMessage(false)
          messageData.score = score

          chat.payloadListener.onReceivedPayload(chat, Payload(PayloadType.topOneActiveUser, messageData))
        }
      }
    }

    /**
     * Subclasses supply the chat connection; returning null turns sending off.
     */
    protected abstract fun getChatRoom(): ChatConnectionManager?
  }

  companion object {

    private const val tag = "TopOneToast"
  }


}
