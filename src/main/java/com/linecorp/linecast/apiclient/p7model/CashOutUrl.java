/*
 * Mutable holder of a single URL with Lombok-generated accessors.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public class CashOutUrl {
	private String url;
}
