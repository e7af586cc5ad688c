/*
 * Immutable bundle of miscellaneous client settings. It holds feature switches, level and bookmark
 * limits, polling intervals, terms and membership views, home category ordering and in-app update
 * priorities. Nullable fields may be absent.
 */
package com.linecorp.linecast.apiclient.p7model

data class MiscConfigView(@get:JvmName("isCheckInEnable") val checkInEnable: Boolean,
                          @get:JvmName("isPrivateStreamEnable") val privateStreamEnable: Boolean,
                          val terms: TermsInfo?,
                          val minDisplayLevel: Int,
                          val maxBookmarkCount: Int,
                          val audioCategoryId: Int,
                          val directMessagePollingInterval: Int?,
                          val pipModePollingInterval: Int?,
                          val gemMembershipMeta: GemMembershipMetaView?,
                          val csUserId: String?,
                          val userPrivacyPolicyOn: Boolean?,
                          val homeCategoryOrder: List<String>?,
                          val validHomeCategoryTypes: List<String>?,
                          val inAppUpdatePriorities: List<InAppUpdatePriorityView>?)
