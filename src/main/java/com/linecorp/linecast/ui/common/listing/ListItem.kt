/*
 * Row model giving its layout id and its binding variable ids.
 */
package com.linecorp.linecast.ui.common.listing

interface ListItem {
  fun getViewType(): Int
  fun getItemVariableId(): Int
  fun getListenerVariableId(): Int
}
