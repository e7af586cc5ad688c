/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core.internal.scribe;

public class EventNamespace {
    public final String client;
    public final String page;
    public final String section;
    public final String component;
    public final String element;
    public final String action;

    public EventNamespace(String client, String page, String section, String component, String element, String action) {
        this.client = client;
        this.page = page;
        this.section = section;
        this.component = component;
        this.element = element;
        this.action = action;
    }

    public static class Builder {
        private String client;
        private String page;
        private String section;
        private String component;
        private String element;
        private String action;

        public Builder setClient(String client) { this.client = client; return this; }
        public Builder setPage(String page) { this.page = page; return this; }
        public Builder setSection(String section) { this.section = section; return this; }
        public Builder setComponent(String component) { this.component = component; return this; }
        public Builder setElement(String element) { this.element = element; return this; }
        public Builder setAction(String action) { this.action = action; return this; }

        public EventNamespace builder() {
            return new EventNamespace(client, page, section, component, element, action);
        }
    }
}
