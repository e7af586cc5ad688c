/*
 * Bundles an SNS token and secret, SNS type, SIM operator and device id, all as nullable request
 * fields.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.SnsType

data class SnsAuthRequest(val token: String?,
                          val tokenSecret: String?,
                          val snsType: SnsType?,
                          val simOperator: String?,
                          val udid: String?)
