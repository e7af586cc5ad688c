/*
 * Builds a new Bundle that holds the given user type as a Serializable under the key
 * ARG_PK_AVAILABLE_USER_TYPE.
 */
package com.linecorp.linecast.p7creator

import android.os.Bundle
import com.linecorp.linecast.apiclient.p7model.enums.PKAvailableUserType

internal object UserTypeBundleFunction : Function1<PKAvailableUserType, Bundle> {

    override fun invoke(p1: PKAvailableUserType) = Bundle().also {
        it.putSerializable("ARG_PK_AVAILABLE_USER_TYPE", p1)
    }
}
