/*
 * Describes an available decoration resource: its default title and style, and its assets.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class DecorationResourceInfoView {
    private String resourceId;
    private String type;
    private String defaultTitle;
    private String defaultStyle;
    private DecorationAssets assets;
    public long updateTime;
}
