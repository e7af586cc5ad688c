/*
 * Stand-in for the SenseTime mobile SDK's human-action detector (proprietary, JNI library st_mobile,
 * on no registry). No model can be created here: createInstance answers an error code and detection
 * finds no face.
 */
package com.sensetime.stmobile;

import android.content.res.AssetManager;

import com.sensetime.stmobile.model.STHumanAction;

/**
 * Every model-loading call fails with -1 and loads nothing, setParam reports 0 without applying
 * anything, and detection returns a fresh empty result whatever image is given.
 */
public class STMobileHumanActionNative {
    /** The SDK's "invalid argument / model not loaded" result. */
    private static final int ST_E_FAIL = -1;

    public enum STMobileExpression {
        ST_MOBILE_EXPRESSION_EYE_BLINK(1),
        ST_MOBILE_EXPRESSION_MOUTH_AH(2),
        ST_MOBILE_EXPRESSION_HEAD_YAW(3),
        ST_MOBILE_EXPRESSION_HEAD_PITCH(4),
        ST_MOBILE_EXPRESSION_BROW_JUMP(5),
        ST_MOBILE_EXPRESSION_HEAD_NORMAL(6),
        ST_MOBILE_EXPRESSION_SIDE_FACE_LEFT(7),
        ST_MOBILE_EXPRESSION_SIDE_FACE_RIGHT(8),
        ST_MOBILE_EXPRESSION_TILTED_FACE_LEFT(9),
        ST_MOBILE_EXPRESSION_TILTED_FACE_RIGHT(10),
        ST_MOBILE_EXPRESSION_HEAD_RISE(11),
        ST_MOBILE_EXPRESSION_HEAD_LOWER(12),
        ST_MOBILE_EXPRESSION_TWO_EYE_CLOSE(13),
        ST_MOBILE_EXPRESSION_TWO_EYE_OPEN(14),
        ST_MOBILE_EXPRESSION_LEFTEYE_OPEN_RIGHTEYE_CLOSE(15),
        ST_MOBILE_EXPRESSION_LEFTEYE_CLOSE_RIGHTEYE_OPEN(16),
        ST_MOBILE_EXPRESSION_MOUTH_OPEN(17),
        ST_MOBILE_EXPRESSION_MOUTH_CLOSE(18),
        ST_MOBILE_EXPRESSION_FACE_LIPS_UPWARD(19),
        ST_MOBILE_EXPRESSION_FACE_LIPS_POUTED(20),
        ST_MOBILE_EXPRESSION_FACE_LIPS_CURL_LEFT(21),
        ST_MOBILE_EXPRESSION_FACE_LIPS_CURL_RIGHT(22);

        private final int code;

        STMobileExpression(int code) {
            this.code = code;
        }

        public int getExpressionCode() {
            return code;
        }
    }

    private boolean created;

    public int createInstance(String modelPath, int config) {
        return ST_E_FAIL;
    }

    public int createInstanceFromAssetFile(String assetModelPath, int config, AssetManager assetManager) {
        return ST_E_FAIL;
    }

    public int addSubModelFromAssetFile(String assetModelPath, AssetManager assetManager) {
        return ST_E_FAIL;
    }

    public int setParam(int type, float value) {
        return 0;
    }

    public STHumanAction humanActionDetect(byte[] imageData, int imageFormat, long detectConfig,
                                           int orientation, int imageWidth, int imageHeight) {
        // The new result has faceCount 0, so its getFaceInfos gives null.
        return new STHumanAction();
    }

    public void destroyInstance() {
        created = false;
    }
}
