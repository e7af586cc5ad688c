package com.linecorp.linecast.ui.p7player.multiguest

/**
 * Talk 정보 조회 후 원래 결과로 Callback 실행
 */
internal class ResultForwarder(private val outer: TalkIdResolver, private val result: Result<Any>) : (Result<Any>) -> Unit {
    /**
     * The talk info result r is ignored; the callback gets the original result captured at
     * creation.
     */
    override fun invoke(r: Result<Any>) {
        outer
                .callback
                ?.invoke(result)
    }
}
