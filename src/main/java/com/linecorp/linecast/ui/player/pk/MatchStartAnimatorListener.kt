package com.linecorp.linecast.ui.player.pk

import android.animation.Animator
import com.linecorp.linecast.apiclient.p7model.PKInfoView

/**
 * 매칭 완료 애니메이션이 끝나면 매칭 완료 화면을 지우고 상태를 LIVE 로 변경
 */
class MatchStartAnimatorListener internal constructor(private val layer: PkOverlayLayer) : Animator.AnimatorListener {
    /**
     * Runs only when the animation ends; the match start screen is hidden before the status is set
     * to LIVE.
     */
    override fun onAnimationEnd(animation: Animator?) {
        // 매칭 완료 화면 가리기
        layer.hiddenMatchStart()

        // 현재 상태를 LIVE 로 변경
        layer.pkStatus = PKInfoView.MatchStatus.LIVE
    }

    override fun onAnimationRepeat(animation: Animator?) {}
    /**
     * A cancelled animation still reaches onAnimationEnd under the Animator contract, so the LIVE
     * switch also happens on cancel.
     */
    override fun onAnimationCancel(animation: Animator?) {}
    override fun onAnimationStart(animation: Animator?) {}
}
