/*
 * Carries a crash Throwable across a Parcel, together with reporting settings: report and send
 * modes, enable and debug flags, dialog resource ids, maximum file size and session log mode.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in exactly the same order,
 * because a Parcel is read back by position.
 */
package com.cyvevik.crash.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvevik.crash.CrashReportMode;
import com.cyvevik.crash.SendMode;
import com.cyvevik.crash.SessionLogMode;

public final class BrokenInfo implements Parcelable {

    public Throwable throwable;
    public Boolean neloDebug;
    public Boolean neloEnable;
    public CrashReportMode crashReportMode;
    public SendMode neloSendMode;

    public int resDialogTitle = -1;
    public int resDialogText = -1;
    public int resDialogIcon = -1;

    public SessionLogMode sendInitLog;

    public int maxFileSize = -1;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flag) {
        // The order here is throwable, then the dialog ids as icon, title and text, then the two
        // modes, enable, debug, maxFileSize and sendInitLog. A new field must be added at the same
        // position in createFromParcel.
        dest.writeSerializable(throwable);
        dest.writeInt(resDialogIcon);
        dest.writeInt(resDialogTitle);
        dest.writeInt(resDialogText);
        dest.writeSerializable(crashReportMode);
        dest.writeSerializable(neloSendMode);
        dest.writeSerializable(neloEnable);
        dest.writeSerializable(neloDebug);
        dest.writeInt(maxFileSize);
        dest.writeSerializable(this.sendInitLog);
    }

    @Override
    public final String toString() {
        return "BrokenInfo{" +
                "throwable=" + throwable +
                ", resDialogIcon=" + resDialogIcon +
                ", resDialogTitle=" + resDialogTitle +
                ", resDialogText=" + resDialogText +
                ", crashReportMode=" + crashReportMode +
                ", neloSendMode=" + neloSendMode +
                ", neloEnable=" + neloEnable +
                ", neloDebug=" + neloDebug +
                ", sendInitLog=" + sendInitLog +
                ", maxFileSize=" + maxFileSize +
                '}';


    }

    public static final Parcelable.Creator<BrokenInfo> CREATOR = new Parcelable.Creator<BrokenInfo>() {
        @Override
        public final BrokenInfo[] newArray(int size) {
            return new BrokenInfo[size];
        }

        @Override
        public final BrokenInfo createFromParcel(Parcel dest) {
            BrokenInfo info = new BrokenInfo();
            // Reads in writeToParcel's order. Swapping two int reads, such as icon and title,
            // would silently exchange their values rather than fail.
            info.throwable = (Throwable) dest.readSerializable();
            info.resDialogIcon = dest.readInt();
            info.resDialogTitle = dest.readInt();
            info.resDialogText = dest.readInt();
            info.crashReportMode = (CrashReportMode) dest.readSerializable();
            info.neloSendMode = (SendMode) dest.readSerializable();
            info.neloEnable = (Boolean) dest.readSerializable();
            info.neloDebug = (Boolean) dest.readSerializable();
            info.maxFileSize = dest.readInt();
            info.sendInitLog = (SessionLogMode) dest.readSerializable();
            return info;
        }
    };
}
