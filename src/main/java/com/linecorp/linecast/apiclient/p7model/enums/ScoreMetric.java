/*
 * Two score metrics, RUBY and HEART, with no attached data.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum ScoreMetric {
    RUBY, HEART
}
