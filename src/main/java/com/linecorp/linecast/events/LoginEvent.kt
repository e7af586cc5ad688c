/*
 * Carries an optional SnsType and whether that login attempt succeeded.
 */
package com.linecorp.linecast.events

import com.linecorp.linecast.apiclient.p7model.enums.SnsType

data class LoginEvent(val snsType: SnsType?, val isLoginSuccess: Boolean)
