package com.linecorp.linecast.ui.countrypicker

// Two-argument callback that ignores its arguments
internal object NoOpLambda : (Any?, Any?) -> Unit {
    /**
     * Both arguments may be null; the call returns Unit.
     */
    override fun invoke(first: Any?, second: Any?) = Unit
}
