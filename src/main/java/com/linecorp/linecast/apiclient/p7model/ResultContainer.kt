/*
 * Result wrapper with a code, a message and a nullable result; out T makes it covariant.
 */
package com.linecorp.linecast.apiclient.p7model

data class ResultContainer<out T>(override val code: Int,
                                  override val message: String?,
                                  override val result: T?) : IResultContainer<T>
