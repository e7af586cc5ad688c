/*
 * Wraps a nullable list of decoration resources as a single object.
 */
package com.linecorp.linecast.apiclient.p7model

import java.util.ArrayList

data class DecorationResourceInfoViewList(
        val decorationList: ArrayList<DecorationResourceInfoView>?)
