/*
 * Serializable blind status of a comment, made of a flag and a reason. Lombok @Data generates its
 * accessors, equals and hashCode.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class Blind implements Serializable {
    private static final long serialVersionUID = 6395170084935696426L;

    private boolean blinded;
    private String reason;
}
