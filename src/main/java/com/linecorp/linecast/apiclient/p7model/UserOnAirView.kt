/*
 * Implementing views report an on-air flag plus optional stream properties.
 */
package com.linecorp.linecast.apiclient.p7model

interface UserOnAirView {

    val onAir: Boolean
    val onAirStreamProp: OnAirStreamPropView?
}
