/*
 * Wraps a nullable, mutable ArrayList of DecorationInfoView entries as one value.
 */
package com.linecorp.linecast.apiclient.p7model

data class DecorationInfoListView(
        val decorationList:java.util.ArrayList<DecorationInfoView>?
)
