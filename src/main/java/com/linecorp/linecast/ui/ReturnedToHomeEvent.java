package com.linecorp.linecast.ui;

/** Posted on the default EventBus when a back press returns the main screen to the home tab. */
public final class ReturnedToHomeEvent {
}
