/*
 * Mutable serializable holder of a single int count, which is zero until set.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;

@lombok.Data
public class LikeCounterView implements Serializable {
    private static final long serialVersionUID = -2399695773357719853L;
    private int count;
}
