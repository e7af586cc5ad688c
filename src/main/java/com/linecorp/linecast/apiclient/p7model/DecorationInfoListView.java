/*
 * Wrapper whose single list holds the decorations in a response.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.ArrayList;

import lombok.Data;

@Data
public class DecorationInfoListView {
    private ArrayList<DecorationInfoView> decorationList;
}
