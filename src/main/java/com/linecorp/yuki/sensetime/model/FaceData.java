/*
 * Converts one SenseTime face result into plain fields: id, rect, eye distance, pitch, yaw, roll,
 * action flags, and 106 landmark points flattened as x, y pairs. The constructor fills these from
 * info.face106 and marks the face valid. The extra shape, blend shape, eyeball and vertex rect
 * fields start zeroed or empty and are not filled here.
 */
package com.linecorp.yuki.sensetime.model;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sensetime.stmobile.model.STMobileFaceInfo;
import com.sensetime.stmobile.model.STPoint;

public class FaceData {
    public static final int  POINT_2D = 2;
    public static final int  POINT_3D = 3;
    public static final int  EYEBALL_CENTER_SIZE = 2;
    public static final int  EYEBALL_CENTER_SIZE_2D = EYEBALL_CENTER_SIZE * POINT_2D;
    public static final int  SENSETIME_SHAPE_SIZE = 106;
    public static final int  SENSETIME_EXTRA_SHAPE_SIZE = 134;
    public static final int  SENSETIME_SHAPE_SIZE_2D = SENSETIME_SHAPE_SIZE * POINT_2D;
    public static final int  SENSETIME_EXTRA_SHAPE_SIZE_2D = SENSETIME_EXTRA_SHAPE_SIZE * POINT_2D;
    public static final int  BLEND_SHAPE_FEATURE_SIZE = 51;

    /**
     * A shared empty array; being length zero, it can hold no written values.
     */
    public static float[] NULL_FLOAT_ARRAY = new float[0];

    public int id;
    public int sensetimeId;
    public boolean isValid;

    public float eyeDist;
    public float pitch;
    public float yaw;
    public float roll;
    public float[] sensetimeShape;   // Size: SENSETIME_SHAPE_SIZE_2D
    public float[] sensetimeExtraShape = new float[SENSETIME_EXTRA_SHAPE_SIZE_2D];
    public float[] blendShapeCoefficients = new float[BLEND_SHAPE_FEATURE_SIZE];   // blendShapeCoefficients.length == `blendShapeFeatureSize`
    public float[] eyeBallCenter = new float[EYEBALL_CENTER_SIZE_2D];
    public long faceAction;
    public RectF faceRect = new RectF();
    public RectF vertexFaceRect = new RectF();

    public FaceData(STMobileFaceInfo info, int index) {
        id = index;
        sensetimeId = info.face106.getID();
        // The native rect becomes an integer Rect first, then is copied into the float faceRect.
        Rect rect = info.face106.getRect().convertToRect();
        faceRect.set(rect.left, rect.top, rect.right, rect.bottom);
        eyeDist = info.face106.getEyeDist();
        pitch = info.face106.getPitch();
        yaw = info.face106.getYaw();
        roll = info.face106.getRoll();
        faceAction = info.getFaceAction();
        sensetimeShape = new float[SENSETIME_SHAPE_SIZE_2D];
        convertSenseTimeSTPointToFloatArray(sensetimeShape, info.face106.getPointsArray());
        isValid = true;
    }

    /**
     * Builds length new PointF objects, each at (0, 0) and unrelated to this face's data. A length
     * of 0 gives an empty array.
     */
    public PointF[] buildPointArray(int length) {
        PointF[] array = new PointF[length];
        for (int i = 0; i < array.length; i++) {
            array[i] = new PointF();
        }
        return array;
    }

    // conver STPoint to float[] coordinate
    private void convertSenseTimeSTPointToFloatArray(float[] out, STPoint[] points) {
        for (int i = 0; i < SENSETIME_SHAPE_SIZE; i++) {
            int index = i * POINT_2D;
            out[index] = points[i].getX();
            out[index + 1] = points[i].getY();
        }
    }
}
