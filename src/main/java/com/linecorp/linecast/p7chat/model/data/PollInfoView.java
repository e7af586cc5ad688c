/*
 * Mutable Lombok @Data view of one poll with its options and a selectedIndex, which starts at -1
 * until set.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PollInfoView implements Serializable {
    private long pollId;
    private String templateType;
    private String question;
    private long selectedIndex = -1;
    private List<PollOptionView> options;
    private long createdTime;
}
