/*
 * Mutable poll option, holding a name and a count, that is filled from the chat module's option
 * type.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class PollOptionView {
    private String name;
    private long count;

    public void copy(com.linecorp.linecast.p7chat.model.data.PollOptionView v) {
        this.name = v.getName();
        this.count = v.getCount();
    }
}
