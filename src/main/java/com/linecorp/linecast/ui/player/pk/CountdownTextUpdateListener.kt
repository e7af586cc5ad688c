package com.linecorp.linecast.ui.player.pk

import android.animation.ValueAnimator
import android.widget.ProgressBar
import android.widget.TextView
import com.linecorp.linecast.R
import java.util.Locale

/**
 * 카운트 다운 텍스트와 ProgressBar 업데이트 리스너
 */
internal class CountdownTextUpdateListener(private val layer: PkOverlayLayer, private val duration: Long) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Interval in milliseconds; integer division makes it 333, not 333.33. It is not read anywhere
     * in this listener.
     */
    private val updateIntervalMs: Long = 1000L / 3 // 333

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must run an Int animation in milliseconds; value / 1000 truncates, so 9999
        // shows "09" and the bar takes the raw millisecond value.
        val value = animation.animatedValue as Int
        /** 카운트 다운 값(초)을 TextView 에 입력 - pkCountdownText */
        layer.getChildView<TextView>(R.id.pkCountdownText)?.text =
                String.format(Locale.ENGLISH, "%02d", value / 1000)

        /** 카운트 다운 ProgressBar 업데이트 - pkCountdownProgress */
        layer.getChildView<ProgressBar>(R.id.pkCountdownProgress)?.progress = value
    }
}
