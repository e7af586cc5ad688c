/*
 * Gson type token for List<ItemMappingModel>, which ItemRepository hands to JsonUtils when parsing
 * its asset mapping JSON.
 */
package com.linecorp.linecast.item;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.item.model.ItemMappingModel;

import java.util.List;

final class ItemMappingListToken extends TypeToken<List<ItemMappingModel>> {
    final ItemRepository repository;

    ItemMappingListToken(final ItemRepository repository) {
        this.repository = repository;
    }
}
