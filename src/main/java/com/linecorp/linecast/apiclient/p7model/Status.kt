/*
 * Three plain states, SUCCESS, ERROR and LOADING, carrying no extra data.
 */
package com.linecorp.linecast.apiclient.p7model

enum class Status {
    SUCCESS, ERROR, LOADING

}
