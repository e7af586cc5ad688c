/*
 * Describes one privilege with its unlock level, title, detail, active and inactive icon URLs, and
 * description text or image. It implements Serializable, so every field must stay serializable.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class LevelPrivilegeView (
        val title: String?,
        val unlockLevel: Int?,
        val detailPageTopIconUrl: String?,
        val activatedIconUrl: String?,
        val deactivatedIconUrl: String?,
        val description: String?,
        val descriptionImageUrl: String?
): Serializable {
    companion object {
        /**
         * A fixed version id lets serialized instances still load after compatible field changes.
         */
        private val serialVersionUID = 7013934114061592363L
    }
}
