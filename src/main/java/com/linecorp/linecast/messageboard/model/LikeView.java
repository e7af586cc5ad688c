/*
 * Mutable serializable pairing of a LikeCounterView with a liked flag that defaults to false.
 */
package com.linecorp.linecast.messageboard.model;

import java.io.Serializable;

@lombok.Data
public class LikeView implements Serializable {
    private static final long serialVersionUID = 7352857416955828400L;
    private LikeCounterView likeCounter;
    private boolean liked;
}
