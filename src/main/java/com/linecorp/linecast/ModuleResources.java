/*
 * Exposes a second set of app view ids as ModuleResources.ViewIds.name, each read from the
 * com.linecorp.live.R.id field of the same name. The app R is fully qualified because a bare R
 * here would mean com.linecorp.linecast.R.
 */
package com.linecorp.linecast;

/**
 * View ids under the names the screens use; each is the app R id of the same name.
 */
public final class ModuleResources {
    /**
     * description reads the same app field as com.linecorp.linecast.ViewIds.description, so the
     * two always hold the same value.
     */
    public static final class ViewIds {
        public static final int description = com.linecorp.live.R.id.description;
        public static final int pickBtn = com.linecorp.live.R.id.pickBtn;
        public static final int progressContainer = com.linecorp.live.R.id.progressContainer;
        public static final int randomBtn = com.linecorp.live.R.id.randomBtn;
        public static final int receivedContainer = com.linecorp.live.R.id.receivedContainer;
        public static final int receivedEmptyView = com.linecorp.live.R.id.receivedEmptyView;
        public static final int receivedRecyclerView = com.linecorp.live.R.id.receivedRecyclerView;
        public static final int receivedSwitch = com.linecorp.live.R.id.receivedSwitch;
        public static final int requestCancel = com.linecorp.live.R.id.requestCancel;
        public static final int requestContainer = com.linecorp.live.R.id.requestContainer;
        public static final int requestTitle = com.linecorp.live.R.id.requestTitle;
        public static final int requestUserImage = com.linecorp.live.R.id.requestUserImage;
        public static final int requestUserName = com.linecorp.live.R.id.requestUserName;
        public static final int settingContainer = com.linecorp.live.R.id.settingContainer;

        /**
         * Private constructors here and on the outer class keep both as static holders only.
         */
        private ViewIds() {
        }
    }

    private ModuleResources() {
    }
}
