/*
 * Writes each Int animated value to an optional TextView as two-digit whole seconds and to an
 * optional ProgressBar as raw progress.
 */
package com.linecorp.linecast.ui.player.pk

import android.animation.ValueAnimator
import android.widget.ProgressBar
import android.widget.TextView
import java.util.Locale

/**
 * 주어진 TextView 와 ProgressBar 에 카운트 다운 값을 입력하는 리스너
 */
internal class CountdownProgressUpdateListener(private val view: TextView?, private val bar: ProgressBar?, private val startMillis: Long, private val endMillis: Long, private val durationMillis: Long) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        // Integer division truncates, so 5999 shows as "05"; Locale.ENGLISH keeps the digits
        // ASCII.
        view?.apply { text = String.format(Locale.ENGLISH, "%02d", value / 1000) }
        bar?.apply { progress = value }
    }
}
