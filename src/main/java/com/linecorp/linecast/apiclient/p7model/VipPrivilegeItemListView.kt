/*
 * Wraps a nullable list of VIP privilege item views in one serializable value.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class VipPrivilegeItemListView(
    val vipPrivilegeItemViewList: List<VipPrivilegeItemView>?
): Serializable
