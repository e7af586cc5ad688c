package com.linecorp.linecast.ui.player.pk

enum class PkItem(
        /**
         * fromId 에서 아이템을 찾을 때 사용하는 키값
         */
        private val key: String,
        /**
         * 해당 항목의 지속 시간 - ms단위
         */
        val durationMillis: Long,
        /**
         * 버전 정보
         */
        private val version: String
) {
    // 알수없음
    UNKNOWN("pk_unknown_item", 0L, "1.0.0"),

    // 더블포인트
    DOUBLE_POINT("pk_double_point",15_000L, "1.0.0"),

    // 포인트 수집
    COLLECT_POINT("pk_collect_point", 5_000L, "1.0.0"),

    // 크기 축소
    DOWN_SIZE_BOMB("pk_down_size_bomb", 15_000L, "1.0.0"),

    // 화면 블러
    BLUR_BOMB("pk_blur_bomb", 15_000L, "1.0.0");



    /**
     * fromId matches on key, not on the enum name; a null or unmatched id gives UNKNOWN, whose
     * duration is 0.
     */
    companion object {

        /**
         * Pkitem에 사용할 아이템 오프셋 데이터
         * 세가지 형태로 준비되있음 강, 중, 약
         */
        val strongShakeOffsets = listOf(-7F, 7F, -7F, 7F, -7F, 0F)
        /**
         * Each list ends at 0F so the shake settles back at its starting offset.
         */
        val mediumShakeOffsets = listOf(-6F, 6F, -6F, 6F, -6F, 0F)
        /**
         * Alternating signs of equal size make the weak shake move evenly to both sides.
         */
        val weakShakeOffsets = listOf(-5F, 5F, -5F, 5F, -5F, 0F)

        // 키값에 맞는 아이템, 없으면 UNKNOWN
        fun fromId(id: String?): PkItem = values().find { it.key == id } ?: UNKNOWN
    }
}
