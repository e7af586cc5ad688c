/*
 * Runs the face tracker on single still images. A bitmap is converted to NV21 or BGR888 bytes and
 * passed to the inherited trackFaceAction along with the camera config built in onCameraChanged.
 * Faces scoring above 9.0 are stored in faceDatas and sent to the listener. The byte overload
 * reads cc for orientation and preview size, and onCameraChanged is where cc is assigned here.
 * After release clears the listener and isInitialized, frame calls return 0.
 */
package com.linecorp.yuki.sensetime;

import android.content.Context;
import android.graphics.Bitmap;

import com.linecorp.yuki.sensetime.model.CameraConfig;
import com.linecorp.yuki.sensetime.model.FaceData;
import com.linecorp.yuki.sensetime.util.KuruAspectRatio;
import com.linecorp.yuki.sensetime.util.YUVUtils;
import com.linecorp.yuki.sensetime.util.YukiLog;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobileFaceInfo;

import g.a.a.a.a.BitmapUtils;

public class STImageTracker extends Tracker {
  private static final String TAG = STImageTracker.class.getSimpleName();
  private static int createConfigForImage = 327744;

  /**
   * Detection config sent with every trackFaceAction call from the byte overload.
   */
  private long detectConfigForImage = 1L;

  public STImageTracker(Context context, int orientation) {
    super(context, createConfigForImage, orientation);
    assetModelFilePath = "M_SenseME_Face_Picture_5.3.3.model";
  }

  public void setListener(Listener l) {
    listener = l;
  }

  @Override
  public void finalize() throws Throwable {
    YukiLog.d(TAG, "finalize called");
    super.finalize();
  }

  public void release() {
    YukiLog.d(TAG, "release called");

    listener = null;
    super.onRelease();
    isInitialized = false;
  }

  public void onCameraChanged(int cameraWidth, int cameraHeight) {
    // For still images the render size is set equal to the preview size. buildMatrix runs on the
    // new config before any listener sees it.
    cc = new CameraConfig.Builder()
             .previewWidth(cameraWidth)
             .previewHeight(cameraHeight)
             .renderWidth(cameraWidth)
             .renderHeight(cameraHeight)
             .ratio(KuruAspectRatio.of(cameraWidth, cameraHeight))
             .build();
    cc.buildMatrix();
  }

  public void updateCameraConfigToKuru() {
    if (listener != null) {
      listener.onSTFaceTrackerCameraConfigUpdated(cc);
    }
  }

  /**
   * simpleFormat is rewritten to 5 after conversion, so the byte overload is told the buffer's
   * real layout rather than the bitmap's requested one.
   */
  public int updateFaceDataToKuru(Bitmap bitmap, int simpleFormat) {
    long start = System.currentTimeMillis();

    byte[] data;
    String type;
    // 3 is NV21; any other format is fed as BGR888
    if (simpleFormat != 3) {
      // convert bitmap to BGR888
      data = BitmapUtils.toBgr888(bitmap);
      type = "BGR888";
      simpleFormat = 5; // 5 is BGR888
    } else {
      // create NV21 directly
      data = YUVUtils.getNV21(bitmap.getWidth(), bitmap.getHeight(), bitmap);
      type = "NV21";
    }

    YukiLog.d(TAG, "updateFaceDataToKuru: w " + bitmap.getWidth()
        + " X h " + bitmap.getHeight()
        + " bitmap " + type
        + " conversion time " + (System.currentTimeMillis() - start));

    // simpleFormat is set to BGR888 when the bytes were converted, so the tracker is told the
    // actual layout of the buffer.
    return updateFaceDataToKuru(data, simpleFormat);
  }

  public int updateFaceDataToKuru(final byte[] data, int simpleFormat) {
    // Returns 0 before initialization or after release, so the listener is not called.
    if (!this.isInitialized || data == null) {
      return 0;
    }

    STHumanAction stHumanAction = trackFaceAction(data, simpleFormat, detectConfigForImage, cc.cameraOrientation, cc.previewWidth, cc.previewHeight);
    if (stHumanAction == null)
      return 0;

    STMobileFaceInfo[] faceInfo = stHumanAction.getFaceInfos();

    // faceInfo may be null, which gives 0 faces. The count is capped, e.g. 5 detected faces with
    // maxFaceCount 3 leaves 3.
    int totalFaceCount = (faceInfo == null) ? 0 : faceInfo.length;
    totalFaceCount = Math.min(totalFaceCount, maxFaceCount);
    // The array is sized to the capped count, but only faces scoring above 9.0 are packed in from
    // the front. Trailing slots can stay null, so readers must use faceCount and not the array
    // length.
    faceDatas = new FaceData[totalFaceCount];
    faceCount = 0;
    for (int i = 0; i < totalFaceCount; ++i) {
      float score = faceInfo[i].face106.getScore();

      if (score > 9.0) {
        // Keeps the original detection index i, which differs from the slot index when a
        // lower-scoring face was skipped.
        faceDatas[faceCount++] = new FaceData(faceInfo[i], i);
      }
    }
    if (listener != null) {
      listener.onSTFaceTrackerFaceDataUpdated(faceDatas, cc, faceCount, null);
    }

    return faceCount;
  }

}
