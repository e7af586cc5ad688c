/*
 * Plain, non-data class wrapping a nullable ArrayList of StreamView, so equality is by identity.
 */
package com.linecorp.linecast.apiclient.p7model

import java.util.ArrayList

class SearchStreamView(val streamView: ArrayList<StreamView>?)
