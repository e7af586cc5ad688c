/*
 * Wraps a VipPrivilegeItemView list; being final, it is set only through the Lombok-generated
 * constructor.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public final class VipPrivilegeItemListView implements Serializable {
    private final List<VipPrivilegeItemView> vipPrivilegeItemViewList;
}
