/*
 * Four streamer level groups, BEGINNER first and CELEB last by ordinal.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum StreamerLevelGroup {
    BEGINNER, INTERMEDIATE, ADVANCED, CELEB
}
