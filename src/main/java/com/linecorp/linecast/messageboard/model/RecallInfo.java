/*
 * Serializable, mutable holder for one RecallUser; Lombok @Data supplies getters, setters, equals
 * and hashCode.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class RecallInfo implements Serializable {
    private static final long serialVersionUID = -304127959490836726L;
    private RecallUser user;
}
