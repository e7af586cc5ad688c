/*
 * Immutable serializable category with ID, name and default name; the ID is a boxed Long and may
 * be null.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

/**
 *   * id：number type
 *   * name：string type
 */
@Value
public class Category implements Serializable {
	private static final long serialVersionUID = -7852741163300467668L;
	private final String defaultName;
    private final Long id;
    private final String name;
}
