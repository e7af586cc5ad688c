/*
 * Immutable category record with an int ID, name and default name.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class CategoryView {
    private final String defaultName;
    private final int id;
    private final String name;
}
