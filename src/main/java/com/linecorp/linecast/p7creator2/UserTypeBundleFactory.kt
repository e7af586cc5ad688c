/*
 * Function that wraps a PKAvailableUserType in a new Bundle under the key
 * ARG_PK_AVAILABLE_USER_TYPE. Any other input, including null, makes the cast throw.
 */
package com.linecorp.linecast.p7creator2

import android.os.Bundle
import com.linecorp.linecast.apiclient.p7model.enums.PKAvailableUserType

internal object UserTypeBundleFactory : (Any?) -> Bundle {

    override fun invoke(p1: Any?): Bundle {
        val userType = p1 as PKAvailableUserType
        val bundle = Bundle()
        bundle.putSerializable("ARG_PK_AVAILABLE_USER_TYPE", userType)
        return bundle
    }
}
