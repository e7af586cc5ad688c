package com.linecorp.linecast.apiclient.caller

import f.a.a.b_2

/**
 * Passes the same client up to BaseResponse; this subclass adds no behavior of its own.
 */
class PrimaryApiCaller(private val client: b_2) : BaseResponse(client)
