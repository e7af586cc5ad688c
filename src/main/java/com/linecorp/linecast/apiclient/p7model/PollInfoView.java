/*
 * Mutable poll model that can be filled from the chat module's PollInfoView.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class PollInfoView {
    private long pollId;
    private String templateType;
    private String question;
    /**
     * Starts at -1 until a selection is set or copied in.
     */
    private long selectedIndex = -1;
    private List<PollOptionView> options;
    private long createdTime;

    public void copy(com.linecorp.linecast.p7chat.model.data.PollInfoView v) {
        this.pollId = v.getPollId();
        this.templateType = v.getTemplateType();
        this.question = v.getQuestion();
        this.selectedIndex = v.getSelectedIndex();
        this.createdTime = v.getCreatedTime();
        // A null source list leaves the current options untouched, and a non-null one replaces
        // them with new copies.
        if (v.getOptions() != null) {
            this.options = new ArrayList<>(v.getOptions().size());
            for (com.linecorp.linecast.p7chat.model.data.PollOptionView option : v.getOptions()) {
                PollOptionView pollOptionView = new PollOptionView();
                pollOptionView.copy(option);
                options.add(pollOptionView);
            }
        }
    }
}
