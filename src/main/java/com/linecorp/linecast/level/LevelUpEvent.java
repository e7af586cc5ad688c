/*
 * Marker event that LevelUpManager.checkLevelUps posts on EventBus when stored levels differ.
 */
package com.linecorp.linecast.level;

public final class LevelUpEvent {
    public LevelUpEvent() {

    }
}
