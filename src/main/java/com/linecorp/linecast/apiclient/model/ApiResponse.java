/*
 * Base model for API replies, holding an integer status with Lombok accessors.
 */
package com.linecorp.linecast.apiclient.model;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ApiResponse {
    protected int status;
}
