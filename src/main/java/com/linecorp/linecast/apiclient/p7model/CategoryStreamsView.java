/*
 * Mutable category record with ID, names and the list of its streams.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.Data;

@Data
public class CategoryStreamsView {
    private String defaultName;
    private int id;
    private String name;
    private List<StreamView> streams;
}
