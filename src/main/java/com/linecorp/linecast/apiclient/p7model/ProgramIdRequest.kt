/*
 * Holds a nullable program id as a Java-serializable request value.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ProgramIdRequest(val programId: String?) : Serializable {
    companion object {
        private const val serialVersionUID = 4907220130319284610L
    }
}
