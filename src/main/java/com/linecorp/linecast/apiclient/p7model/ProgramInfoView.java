/*
 * Serializable snapshot of one program: its id, status and chat room URL, plus optional play info
 * and next schedule. All values are set once in the constructor. playInfoView and nextSchedule are
 * marked Nullable, so callers must check them before use. equals and hashCode compare all five
 * fields null-safely in declaration order, and toString prints them in the same order.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.enums.ProgramStatus;

import java.io.Serializable;

public final class ProgramInfoView implements Serializable {

    /**
     * Beyond the fixed serialVersionUID, serializing this object requires any non-null
     * PlayInfoView, ProgramScheduleView and ProgramStatus it holds to be serializable too;
     * otherwise writing it fails.
     */
    private static final long serialVersionUID = -4197168788723489862L;

    private final String programId;
    /**
     * Null when no play info is attached. equals treats two nulls as a match.
     */
    @Nullable
    private final PlayInfoView playInfoView;
    /**
     * Null when no next schedule was given.
     */
    @Nullable
    private final ProgramScheduleView nextSchedule;
    private final ProgramStatus programStatus;
    private final String chatRoomUrl;

    /**
     * No argument is validated, so programId, programStatus and chatRoomUrl can also be null even
     * though only two parameters are annotated.
     */
    public ProgramInfoView(final String programId,
                           @Nullable final PlayInfoView playInfoView,
                           @Nullable final ProgramScheduleView nextSchedule,
                           final ProgramStatus programStatus, final String chatRoomUrl) {
        this.programId = programId;
        this.playInfoView = playInfoView;
        this.nextSchedule = nextSchedule;
        this.programStatus = programStatus;
        this.chatRoomUrl = chatRoomUrl;
    }

    public final String getProgramId() {
        return programId;
    }

    @Nullable
    public final PlayInfoView getPlayInfoView() {
        return playInfoView;
    }

    @Nullable
    public final ProgramScheduleView getNextSchedule() {
        return nextSchedule;
    }

    public final ProgramStatus getProgramStatus() {
        return programStatus;
    }

    public final String getChatRoomUrl() {
        return chatRoomUrl;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ProgramInfoView)) {
            return false;
        }
        final ProgramInfoView other = (ProgramInfoView) o;
        final Object this$programId = this.getProgramId();
        final Object other$programId = other.getProgramId();
        if (this$programId == null ? other$programId != null : !this$programId.equals(other$programId)) {
            return false;
        }
        final Object this$playInfoView = this.getPlayInfoView();
        final Object other$playInfoView = other.getPlayInfoView();
        // Delegates to PlayInfoView.equals, so equality of the nested view depends on that class.
        if (this$playInfoView == null ? other$playInfoView != null : !this$playInfoView.equals(other$playInfoView)) {
            return false;
        }
        final Object this$nextSchedule = this.getNextSchedule();
        final Object other$nextSchedule = other.getNextSchedule();
        if (this$nextSchedule == null ? other$nextSchedule != null : !this$nextSchedule.equals(other$nextSchedule)) {
            return false;
        }
        final Object this$programStatus = this.getProgramStatus();
        final Object other$programStatus = other.getProgramStatus();
        if (this$programStatus == null ? other$programStatus != null : !this$programStatus.equals(other$programStatus)) {
            return false;
        }
        final Object this$chatRoomUrl = this.getChatRoomUrl();
        final Object other$chatRoomUrl = other.getChatRoomUrl();
        if (this$chatRoomUrl == null ? other$chatRoomUrl != null : !this$chatRoomUrl.equals(other$chatRoomUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Every null field contributes 0, so a view with all five fields null hashes to 59^5 =
        // 714924299.
        final Object $programId = this.getProgramId();
        result = result * PRIME + ($programId == null ? 0 : $programId.hashCode());
        final Object $playInfoView = this.getPlayInfoView();
        result = result * PRIME + ($playInfoView == null ? 0 : $playInfoView.hashCode());
        final Object $nextSchedule = this.getNextSchedule();
        result = result * PRIME + ($nextSchedule == null ? 0 : $nextSchedule.hashCode());
        final Object $programStatus = this.getProgramStatus();
        result = result * PRIME + ($programStatus == null ? 0 : $programStatus.hashCode());
        final Object $chatRoomUrl = this.getChatRoomUrl();
        result = result * PRIME + ($chatRoomUrl == null ? 0 : $chatRoomUrl.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // Calls toString on the nested views, so the output also depends on how those classes
        // print.
        return "ProgramInfoView(programId=" + this.getProgramId() + ", playInfoView=" + this.getPlayInfoView() + ", nextSchedule=" + this.getNextSchedule() + ", programStatus=" + this.getProgramStatus() + ", chatRoomUrl=" + this.getChatRoomUrl() + ")";
    }
}
