/*
 * Returns a new SupervisorJob on every call, exposed only as Any?.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import kotlinx.coroutines.SupervisorJob

internal object DefaultScopeFactory : () -> Any? {
    override fun invoke(): Any? = SupervisorJob()
}
