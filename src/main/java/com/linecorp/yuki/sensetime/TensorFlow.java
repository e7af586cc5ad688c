/*
 * Turns a frame's face landmarks into blend-shape coefficients with a TensorFlow Lite model.
 * setBlendShapeCoefficient drives one pass. First, makeNormalFaceData derives extra contour points
 * from the tracked shape, packs the shape, the extra points and two eyeball points into tfSTFace,
 * and scales them to a face height of 200. Next, makeInputData turns every pairIndex pair into a
 * distance feature. The interpreter then maps those features to 51 outputs, which are copied into
 * the FaceData before two slots are replaced by geometric eye ratios. The working arrays are
 * allocated once in init and reused, so one instance serves one call at a time and must not be
 * used after release.
 */
package com.linecorp.yuki.sensetime;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.linecorp.yuki.sensetime.model.FaceData;
import com.linecorp.yuki.sensetime.util.YukiLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.tensorflow.lite.TensorFlowLite;
import org.tensorflow.lite.Interpreter;

public class TensorFlow {
    private static final String TAG = TensorFlow.class.getSimpleName();
    
    /**
     * Length of the feature vector fed to the model; makeInputData fills one slot per pairIndex
     * pair, so the pair count must not exceed this.
     */
    private static final int INPUT_SIZE = 368;
    /**
     * Number of model outputs copied into FaceData.blendShapeCoefficients, which therefore needs
     * at least 51 slots.
     */
    private static final int OUTPUT_SIZE = 51;
    /**
     * Target face height: coordinates are multiplied by 200 / faceRect.height(), so the distance
     * features do not depend on how large the face appears in the frame.
     */
    private static final int NORMALIZE_COSNT = 200;

    /**
     * Output slots that setBlendShapeCoefficient overwrites with the computed eye values after
     * copying the model result.
     */
    private static final int eyeBlink_L = 0;
    private static final int eyeBlink_R = 7;

    private Interpreter tfLite = null;
    /**
     * Each buffer holds a batch of one row, the shape passed to Interpreter.run; both are
     * allocated in init and reused for every frame.
     */
    private float[][] tfInputData = null;
    private float[][] tfOutputData = null;
    /**
     * Flattened index pairs: entries 2i and 2i+1 name two points in tfSTFace whose distance
     * becomes feature i. A point index p reads floats 2p and 2p+1, so 0–105 are tracked shape
     * points, 106–239 are extra points (extra index plus 106) and 240–241 are the eyeball points;
     * no index may exceed 241.
     */
    private static int[] pairIndex = {
        0, 1,
        0, 117,
        0, 150,
        1, 2,
        1, 117,
        2, 3,
        2, 117,
        3, 4,
        3, 82,
        3, 117,
        4, 5,
        4, 82,
        5, 6,
        5, 82,
        6, 7,
        6, 47,
        6, 82,
        6, 176,
        7, 8,
        7, 176,
        8, 9,
        8, 176,
        9, 10,
        9, 176,
        10, 11,
        10, 176,
        10, 225,
        10, 226,
        11, 12,
        11, 226,
        11, 227,
        12, 13,
        12, 227,
        12, 228,
        13, 14,
        13, 228,
        13, 229,
        14, 15,
        14, 229,
        14, 230,
        15, 16,
        15, 230,
        15, 231,
        16, 17,
        16, 231,
        16, 232,
        16, 233,
        17, 18,
        17, 233,
        17, 234,
        18, 19,
        18, 234,
        18, 235,
        19, 20,
        19, 235,
        19, 236,
        20, 21,
        20, 236,
        20, 237,
        21, 22,
        21, 237,
        21, 238,
        22, 23,
        22, 192,
        22, 238,
        22, 239,
        23, 24,
        23, 192,
        24, 25,
        24, 192,
        25, 26,
        25, 192,
        26, 27,
        26, 51,
        26, 83,
        26, 192,
        27, 28,
        27, 83,
        28, 29,
        28, 83,
        29, 30,
        29, 83,
        29, 139,
        30, 31,
        30, 139,
        31, 32,
        31, 139,
        32, 139,
        32, 163,
        43, 44,
        43, 78,
        43, 79,
        43, 162,
        43, 175,
        44, 45,
        44, 78,
        44, 79,
        44, 116,
        44, 138,
        45, 46,
        45, 80,
        45, 81,
        45, 116,
        45, 138,
        46, 48,
        46, 49,
        46, 50,
        46, 80,
        46, 81,
        47, 48,
        47, 82,
        47, 176,
        47, 177,
        47, 178,
        47, 179,
        47, 180,
        47, 181,
        48, 49,
        48, 80,
        48, 82,
        48, 181,
        48, 182,
        49, 50,
        49, 182,
        49, 183,
        49, 185,
        49, 186,
        50, 51,
        50, 81,
        50, 83,
        50, 186,
        50, 187,
        51, 83,
        51, 187,
        51, 188,
        51, 189,
        51, 190,
        51, 191,
        51, 192,
        78, 116,
        78, 162,
        79, 138,
        79, 175,
        80, 82,
        80, 116,
        81, 83,
        81, 138,
        82, 116,
        82, 117,
        83, 138,
        83, 139,
        106, 107,
        106, 117,
        106, 118,
        107, 108, 107, 119,
        108, 109, 108, 120,
        109, 110, 109, 121,
        110, 111, 110, 122, 110, 240,
        111, 112, 111, 123, 111, 240,
        112, 113, 112, 124,
        113, 114, 113, 125,
        114, 115, 114, 126,
        115, 116, 115, 127,
        116, 117, 116, 127, 116, 162, 116, 240,
        117, 118, 117, 150, 117, 240,
        118, 119, 119, 120, 120, 121, 121, 122, 122, 123, 122, 240,
        123, 124, 123, 240,
        124, 125, 125, 126, 126, 127,
        128, 129, 128, 139, 128, 140,
        129, 130, 129, 141,
        130, 131, 130, 142,
        131, 132, 131, 143,
        132, 133, 132, 144, 132, 241,
        133, 134, 133, 145, 133, 241,
        134, 135, 134, 146,
        135, 136, 135, 147,
        136, 137, 136, 148,
        137, 138, 137, 149,
        138, 139, 138, 149, 138, 175, 138, 241,
        139, 140, 139, 163, 139, 241,
        140, 141, 141, 142, 142, 143, 143, 144, 144, 145, 144, 241,
        145, 146, 145, 241,
        146, 147, 147, 148, 148, 149,
        150, 151, 150, 157,
        151, 152, 151, 157, 151, 158,
        152, 153, 152, 158,
        153, 154, 153, 158, 153, 159,
        154, 155, 154, 159, 154, 160,
        155, 156, 155, 160, 155, 161, 155, 168,
        156, 161, 156, 162, 156, 169,
        157, 158, 158, 159, 159, 160, 160, 161, 161, 162, 162, 175,
        163, 164, 163, 170,
        164, 165, 164, 170, 164, 171,
        165, 166, 165, 171,
        166, 167, 166, 171, 166, 172,
        167, 168, 167, 172, 167, 173,
        168, 169, 168, 173, 168, 174,
        169, 174, 169, 175,
        170, 171, 171, 172, 172, 173, 173, 174, 174, 175,
        176, 177, 176, 193, 176, 225,
        177, 178, 178, 179, 179, 180, 180, 181, 181, 182,
        182, 183, 183, 184,
        183, 185, 184, 185, 185, 186, 186, 187,
        187, 188, 188, 189, 189, 190, 190, 191, 191, 192,
        192, 209, 192, 239,
        193, 194, 193, 201, 193, 210, 193, 217,
        194, 195, 194, 210,
        195, 196, 195, 211,
        196, 197, 196, 212,
        197, 198, 197, 213,
        198, 199, 198, 214,
        199, 200, 199, 215,
        200, 201, 200, 216,
        201, 202, 201, 209, 201, 217,
        202, 203, 202, 218,
        203, 204, 203, 219,
        204, 205, 204, 220,
        205, 206, 205, 221,
        206, 207, 206, 222,
        207, 208, 207, 223,
        208, 209, 208, 224,
        209, 217, 209, 224,
        210, 211, 211, 212,
        212, 213, 213, 214, 214, 215, 215, 216, 216, 217,
        217, 218, 218, 219,
        219, 220, 220, 221, 221, 222, 222, 223, 223, 224,
        225, 226, 226, 227, 227, 228, 228, 229, 229, 230, 230, 231, 231, 232,
        232, 233, 233, 234, 234, 235, 235, 236, 236, 237, 237, 238, 238, 239
    };
    /**
     * Working landmark buffer of 484 floats (242 points): 212 from sensetimeShape, 268 from the
     * extra shape and 4 from the eyeball points, all scaled in place by makeNormalFaceData.
     */
    private float[] tfSTFace;

    /**
     * Loads the model straight from a file on disk, then allocates the working buffers.
     */
    public TensorFlow(String modelFilePath) {
        tfLite = new Interpreter(new File(modelFilePath));
        init();
    }

    /**
     * Memory-maps only the asset's byte range, because openFd can return a descriptor for a larger
     * containing file; the start offset and declared length select the model. The mapping stays
     * valid after the stream and descriptor are closed, since a MappedByteBuffer does not depend
     * on its channel.
     */
    public TensorFlow(Context context) throws Exception {
        AssetFileDescriptor fileDescriptor = context.getAssets().openFd("Y_Vision_1.0.0.tflite");
        FileDescriptor descriptor = fileDescriptor.getFileDescriptor();
        FileInputStream inputStream = new FileInputStream(descriptor);
        FileChannel channel = inputStream.getChannel();
        long startOffset = fileDescriptor.getStartOffset();
        long declaredLength = fileDescriptor.getDeclaredLength();
        MappedByteBuffer mappedByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        inputStream.close();
        fileDescriptor.close();
        tfLite = new Interpreter(mappedByteBuffer);
        init();
    }

    /**
     * Allocates the buffers whose sizes the rest of the class relies on; both constructors call it
     * only after the interpreter exists.
     */
    private void init() {
        tfInputData = new float[1][INPUT_SIZE];
        tfOutputData = new float[1][OUTPUT_SIZE];
        tfSTFace = new float[212 + 67 * 4 + 4];
        YukiLog.d(TAG, "tflite version" + TensorFlowLite.runtimeVersion());
    }

    /**
     * Closes the native interpreter once, and repeated calls do nothing. setBlendShapeCoefficient
     * must not be called afterwards, because tfLite is then null.
     */
    public void release() {
        if (tfLite != null) {
            tfLite.close();
            tfLite = null;
        }
    }

    /**
     * The order matters: tfSTFace must be filled and scaled before features are built, and the eye
     * slots are written after the arraycopy, otherwise the model values would replace them.
     */
    public void setBlendShapeCoefficient(FaceData faceData) {
        makeNormalFaceData(faceData);
        makeInputData(tfInputData[0], tfSTFace);
        tfLite.run(tfInputData, tfOutputData);
        System.arraycopy(tfOutputData[0], 0, faceData.blendShapeCoefficients, 0, OUTPUT_SIZE);
        // The left value reads points 128–149, which are extra points 22–43 filled by
        // calcRightEyelid; the right value reads 106–127, which are extra points 0–21 from
        // calcLeftEyelid.
        faceData.blendShapeCoefficients[eyeBlink_L] = calcEyes(getLeftEyeValue(tfSTFace));
        faceData.blendShapeCoefficients[eyeBlink_R] = calcEyes(getRightEyeValue(tfSTFace));
    }

    /**
     * Writes the derived extra shape and eyeball points back into faceData itself, then copies all
     * three arrays into tfSTFace. sensetimeShape needs at least 212 floats, sensetimeExtraShape
     * 268 and eyeBallCenter 4.
     */
    private void makeNormalFaceData(FaceData faceData) {
        calcExtraShape(faceData.sensetimeShape, faceData.sensetimeExtraShape);
        calcCenterEyeball(faceData.sensetimeShape, faceData.eyeBallCenter);

        System.arraycopy(faceData.sensetimeShape, 0, tfSTFace, 0, 212);
        System.arraycopy(faceData.sensetimeExtraShape, 0, tfSTFace, 212, 67 * 4);
        System.arraycopy(faceData.eyeBallCenter, 0, tfSTFace, 212 + 67 * 4, 4);

        // Example: a face rectangle 400 pixels high gives a factor of 0.5, so a 60-pixel distance
        // becomes 30. A height of zero makes the factor infinite, turning every coordinate
        // infinite or NaN.
        float factor = (float) NORMALIZE_COSNT / faceData.faceRect.height();
        for (int i = 0; i < tfSTFace.length; i++) {
            tfSTFace[i] *= factor;
        }
    }

    /**
     * Slot i receives the Euclidean distance between the two points of pair i, so the feature
     * order follows pairIndex; reordering pairs changes which model input each distance reaches.
     */
    private static void makeInputData(float[] inputData, float[] shapes) {
        for (int i = 0; i < pairIndex.length / 2; i++) {
            int index1 = pairIndex[i * 2];
            int index2 = pairIndex[i * 2 + 1];
            inputData[i] = distance(shapes, index1, index2);
        }
    }

    /**
     * The parameter order differs from midPoint here: the destination index comes before the
     * source index.
     */
    private static void copyPoint(float[] src, float[] dst, int dstIndex, int srcIndex) {
        dst[dstIndex * 2] = src[srcIndex * 2];
        dst[dstIndex * 2 + 1] = src[srcIndex * 2 + 1];
    }

    private static void midPoint(float[] src, float[] dst, int dstIndex, int i, int k) {
        dst[dstIndex * 2] = (src[i * 2] + src[k * 2]) / 2.0f;
        dst[dstIndex * 2 + 1] = (src[i * 2 + 1] + src[k * 2 + 1]) / 2.0f;
    }

    /**
     * Writes the points one quarter and three quarters of the way from point i to point k.
     * Example: x1 = 0 and x2 = 8 give a centre of 4, then 2 at dstIndex1 and 6 at dstIndex2.
     */
    private static void quarterPoints(float[] src, float[] dst, int dstIndex1, int dstIndex2, int i, int k) {
        float x1 = src[i * 2];
        float y1 = src[i * 2 + 1];
        float x2 = src[k * 2];
        float y2 = src[k * 2 + 1];

        float x = (x1 + x2) / 2.0f;
        float y = (y1 + y2) / 2.0f;

        dst[dstIndex1 * 2] = (x1 + x) / 2.0f;
        dst[dstIndex1 * 2 + 1] = (y1 + y) / 2.0f;
        dst[dstIndex2 * 2] = (x2 + x) / 2.0f;
        dst[dstIndex2 * 2 + 1] = (y2 + y) / 2.0f;
    }

    /**
     * Works like quarterPoints but also stores the centre: from x1 = 0 to x2 = 8 it writes 2, 4
     * and 6 to the three destinations, i.e. the quarter, half and three-quarter positions.
     */
    private static void thirdPoints(float[] src, float[] dst, int dstIndex1, int dstIndex2, int dstIndex3, int i, int k) {
        float x1 = src[i * 2];
        float y1 = src[i * 2 + 1];
        float x2 = src[k * 2];
        float y2 = src[k * 2 + 1];

        float x = (x1 + x2) / 2.0f;
        float y = (y1 + y2) / 2.0f;

        dst[dstIndex1 * 2] = (x1 + x) / 2.0f;
        dst[dstIndex1 * 2 + 1] = (y1 + y) / 2.0f;
        dst[dstIndex2 * 2] = x;
        dst[dstIndex2 * 2 + 1] = y;
        dst[dstIndex3 * 2] = (x2 + x) / 2.0f;
        dst[dstIndex3 * 2 + 1] = (y2 + y) / 2.0f;
    }

    /**
     * Indices are point numbers, not float offsets; point p lives at floats 2p and 2p+1.
     */
    private static float distance(float[] shapes, int index1, int index2) {
        float x = shapes[index2 * 2] - shapes[index1 * 2];
        float y = shapes[index2 * 2 + 1] - shapes[index1 * 2 + 1];
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Sums ten spans between paired contour points and divides by the span between points 138 and
     * 139, giving a size-independent ratio. If those two points coincide, the result is infinite
     * or NaN.
     */
    private static float getLeftEyeValue(float[] shapes) {
        float sum = 0.0f;
        sum += distance(shapes, 128, 140);
        sum += distance(shapes, 129, 141);
        sum += distance(shapes, 130, 142);
        sum += distance(shapes, 131, 143);
        sum += distance(shapes, 132, 144);
        sum += distance(shapes, 133, 145);
        sum += distance(shapes, 134, 146);
        sum += distance(shapes, 135, 147);
        sum += distance(shapes, 136, 148);
        sum += distance(shapes, 137, 149);
        return sum / distance(shapes, 138, 139);
    }

    /**
     * Computes the same ratio on points 106–127, dividing by the distance between points 116 and
     * 117.
     */
    private static float getRightEyeValue(float[] shapes) {
        float sum = 0.0f;
        sum += distance(shapes, 106, 118);
        sum += distance(shapes, 107, 119);
        sum += distance(shapes, 108, 120);
        sum += distance(shapes, 109, 121);
        sum += distance(shapes, 110, 122);
        sum += distance(shapes, 111, 123);
        sum += distance(shapes, 112, 124);
        sum += distance(shapes, 113, 125);
        sum += distance(shapes, 114, 126);
        sum += distance(shapes, 115, 127);
        return sum / distance(shapes, 116, 117);
    }

    /**
     * Linear map with no clamping: an eyeValue of 1.5 gives about 0.533 and 2.46 gives about 0.
     * Larger ratios go negative, and ratios near 0 give values above 1.
     */
    private static float calcEyes(float eyeValue) {
        float fValue = eyeValue;
        fValue = (float) (fValue * (-5.0 / 9.0) + 7.0 / 6.0 + 0.2);
        return fValue;
    }

    /**
     * Fills extra points 0–21 from tracked points 52–57, 72 and 73, mixing copies, midpoints and
     * quarter points. These destination slots are fixed positions that pairIndex addresses as
     * 106–127.
     */
    private static void calcLeftEyelid(float[] src, float[] dst) {
        quarterPoints(src, dst, 0, 1, 52, 57);
        copyPoint(src, dst, 2, 57);
        quarterPoints(src, dst, 3, 4, 57, 73);
        copyPoint(src, dst, 5, 73);
        midPoint(src, dst, 6, 73, 56);
        copyPoint(src, dst, 7, 56);
        quarterPoints(src, dst, 8, 9, 56, 55);
        copyPoint(src, dst, 10, 55);
        copyPoint(src, dst, 11, 52);
        midPoint(src, dst, 12, 52, 53);
        copyPoint(src, dst, 13, 53);
        quarterPoints(src, dst, 14, 15, 53, 72);
        copyPoint(src, dst, 16, 72);
        quarterPoints(src, dst, 17, 18, 72, 54);
        copyPoint(src, dst, 19, 54);
        quarterPoints(src, dst, 20, 21, 54, 55);
    }

    /**
     * Fills extra points 22–43 from tracked points 58–63, 75 and 76 in the same pattern; pairIndex
     * reaches them as 128–149.
     */
    private static void calcRightEyelid(float[] src, float[] dst) {
        quarterPoints(src, dst, 22, 23, 61, 62);
        copyPoint(src, dst, 24, 62);
        quarterPoints(src, dst, 25, 26, 62, 76);
        copyPoint(src, dst, 27, 76);
        midPoint(src, dst, 28, 63, 76);
        copyPoint(src, dst, 29, 63);
        quarterPoints(src, dst, 30, 31, 58, 63);
        copyPoint(src, dst, 32, 58);
        copyPoint(src, dst, 33, 61);
        midPoint(src, dst, 34, 60, 61);
        copyPoint(src, dst, 35, 60);
        quarterPoints(src, dst, 36, 37, 75, 60);
        copyPoint(src, dst, 38, 75);
        quarterPoints(src, dst, 39, 40, 75, 59);
        copyPoint(src, dst, 41, 59);
        quarterPoints(src, dst, 42, 43, 58, 59);
    }

    /**
     * Fills extra points 44–56 with copies and midpoints of tracked points 33–37 and 64–67.
     */
    private static void calcLeftEyebrow(float[] src, float[] dst) {
        copyPoint(src, dst, 44, 33);
        midPoint(src, dst, 45, 33, 34);
        midPoint(src, dst, 46, 34, 35);
        copyPoint(src, dst, 47, 35);
        midPoint(src, dst, 48, 35, 36);
        midPoint(src, dst, 49, 36, 37);
        copyPoint(src, dst, 50, 37);
        copyPoint(src, dst, 51, 64);
        midPoint(src, dst, 52, 64, 65);
        copyPoint(src, dst, 53, 65);
        copyPoint(src, dst, 54, 66);
        midPoint(src, dst, 55, 66, 67);
        copyPoint(src, dst, 56, 67);
    }

    /**
     * Fills extra points 57–69 from tracked points 38–42 and 68–71, walking the source indices
     * downward.
     */
    private static void calcRightEyebrow(float[] src, float[] dst) {
        copyPoint(src, dst, 57, 42);
        midPoint(src, dst, 58, 41, 42);
        midPoint(src, dst, 59, 40, 41);
        copyPoint(src, dst, 60, 40);
        midPoint(src, dst, 61, 39, 40);
        midPoint(src, dst, 62, 38, 39);
        copyPoint(src, dst, 63, 38);
        copyPoint(src, dst, 64, 71);
        midPoint(src, dst, 65, 70, 71);
        copyPoint(src, dst, 66, 70);
        copyPoint(src, dst, 67, 69);
        midPoint(src, dst, 68, 68, 69);
        copyPoint(src, dst, 69, 68);
    }

    /**
     * Fills extra points 70–103: points 84–90 are interpolated with quarter points and midpoints,
     * then points 96–100 with the three-point split.
     */
    private static void calcUpperLip(float[] src, float[] dst) {
        copyPoint(src, dst, 70, 84);
        quarterPoints(src, dst, 71, 72, 84, 85);
        copyPoint(src, dst, 73, 85);
        quarterPoints(src, dst, 74, 75, 85, 86);
        copyPoint(src, dst, 76, 86);
        midPoint(src, dst, 77, 86, 87);
        copyPoint(src, dst, 78, 87);
        midPoint(src, dst, 79, 87, 88);
        copyPoint(src, dst, 80, 88);
        quarterPoints(src, dst, 81, 82, 88, 89);
        copyPoint(src, dst, 83, 89);
        quarterPoints(src, dst, 84, 85, 89, 90);
        copyPoint(src, dst, 86, 90);
        copyPoint(src, dst, 87, 96);
        thirdPoints(src, dst, 88, 89, 90, 96, 97);
        copyPoint(src, dst, 91, 97);
        thirdPoints(src, dst, 92, 93, 94, 97, 98);
        copyPoint(src, dst, 95, 98);
        thirdPoints(src, dst, 96, 97, 98, 98, 99);
        copyPoint(src, dst, 99, 99);
        thirdPoints(src, dst, 100, 101, 102, 99, 100);
        copyPoint(src, dst, 103, 100);
    }

    /**
     * Fills extra points 104–133. Since 133 is the highest, sensetimeExtraShape needs 134 points,
     * the 268 floats reserved by init. Source points 84, 90 and 100 are shared endpoints with
     * calcUpperLip.
     */
    private static void calcBottomLip(float[] src, float[] dst) {
        thirdPoints(src, dst, 104, 105, 106, 96, 103);
        copyPoint(src, dst, 107, 103);
        thirdPoints(src, dst, 108, 109, 110, 103, 102);
        copyPoint(src, dst, 111, 102);
        thirdPoints(src, dst, 112, 113, 114, 102, 101);
        copyPoint(src, dst, 115, 101);
        thirdPoints(src, dst, 116, 117, 118, 101, 100);
        quarterPoints(src, dst, 119, 120, 84, 95);
        quarterPoints(src, dst, 121, 122, 95, 94);
        copyPoint(src, dst, 123, 94);
        quarterPoints(src, dst, 124, 125, 94, 93);
        copyPoint(src, dst, 126, 93);
        quarterPoints(src, dst, 127, 128, 93, 92);
        copyPoint(src, dst, 129, 92);
        quarterPoints(src, dst, 130, 131, 92, 91);
        quarterPoints(src, dst, 132, 133, 91, 90);
    }

    /**
     * Copies tracked points 104 and 105 as the two eyeball points, which become tfSTFace points
     * 240 and 241.
     */
    private static void calcCenterEyeball(float[] src, float[] dst) {
        copyPoint(src, dst, 0, 104);
        copyPoint(src, dst, 1, 105);
    }

    /**
     * Each helper writes a disjoint range of destination points and only reads src, so their call
     * order does not change the result.
     */
    private static void calcExtraShape(float[] src, float[] dst) {
        calcLeftEyelid(src, dst);
        calcRightEyelid(src, dst);
        calcLeftEyebrow(src, dst);
        calcRightEyebrow(src, dst);
        calcUpperLip(src, dst);
        calcBottomLip(src, dst);
    }
}
