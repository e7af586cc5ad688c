package com.linecorp.andromeda.render.common;

import static com.linecorp.andromeda.render.common.RenderConst.INPUT_TYPE_RAW_DATA;
import static com.linecorp.andromeda.render.common.RenderConst.INPUT_TYPE_TEXTURE;

/**
 * RenderSource 의 타입들을 정의합니다.
 */
public enum RenderSourceType {
    /**
     * 얻어진 색상 정보로 직접 업데이트를 수행해야 합니다.
     */
    RAW_DATA(INPUT_TYPE_RAW_DATA),

    /**
     * 얻어진 색상 정보로 직접 업데이트를 수행해야 합니다.
     */
    NATIVE_RAW_DATA(INPUT_TYPE_RAW_DATA),

    /**
     * 이미 업데이트 처리된 Texture 정보를 사용합니다.
     */
    TEXTURE(INPUT_TYPE_TEXTURE);

    /**
     * Input type id for native code; it is not unique across constants.
     */
    public final int id;

    RenderSourceType(int id) {
        this.id = id;
    }
}
