/*
 * Wrapper whose single list holds the decoration resources in a response.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class DecorationResourceInfoViewList {
    private ArrayList<DecorationResourceInfoView> decorationList;
}
