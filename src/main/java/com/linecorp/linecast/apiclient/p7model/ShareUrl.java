/*
 * Serializable, mutable wrapper for one url string, with Lombok getters, setters and equality.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ShareUrl implements Serializable {
    private static final long serialVersionUID = 248646019390116550L;
    private String url;
}
