/*
 * Wraps one nullable multiAudioId. As a plain class, it compares by identity.
 */
package com.linecorp.linecast.apiclient.p7model

class MultiAudioIdRequest(
        val multiAudioId: String?
)
