/*
 * Extends UserView with follow and on-air state, plus the stream properties kept alongside onAir.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ViewerView extends UserView implements Serializable {
    private static final long serialVersionUID = -513259322956349035L;

    private boolean following;
    private boolean onAir;
    private OnAirStreamPropView onAirStreamProp;
}
