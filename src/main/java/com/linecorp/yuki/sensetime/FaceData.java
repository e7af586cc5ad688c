/*
 * Copies one detected face from an STMobileFaceInfo into public fields: a caller-assigned id, the
 * detector's own id, the bounding rect, eye distance, pitch, yaw, roll, action flags, and the 106
 * landmark points as interleaved x, y floats. The constructor sizes the blend-shape, extra-shape
 * and eyeball arrays and vertexFaceRect but leaves them at zero. isValid is set true once copying
 * finishes.
 */
package com.linecorp.yuki.sensetime;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sensetime.stmobile.model.STMobileFaceInfo;
import com.sensetime.stmobile.model.STPoint;

public class FaceData {
    public static final int POINT_2D = 2;
    public static final int POINT_3D = 3;
    public static final int BLEND_SHAPE_FEATURE_SIZE = 51;

    /**
     * Point counts; the _2D sizes double them for x, y pairs, so 106 points take 212 floats and
     * 134 take 268.
     */
    public static final int SENSETIME_SHAPE_SIZE = 106;
    public static final int SENSETIME_EXTRA_SHAPE_SIZE = 134;
    public static final int EYEBALL_CENTER_SIZE = 2;

    public static final int SENSETIME_SHAPE_SIZE_2D = SENSETIME_SHAPE_SIZE * POINT_2D;
    public static final int SENSETIME_EXTRA_SHAPE_SIZE_2D = SENSETIME_EXTRA_SHAPE_SIZE * POINT_2D;
    public static final int EYEBALL_CENTER_SIZE_2D = EYEBALL_CENTER_SIZE * POINT_2D;

    public static float[] NULL_FLOAT_ARRAY = new float[]{};

    public float[] blendShapeCoefficients = new float[BLEND_SHAPE_FEATURE_SIZE];
    public int id;
    public RectF faceRect = new RectF();
    public RectF vertexFaceRect = new RectF();
    public float eyeDist;
    public float pitch;
    public float yaw;
    public float roll;
    public float[] sensetimeShape = new float[SENSETIME_SHAPE_SIZE_2D];
    public float[] sensetimeExtraShape = new float[SENSETIME_EXTRA_SHAPE_SIZE_2D];
    public float[] eyeBallCenter = new float[EYEBALL_CENTER_SIZE_2D];
    public long faceAction;
    public boolean isValid;
    public int sensetimeId;

    public FaceData(STMobileFaceInfo mobileFace, int newId) {
        this.id = newId;

        this.sensetimeId = mobileFace.face106.getID();
        // The values pass through an integer Rect, so faceRect holds whole-number coordinates.
        Rect srcRect = mobileFace.face106.getRect().convertToRect();
        this.faceRect.set(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
        this.eyeDist = mobileFace.face106.getEyeDist();
        this.pitch = mobileFace.face106.getPitch();
        this.yaw = mobileFace.face106.getYaw();
        this.roll = mobileFace.face106.getRoll();

        this.faceAction = mobileFace.getFaceAction();

        convertSenseTimeSTPointToFloatArray(sensetimeShape, mobileFace.face106.getPointsArray());
        this.isValid = true;
    }

    /**
     * Returns length new PointF objects at (0, 0) without reading this face's data; a negative
     * length throws.
     */
    public PointF[] buildPointArray(int length) {
        PointF[] tmpFaceLandmark = new PointF[length];
        for (int i = 0; i < tmpFaceLandmark.length; i++)
            tmpFaceLandmark[i] = new PointF();
        return tmpFaceLandmark;
    }

    private void convertSenseTimeSTPointToFloatArray(float[] floatArray, STPoint[] stPoints) {
        // Point i lands at indexes 2i and 2i+1, so point 5 fills 10 and 11. stPoints needs at
        // least 106 entries or the loop throws.
        for (int i = 0; i < SENSETIME_SHAPE_SIZE; i++) {
            floatArray[i * POINT_2D] = stPoints[i].getX();
            floatArray[i * POINT_2D + 1] = stPoints[i].getY();
        }
    }
}
