/*
 * Mutable record of a placed decoration, with Lombok accessors and a hand-written clone.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public class DecorationInfoView {
    private long decorationId;
    private String decorationResourceId;
    private String title;
    private String type;
    private DecorationStyleView style;
    private long createdTime;

    @Override
    public Object clone() throws CloneNotSupportedException {
        DecorationInfoView o = new DecorationInfoView();
        DecorationStyleView style = new DecorationStyleView();
        style.setCenterX(this.style.getCenterX());
        style.setCenterY(this.style.getCenterY());
        o.decorationId = this.decorationId;
        o.decorationResourceId = this.decorationResourceId;
        o.title = this.title;
        o.type = this.type;
        o.style = style;
        o.createdTime = this.createdTime;
        return o;
    }
}
