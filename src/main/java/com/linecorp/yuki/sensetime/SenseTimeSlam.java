/*
 * Singleton that feeds camera preview frames and IMU samples to the native SLAM tracker and
 * returns camera pose results. onPreviewFrame starts the sensors, collects samples up to the frame
 * time, and stores frame plus samples under frameLock, marking them dirty. doSLAM consumes the
 * dirty data. Before running detection, it recreates the native instance after preview changes,
 * initializes it lazily, and applies a start position. Touch handlers only store a normalized
 * position in static fields, and the next doSLAM call applies it. Success state is set and cleared
 * by confidence and z-translation checks on each result.
 */
package com.linecorp.yuki.sensetime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.sensetime.slam.SLAMData;
import com.sensetime.slam.STMobileSLAMDetectJNI;
import com.sensetime.stmobile.STCommonNative;

import g.a.a.a.a.IMUReader;
import g.a.a.a.a.STLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public enum SenseTimeSlam {
  INSTANCE;

  static final String TAG = "STSlam";

  /**
   * trackConfidence must be strictly above this before isSlamSuccess is set.
   */
  private static final int SUCCESS_CONFIDENCE = 50;
  /**
   * A successful track is dropped once the absolute z translation exceeds this value.
   */
  private static final float MAX_TRANSLATE_Z = 15.0f;

  private static final int INVALIDE_TIME = -1;

  public static final int MAX_PREVIEW_WIDTH_UPPER_S = 1280;

  /**
   * Ratio of the screen aspect to the preview aspect (height/width). resetPosition uses it to
   * squeeze touch Y.
   */
  private static float screenRatioFactor = 1.0f;

  private static float touchX = 0;
  private static float touchY = 0;

  private static boolean needSetPosition = false;

  public enum SensorType {
    NULL,
    NO_SENSOR,
    GYROSCOPE,
    ACCELEROMETER;

    /**
     * True for GYROSCOPE and ACCELEROMETER. False for NULL and NO_SENSOR.
     */
    public final boolean ableToSense() {
      return this == GYROSCOPE || this == ACCELEROMETER;
    }
    public final boolean isNull() {
      return NULL == this;
    }

    public final boolean isGyro() {
      return this == GYROSCOPE;
    }

    public final boolean isAccelMagnetic() {
      return this == ACCELEROMETER;
    }
  }

  /**
   * Static, and NULL means not yet detected, so setContext detects it once per process.
   */
  private static SensorType arSensorType = SensorType.NULL;

  private SLAMData.Frame mFrame;// slam初始化必须的参数
  private IMUReader mIMUReader;// 传感器数据

  /*
    IMU 是 Inertial Measurement Unit 的缩写, 惯性测量单元
    这个通常指3个轴向的陀螺仪和加速度计
    通过它可以获取3轴方向的角速度和线性加速度数据
    通过本类对Android手机的摄像头和IMU进行同步采集
    在获取帧画面数据的同时,可以获取对应的IMU的数据。
    会得到以下图像和IMU数据
    1) 拍摄图像的时刻
    2) 每一帧之间, 获得的所有加速度和陀螺仪数据
    3) 若是有陀螺仪,还会获得旋转向量
    */

  private long mBaseTime;// timestamp
  private float cameraFovX = 65f;//相机 FOV_X
  private float aspectRatio = 1.0f;

  private int previewWidth = 1280;//slam初始化的宽
  private int previewHeight = 720;//slam初始化的高

  private boolean enableSlam = false;//是否由用户开启SLAM

  private boolean slamStarted = false;//是否开始SLAM

  public Boolean isSlamSuccess = false;

  private long nv21TimeStamp = 0;
  private long nv21BaseTime = 0;
  private byte[] nv21YUVData;
  /**
   * Set by the first stored frame and never cleared. Until then doSLAM returns null.
   */
  private boolean frameReady = false;
  /**
   * Guards the pending frame fields written by setNV21DataAndIMUData and read by
   * updateFrameWhenDirty, which may run on different threads.
   */
  private ReentrantLock frameLock = new ReentrantLock();
  private boolean nv21YUVDataDirty;
  private IMUReader.Sample mRotationVectors, mGravity;
  private SLAMData.SLAMResult slamResult = null;

  private List<IMUReader.Sample> mLinearAccelerations, mGyroscopes;

  private boolean needRestartSlam = false;//是否需要重新开启SLAM

  SenseTimeSlam() {
    createNativeFrame();
  }

  public final SensorType getARSensorType() {
    return arSensorType;
  }

  /**
   * Runs detection only while the type is still NULL. A rotation vector sensor maps to GYROSCOPE,
   * otherwise an accelerometer maps to ACCELEROMETER, else NO_SENSOR.
   */
  public final void setContext(Context context) {
    if (context == null) {
      return;
    }
    if (!arSensorType.isNull()) {
      return;
    }

    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) {
      if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
        arSensorType = SensorType.ACCELEROMETER;
      } else {
        arSensorType = SensorType.NO_SENSOR;
      }
    } else {
      arSensorType = SensorType.GYROSCOPE;
    }
  }

  private void createNativeFrame() {
    mFrame = new SLAMData.Frame();
    mFrame.image = new SLAMData.Image();
    mFrame.attitude = new SLAMData.Attitude();
  }

  public final void setEnableSlam(boolean isEnabled) {
    this.enableSlam = isEnabled;
    STLog.log("STMobileSLAM setEnableSlam " + isEnabled);

    // Disabling while started destroys the native instance. Enabling only sets the flag, and
    // doSLAM does the rest.
    if (!enableSlam && slamStarted) {
      isSlamSuccess = false;
      slamStarted = false;
      destroySlam();
    }
  }


  public final void touchMove(float ratioX, float ratioY) {
    resetPosition(ratioX, ratioY);
  }


  public final void touchTap(float ratioX, float ratioY) {
    resetPosition(ratioX, ratioY);
  }

  public final boolean isEnabled() {
    return enableSlam;
  }

  public final float getFieldOfView() {
    return cameraFovX;
  }

  public final void setAspectRatio(float aspectRatio) {
    this.aspectRatio = aspectRatio;
    // The cast avoids integer division. With a 1280x720 preview the preview ratio is 0.5625, so
    // aspectRatio 0.75 gives a factor of about 1.333.
    screenRatioFactor = this.aspectRatio / ((float) previewHeight / previewWidth);
  }

  public final float getAspectRatio() {
    return aspectRatio;
  }

  public final float getScreenRatioFactor() {
    return screenRatioFactor;
  }

  public final void startSensors(Context context) {
    // The reader is created lazily. Each fresh start resets the IMU time base and the success
    // flags so tracking restarts.
    if (mIMUReader == null) {
      mIMUReader = new IMUReader(context);
    }
    if (!mIMUReader.started) {
      STLog.log("STMobileSLAM startSensors");
      mIMUReader.startSensors();
      mBaseTime = SystemClock.elapsedRealtime();
      slamStarted = false;
      isSlamSuccess = false;
    }
  }

  public final void stopSensors() {
    if (mIMUReader != null && mIMUReader.started) {
      STLog.log("STMobileSLAM stopSensors");
      mIMUReader.stop();
      // The reader is dropped so the next startSensors builds a new one.
      mIMUReader = null;
    }
  }


  public final void onPreviewFrame(Activity activity, byte[] nv21, int previewWidth, int previewHeight, float fov, int cameraOrientation) {
    onPreviewFrame(activity.getApplicationContext(), nv21, previewWidth, previewHeight, fov, cameraOrientation);
  }

  public final void onPreviewFrame(Context context, byte[] nv21, int previewWidth, int previewHeight, float fov, int cameraOrientation) {
    // The frame time is taken first. Sample collection uses it, and adjustTime later turns it into
    // seconds since mBaseTime.
    long timestamp = SystemClock.elapsedRealtime();
    startSensors(context);

    // Any change in size, FOV or orientation forces a native destroy and re-create in doSLAM, and also
    // re-applies the touch position.
    if (this.previewWidth != previewWidth || this.previewHeight != previewHeight || this.cameraFovX != fov
        || this.mCameraOrientation != cameraOrientation) {
      this.previewWidth = previewWidth;
      this.previewHeight = previewHeight;
      this.cameraFovX = fov;
      this.mCameraOrientation = cameraOrientation;

      // Picked up by the next doSLAM, which destroys the native instance so initSlam recreates it
      // with the new values.
      needRestartSlam = true;
      needSetPosition = true;

      STLog.log("STMobileSLAM preview changed " + this.previewWidth + " " + this.previewHeight + " " + this.cameraFovX);
    }

    // Fresh lists and samples are created for each frame, so the references handed to
    // setNV21DataAndIMUData are not reused by the next frame.
    List<IMUReader.Sample> linearAccelerations = new ArrayList<>();
    List<IMUReader.Sample> gyroscopes = new ArrayList<>();
    IMUReader.Sample rotationSample = new IMUReader.Sample();
    IMUReader.Sample gravitySample = new IMUReader.Sample();

    mIMUReader.collectSamples(linearAccelerations, gyroscopes, rotationSample, gravitySample, timestamp);
    // setIMUData reads gyroscopes at every index of linearAccelerations, so the gyroscope list
    // must be at least as long by this point.
    mIMUReader.alignSamples(linearAccelerations, gyroscopes);
    setNV21DataAndIMUData(nv21, previewWidth, previewHeight,
        linearAccelerations, gyroscopes, rotationSample, gravitySample, timestamp, mBaseTime);
  }

  public final SLAMData.SLAMResult doSLAM() {
    // Returns null until onPreviewFrame has stored at least one frame.
    if (!frameReady) { // no frame captured yet
      return null;
    }

    //slam parameters changed
    if (needRestartSlam) {
      // Destroy comes before the init check so that isInitialized is false and initSlam runs with
      // the new size, FOV and orientation.
      destroySlam();
      needRestartSlam = false;
    }

    // init
    if (!isInitialized) {
      initSlam();
    }

    //没有设置位置时，默认设置为屏幕中央
    if (enableSlam && (!slamStarted || !isSlamRunning())) {
      // While enabled but not yet tracking, every call resets the native tracker to the screen
      // centre. Each failed frame therefore restarts initialization there.
      setSlamPosition(0.5f, 0.5f);

      // A pending touch exactly at the centre was just applied, so it is dropped.
      if (needSetPosition && touchX == 0.5f && touchY == 0.5f) {
        needSetPosition = false;
      }
    }

    //用户点击屏幕后
    if (needSetPosition) {
      // A pending touch overrides the centre default and is applied once.
      setSlamPosition(touchX, touchY);
      needSetPosition = false;
    }

    // get slam result
    slamResult = null;
    // Without a new frame since the last call, the result stays null.
    if (nv21YUVDataDirty) {
      // copy the latest frame and IMU data
      updateFrameWhenDirty();
      // run slam
      if (slamStarted) {
        slamResult = new SLAMData.SLAMResult();
        // 3: NV21 image format
        STMobileSLAMDetectJNI.run(mFrame.image.data, mFrame.image.timestamp, mFrame.imus.toArray(new SLAMData.IMU[0]),
            mFrame.attitude, 3, previewWidth,
            previewHeight, previewWidth, slamResult);

        STCommonNative.ResultCode.ST_OK.getResultCode();

        // The success flag is set only when confidence is above 50 and the z translation is a
        // number. Results without a camera pose are skipped.
        if (!isSlamSuccess && slamResult.trackConfidence > SUCCESS_CONFIDENCE && slamResult.cameraPara != null
            && !Float.isNaN(slamResult.cameraPara.translation[2])) {
          // Marks when tracking first succeeded. It is reset to INVALIDE_TIME when the track is
          // dropped.
          slamStartTime = System.currentTimeMillis();
          isSlamSuccess = true;
        }

        // drop results without a valid camera pose or with too large a z translation
        if ((slamResult.cameraPara == null
            || Float.isNaN(slamResult.cameraPara.translation[2])
            || Math.abs(slamResult.cameraPara.translation[2]) > MAX_TRANSLATE_Z)
            && isSlamSuccess) {
          slamStartTime = INVALIDE_TIME;
          isSlamSuccess = false;
        }

        // output result
        if (isSlamSuccess) {
          // At orientation 270 the x and y translations are negated before the result is returned.
          if (slamResult.cameraPara != null && mCameraOrientation == 270) {
            slamResult.cameraPara.translation[0] *= -1;
            slamResult.cameraPara.translation[1] *= -1;
          }
        }
      }
    }
    return slamResult;
  }

  private int mCameraOrientation = 90;

  public long slamStartTime = INVALIDE_TIME;

  boolean isFirstInit = true; //the first init 1280 x 720

  private void initSlam() {

    // Fixed 1280x720 rectangle used only for the dummy run.
    Rect previewRect = new Rect(0, 0, MAX_PREVIEW_WIDTH_UPPER_S, 720);

    // dummy run at 1280x720 before the first real init
    if (isFirstInit && (previewHeight != previewRect.height() || previewWidth != previewRect.width())) {
      STLog.log(TAG, "initSlam dummy run");
      double zNear = -0.05;// 相机局部坐标系的预期的标准单位不同
      double zFar = -0.002;
      STMobileSLAMDetectJNI.createInstance(previewRect.width(), previewRect.height(), cameraFovX, zNear, zFar, getCameraOrientation());
      STMobileSLAMDetectJNI.setInitPos(0.5f, 0.5f);


      // dummy run with an empty NV21 frame
      byte[] dummyNV21 = new byte[previewRect.width() / 2 * previewRect.height() / 2 * 6];
      SLAMData.IMU[] imus = new SLAMData.IMU[0];
      slamResult = new SLAMData.SLAMResult();
      STMobileSLAMDetectJNI.run(dummyNV21, mFrame.image.timestamp, imus,
          mFrame.attitude, 3, previewRect.width(),
          previewRect.height(), previewRect.width(), slamResult);
      // The dummy instance is destroyed before the real one is created.
      STMobileSLAMDetectJNI.destroy();
    }
    isFirstInit = false;

    double zNear = -0.05; //相机局部坐标系的预期的标准单位不同
    double zFar = -0.002;

    // The return code is only logged, and isInitialized is set true whatever it is.
    int result = STMobileSLAMDetectJNI.createInstance(previewWidth, previewHeight, cameraFovX, zNear, zFar,
        getCameraOrientation());

    STLog.log("STMobileSLAM createInstance return " + result);

    isInitialized = true;
  }

  // maps degrees to rotation index 0..3, defaulting to 90 degrees
  public final int getCameraOrientation() {
    switch (mCameraOrientation) {
      case 0:
        return 0;
      case 90:
        return 1;
      case 180:
        return 2;
      case 270:
        return 3;
    }
    return 1;
  }

  private boolean isInitialized = false;

  /**
   * Marks SLAM as started, clears native tracking, then sets the normalized initial point.
   */
  public final void setSlamPosition(float x, float y) {
    slamStarted = true;
    STMobileSLAMDetectJNI.reset();
    STMobileSLAMDetectJNI.setInitPos(x, y);
  }

  /**
   * Guarded by isInitialized, so repeated calls after the first only log.
   */
  public final void destroySlam() {
    STLog.log("STMobileSLAM destroySlam : inInitialized " + isInitialized);
    if (isInitialized) {
      STMobileSLAMDetectJNI.destroy();
      isInitialized = false;
    }
  }

  public static void resetPosition() {
    resetPosition(0.5f, 0.5f);
  }

  /**
   * Takes normalized 0..1 coordinates. With a factor of 1.333 the ratio is 0.75, so touchY 0
   * becomes 0.125 and 1 becomes 0.875, keeping Y inside the central band.
   */
  public static void resetPosition(float x, float y) {
    needSetPosition = true;
    touchX = x;
    touchY = y;
    if (screenRatioFactor > 1.0f) {
      float ratio = 1 / screenRatioFactor;
      touchY = touchY * ratio + 0.5f - ratio / 2;
    }
  }

  public final boolean isSlamRunning() {
    return isSlamSuccess;
  }

  private void updateFrameWhenDirty() {
    // Only references are handed over here. The stored arrays and lists become mFrame's data, and
    // dirty is cleared under the same lock.
    frameLock.lock();

    // Both times come from SystemClock.elapsedRealtime in milliseconds, so this gives seconds
    // since sensor start.
    mFrame.image.timestamp = adjustTime(nv21TimeStamp, nv21BaseTime);
    mFrame.image.data = nv21YUVData;

    // Set IMU data
    setIMUData(mLinearAccelerations, mGyroscopes, mRotationVectors, mGravity, nv21BaseTime);
    nv21YUVDataDirty = false;

    frameLock.unlock();
  }

  /**
   * Overwrites any pending frame that doSLAM has not consumed yet. Only the latest frame and its
   * samples are kept.
   */
  public final void setNV21DataAndIMUData(byte[] data, int cameraWidth, int cameraHeight,
                                          List<IMUReader.Sample> linearAccelerations,
                                          List<IMUReader.Sample> gyroscopes,
                                          IMUReader.Sample rotationSample,
                                          IMUReader.Sample gravitySample,
                                          long timestamp,
                                          long baseTime) {
    frameLock.lock();

    nv21YUVData = data;
    nv21TimeStamp = timestamp;
    nv21BaseTime = baseTime;
    mLinearAccelerations = linearAccelerations;
    mGyroscopes = gyroscopes;
    mRotationVectors = rotationSample;
    mGravity = gravitySample;

    nv21YUVDataDirty = true;
    frameReady = true;

    frameLock.unlock();
  }

  private void setIMUData(List<IMUReader.Sample> linearAccelerations, List<IMUReader.Sample> gyroscopes,
                          IMUReader.Sample rotationSample, IMUReader.Sample gravitySample, long baseTime) {
    // Set IMU data
    mFrame.imus = new ArrayList<>();

    for (int i = 0; i < linearAccelerations.size(); ++i) {
      SLAMData.IMU imu = new SLAMData.IMU();

      imu.linearAccelerationX = linearAccelerations.get(i).values[0];
      imu.linearAccelerationY = linearAccelerations.get(i).values[1];
      imu.linearAccelerationZ = linearAccelerations.get(i).values[2];
      imu.gyroscopeX = gyroscopes.get(i).values[0];
      imu.gyroscopeY = gyroscopes.get(i).values[1];
      imu.gyroscopeZ = gyroscopes.get(i).values[2];

      // Each IMU entry pairs the accelerometer and gyroscope samples at the same index and uses
      // the mean of their timestamps.
      imu.timestamp = adjustTime((linearAccelerations.get(i).timestamp + gyroscopes.get(i).timestamp) / 2, baseTime);

      mFrame.imus.add(imu);
    }

    // Set attitude
    if (rotationSample != null && rotationSample.values != null) {
      mFrame.attitude.rotationVectorX = rotationSample.values[0];
      mFrame.attitude.rotationVectorY = rotationSample.values[1];
      mFrame.attitude.rotationVectorZ = rotationSample.values[2];
      mFrame.attitude.rotationVectorW = rotationSample.values[3];
    }

    // gravitySample.values is read without a null check.
    mFrame.attitude.gravityX = gravitySample.values[0];
    mFrame.attitude.gravityY = gravitySample.values[1];
    mFrame.attitude.gravityZ = gravitySample.values[2];


    // Builds the attitude from gravity alone when only an accelerometer was detected, or when no
    // rotation sample arrived (timestamp 0).
    if (getARSensorType().isAccelMagnetic() || rotationSample == null
        || rotationSample.values == null || rotationSample.timestamp == 0) {
      double[][] R = new double[3][3];
      R[0][0] = 1;
      R[0][1] = 0;
      R[0][2] = 0;
      R[1][0] = 0;
      R[1][1] = 1;
      R[1][2] = 0;
      R[2][0] = 0;
      R[2][1] = 0;
      R[2][2] = 1;

      //set the Z axis of camera coordinate system to gravity coordinate
      R[2][0] = gravitySample.values[0];
      R[2][1] = gravitySample.values[1];
      R[2][2] = gravitySample.values[2];

      scale(R[2], 1 / length(R[2]));

      //get X axis of camera coordinate by rejecting Z axis from (1, 0, 0)
      double[] temp = new double[3];
      // Since R[0] is (1,0,0), the dot product equals R[2][0]. Subtracting that multiple of z
      // leaves an x axis perpendicular to gravity.
      copy(temp, R[2]);
      scale(temp, dot(R[0], R[2]));
      R[0][0] -= temp[0];
      R[0][1] -= temp[1];
      R[0][2] -= temp[2];
      scale(R[0], 1 / length(R[0]));

      //get Y axis of camera coordinate
      copy(R[1], cross(R[2], R[0]));

      //convert rotation matrix to quaternion
      mFrame.attitude.rotationVectorW = 0.5 * Math.sqrt(R[0][0] + 1 + R[1][1] + R[2][2]);
      double inverse = 1 / (4 * mFrame.attitude.rotationVectorW);
      mFrame.attitude.rotationVectorX = (R[2][1] - R[1][2]) * inverse;
      mFrame.attitude.rotationVectorY = (R[0][2] - R[2][0]) * inverse;
      mFrame.attitude.rotationVectorZ = (R[1][0] - R[0][1]) * inverse;
    }

    // Convert to units of g (1 / 9.81)
    for (int i = 0; i < mFrame.imus.size(); ++i) {
      // For example, 9.81 m/s² becomes 1.0.
      mFrame.imus.get(i).linearAccelerationX *= 0.1019367991845056;
      mFrame.imus.get(i).linearAccelerationY *= 0.1019367991845056;
      mFrame.imus.get(i).linearAccelerationZ *= 0.1019367991845056;
    }
    // Convert to units of g with inverted sign
    mFrame.attitude.gravityX *= -0.1019367991845056;
    mFrame.attitude.gravityY *= -0.1019367991845056;
    mFrame.attitude.gravityZ *= -0.1019367991845056;

    // Uses the mean of the rotation and gravity times when a rotation sample exists, otherwise the
    // gravity time alone.
    if (rotationSample.timestamp > 0) {
      mFrame.attitude.timestamp = adjustTime((rotationSample.timestamp + gravitySample.timestamp) / 2.0, baseTime);
    } else {
      mFrame.attitude.timestamp = adjustTime(gravitySample.timestamp, baseTime);
    }
  }

  private double dot(double[] v1, double[] v2) {
    return v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2];
  }

  private double[] cross(double[] v1, double[] v2) {
    // Returns a new array, so callers can copy it into a row of R.
    double ret[] = new double[3];
    ret[0] = v1[1] * v2[2] - v1[2] * v2[1];
    ret[1] = v1[2] * v2[0] - v1[0] * v2[2];
    ret[2] = v1[0] * v2[1] - v1[1] * v2[0];
    return ret;
  }

  private void scale(double[] v1, double size) {
    // Scales in place, changing the caller's array.
    v1[0] *= size;
    v1[1] *= size;
    v1[2] *= size;
  }

  private void copy(double[] v1, double[] v2) {
    // Copies v2 into v1 in place.
    v1[0] = v2[0];
    v1[1] = v2[1];
    v1[2] = v2[2];
  }

  private double length(double[] v1) {
    return Math.sqrt(dot(v1, v1));
  }

  private double adjustTime(double timestamp, double baseTime) {
    // offset from baseTime, scaled by 0.001
    return (timestamp - baseTime) * 0.001;
  }
}
