/*
 * Wraps an integer code, an optional message and an optional result; T is covariant, declared out.
 */
package com.linecorp.linecast.apiclient.p7model

interface IResultContainer<out T> {

    val code: Int

    val message: String?

    val result: T?
}
