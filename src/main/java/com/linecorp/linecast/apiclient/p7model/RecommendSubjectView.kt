/*
 * Carries a nullable list of recommended debate subjects as plain strings.
 */
package com.linecorp.linecast.apiclient.p7model

data class RecommendSubjectView(
    val debateSubjects: List<String>?
)
