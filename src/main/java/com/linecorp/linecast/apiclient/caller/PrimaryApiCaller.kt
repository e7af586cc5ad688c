/*
 * Passes its HttpException to BaseResponse and also keeps it privately.
 */
package com.linecorp.linecast.apiclient.caller

import retrofit2.HttpException

class PrimaryApiCaller(private val client: HttpException) : BaseResponse(client)
