/*
 * Runs a camera backend on the Android camera2 API. start opens the camera that matches the
 * preferred facing, and its onOpened callback calls setUpCameraConfig, which reads the device
 * characteristics into a CameraState: preview and JPEG sizes, fps range, zoom, focus, flash and
 * face-detection limits. createCameraPreviewSession needs both cameraDevice and cameraState. It
 * makes the display surface, a preview reader and a JPEG reader, then starts a repeating preview
 * request. takePicture arms the JPEG reader and starts a focus lock, captureStillPicture sends the
 * still request and then restores the repeating preview, and stopPreview and stop release
 * everything in reverse. Public entry points take the shared lock, but device and session
 * callbacks run later on cameraHandler.
 */
package com.linecorp.yuki.camera.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Core extends ACamera2 {
	
	private static final String			TAG							= "Camera2Core";
    
	/**
	 * JPEG reader whose surface is listed in each preview session but is only targeted by still
	 * capture requests; setCaptureImageReader replaces it, and stopPreview and stop close it.
	 */
	private ImageReader				captureImageReader;
	
	public Camera2Core(Context context, CameraPreferredConfig preferredConfig, Handler cameraHandler) {
		super(context, preferredConfig, cameraHandler);
	}

	@Override
	public boolean isCameraEvicted(int error, Exception exception) {
		// A CameraAccessException counts as eviction only when its reason is CAMERA_IN_USE; the
		// error code is checked only when the exception is some other type or null.
		if (exception instanceof CameraAccessException) {
			final boolean isEvicted =  ((CameraAccessException) exception).getReason() == CameraAccessException.CAMERA_IN_USE;
			return isEvicted;
		}
		return error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE;
	}

	@Override
	public boolean isNeededReopenCameraDevice(CameraPreferredConfig newPreferredConfig) {
		return CameraPreferredConfig.isNeededToReopenCameraDevice(getPreferredConfig(), newPreferredConfig);
	}

	@SuppressLint("MissingPermission")
	@Override
	public void start(final ACamera.AsyncApiCallback callback) throws Exception {
		// The lock covers only the openCamera request; the StateCallback methods run afterwards on
		// cameraHandler, outside this lock.
		lock.lock();
		try {
			// A null or empty id means no camera has the preferred facing, so the call throws
			// before anything is opened.
			String facingCameraId = CameraUtils.getCameraIdByFacing(cameraManager, preferredConfig.getFacing());
	        if (facingCameraId == null || facingCameraId.isEmpty()) {
	        	throw new IllegalStateException("Not supported CAMERA " + preferredConfig.getFacing());
	        }
	        cameraManager.openCamera(facingCameraId, new CameraDevice.StateCallback() {
	    
	            @Override
	            public void onOpened(@NonNull CameraDevice camera) {
	            	cameraDevice = camera;
	            	// The callback receives 0 once the config is applied; a config failure closes
	            	// the device, clears the field and reports 1.
	            	try {
	                // The device field must be set first, because setUpCameraConfig returns early
	                // without building cameraState while cameraDevice is null.
	                setUpCameraConfig(preferredConfig);
	                if (callback != null)	callback.onResult(0);
	            	} catch (Exception e) {
	            		cameraDevice.close();
	            		cameraDevice = null;
	            		if (callback != null) callback.onResult(1);
	            	}
	            }
	    
	            @Override
	            public void onDisconnected(@NonNull CameraDevice camera) {
	                camera.close();
	                // A device from an earlier open can still report here after a newer one has
	                // replaced it. Only a device that never opened or the device currently held
	                // reports the failure and clears the field; the newer device stays held.
	                if (cameraDevice == null || camera == cameraDevice) {
		                if (callback != null) callback.onResult(1);
		                cameraDevice = null;
	                }
	            }
	    
	            @Override
	            public void onError(@NonNull CameraDevice camera, int error) {
	            	// Same rule as onDisconnected: the reporting device is always closed, but only
	            	// the current or never-opened case reports 1 and clears the field.
	            	camera.close();
	            	if (cameraDevice == null || camera == cameraDevice) {
		                if (callback != null) callback.onResult(1);
		                cameraDevice = null;
	            	}
	            }
	        }, cameraHandler);
		} finally {
			lock.unlock();
		}
	}
    
	@Override
	public void setUpCameraConfig(CameraPreferredConfig newPreferredConfig) throws Exception {
		lock.lock();
        try {
        	// The clone is stored before the null-device check, so a config given with no open
        	// device still replaces preferredConfig.
        	preferredConfig = newPreferredConfig.clone();
			if (cameraDevice == null) return;
	        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
	        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
	        if (map == null) {
	            throw new Exception("[setUpCameraConfig]SCALER_STREAM_CONFIGURATION_MAP is null");
	        }
	        
	        int hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        	final int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            final int cameraDisplayOrientation = CameraUtils.getCameraDisplayOrientation(context, preferredConfig.getFacing(), sensorOrientation);
            
	        int desiredPreviewWidth, desiredPreviewHeight;
	        // At 90 or 270 degrees the sensor frame is rotated against the display, so the
	        // preferred size is swapped into sensor orientation; for example, a preferred 720x1280
	        // becomes 1280x720.
	        if (cameraDisplayOrientation == 90 || cameraDisplayOrientation == 270) {
	        	desiredPreviewWidth = preferredConfig.getPreviewHeight();
		        desiredPreviewHeight = preferredConfig.getPreviewWidth();
	        } else {
	        	desiredPreviewWidth = preferredConfig.getPreviewWidth();
		        desiredPreviewHeight = preferredConfig.getPreviewHeight();
	        }
	        
	        Size[] previewSizes = getSupportedPreviewSizes(map);
	        // The preview choice passes a fixed 1920x1080 as its second width and height pair,
	        // while the picture choice below passes the desired size in both pairs.
	        Size desiredPreviewSize = chooseOptimalSize(
	        		previewSizes,
	        		desiredPreviewWidth, desiredPreviewHeight,
	        		1920, 1080, null
	        		);
	        int desiredPictureWidth,desiredPictureHeight;
	        boolean checkAspectRatio = false;
	        // With no explicit picture size, the preview size is used only for its aspect ratio,
	        // and a JPEG size is picked by ratio instead of by size.
	        if (preferredConfig.getPictureWidth() <= 0 || preferredConfig.getPictureHeight() <= 0) {
	        	desiredPictureWidth = preferredConfig.getPreviewWidth();
		        desiredPictureHeight = preferredConfig.getPreviewHeight();
	        	checkAspectRatio = true;
	        } else {
	        	desiredPictureWidth = preferredConfig.getPictureWidth();
		        desiredPictureHeight = preferredConfig.getPictureHeight();
	        }

	        Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
	        // The picture size gets the same orientation swap as the preview, so both branches
	        // compare against sensor-oriented sizes; a preview of 720x1280 at 90 degrees gives a
	        // ratio of 1280/720, about 1.78.
	        if (cameraDisplayOrientation == 90 || cameraDisplayOrientation == 270) {
	        	int swap = desiredPictureWidth;
		        desiredPictureWidth = desiredPictureHeight;
		        desiredPictureHeight = swap;
	        }
	        float desiredAspectRatio = (float) desiredPictureWidth / (float)desiredPictureHeight;
	        Size desiredPictureSize;
	        if (checkAspectRatio) {
	        	List<Size> sizeList = Arrays.asList(sizes);
	        	// Arrays.asList is backed by the array, so sorting also reorders sizes; the first
	        	// entry in RatioComparator order is taken, and an empty JPEG size list makes
	        	// get(0) throw out of this method.
	        	Collections.sort(sizeList, new RatioComparator(desiredAspectRatio));
	        	desiredPictureSize = sizeList.get(0);
	        } else {
				// check the configured size is greater than max size.
				if(desiredPictureWidth * desiredPictureHeight > 12 * 1024 * 768 ) {
					desiredPictureWidth = 4096;
					desiredPictureHeight = 2304;
				}

				desiredPictureSize = chooseOptimalSize(
	        		sizes,
	        		desiredPictureWidth, desiredPictureHeight,
	        		desiredPictureWidth, desiredPictureHeight,
	        		null
	        		);
	        }
	        
	        Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);        
	        // The lower and upper ends of the chosen range become the min and max fps stored in
	        // CameraState and applied to the preview builder.
	        Range<Integer> resultFpsRange = getReasonableFpsRange(fpsRanges, preferredConfig.getFps());

	        sensorRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			// A missing active-array size is replaced by an empty Rect, so sensorRect is never
			// null after this line.
			if ( sensorRect==null )	sensorRect = new Rect();
	        Float maxDigitalZoomSup = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
	        // Zoom counts as supported only when the max digital zoom exceeds 1; zoomPercent then
	        // starts at 100, otherwise 0, and maxZoomRatio falls back to 1 when the key is absent.
	        boolean isZoomSupported = maxDigitalZoomSup != null && maxDigitalZoomSup > 1.f;
	        int zoomPercent = 0;
	        if (isZoomSupported) {
	        	zoomPercent = 100;
	        }
	        float maxZoomRatio = (maxDigitalZoomSup != null) ? maxDigitalZoomSup : 1.f;

	        String focusMode = getReasonableFocusMode(characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), preferredConfig.getFocusMode());
	        
	        Boolean isFlashSupported = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
	        String flashMode = null;
	        // When the flash unit is absent or not reported, flashMode stays null and the
	        // preferred flash mode is dropped.
	        if (isFlashSupported != null && isFlashSupported) {
	        	flashMode = preferredConfig.getFlashMode();
	        }
	        
	        // face detection
	        int maxNumDetectFace = 0;
	        int[] availableFaceDetectModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
	        if (availableFaceDetectModes != null) {
	        	// The face count is read only when SIMPLE face detection is listed; otherwise it
	        	// stays 0, and the preview session then keeps face detection off.
	        	for (int faceDetectMode : availableFaceDetectModes) {
	                if (faceDetectMode == CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE) {
	                	maxNumDetectFace = characteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
	                	break;
	                }
	            }
	        }
	        Integer maxNumFocusAreas = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
	        Integer maxNumMeteringAreas = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
	        
	        // Missing AF and AE region maxima are stored as 0; picture jpeg quality and preview
	        // display orientation saved here are what takePicture hands to its listener.
	        cameraState = new CameraState(
	        		cameraDevice.getId(),
	        		sensorOrientation,
	        		desiredPreviewSize.getWidth(), desiredPreviewSize.getHeight(), ImageFormat.YUV_420_888, cameraDisplayOrientation,
	        		desiredPictureSize.getWidth(), desiredPictureSize.getHeight(), ImageFormat.JPEG, preferredConfig.getPictureJpegQuality(), 
	        		preferredConfig.getFacing(), 
	        		resultFpsRange.getLower(), resultFpsRange.getUpper(),
	        		isZoomSupported, 0, preferredConfig.getZoomRatio(), zoomPercent, maxZoomRatio,  focusMode, flashMode,
	        		maxNumDetectFace, maxNumFocusAreas != null ? maxNumFocusAreas : 0, maxNumMeteringAreas != null ? maxNumMeteringAreas: 0,
	        		getViewAngle(characteristics, true),
	        		CameraType.CAMERA2,hardwareLevel);
		} catch (Exception e) {
			// The exception is rethrown unchanged; the finally block still releases the lock.
			throw e;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void setUpPreCameraConfig(CameraPreferredConfig preferredConfig) throws Exception {
	}

	@Override
	public void takePicture(final ACamera.OnTakePictureListener listener) throws Exception {
		lock.lock();
		try {
	        // All four exist only after start, setUpCameraConfig and createCameraPreviewSession
	        // have run; if any is missing, failure goes to the listener and nothing is thrown.
	        if (captureImageReader == null || cameraState == null || cameraDevice == null || previewRequestBuilder == null) {
	        	if (listener != null) listener.onFail(new Exception("Not ready camera."));
	        	return;
	        }
	        takePictureListener = listener;
	        // Each call replaces the reader's listener. The reader holds at most one image, so
	        // each image is acquired and closed inside this callback.
	        captureImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
	            @Override
	            public void onImageAvailable(ImageReader reader) {
	                Image image = reader.acquireNextImage();
	                if (image == null || image.getWidth() == 0 || image.getHeight() == 0) {
	                	if (listener != null) {
		            		listener.onFail(new Exception("Error picture data."));
		            	}
	                    return;
	                }
	                try {
	                    // A JPEG Image carries its compressed data in plane 0; the remaining bytes
	                    // are copied out because the buffer becomes invalid once the image is
	                    // closed.
	                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
	                    byte[] bytes = new byte[buffer.remaining()];
	                    buffer.get(bytes);
	                    if (listener != null) {
	                    	listener.onTakePicture(
	                    			cameraState, 
	                    			image.getWidth(), image.getHeight(),
	                    			cameraState.previewDisplayedRotation, 
	                    			cameraState.pictureJpegQuality, 
	                    			bytes);
	                    }
	                } finally {
	                	image.close();
	                }
	            }
	        }, cameraHandler);
	        // Any pending focus trigger is cancelled before state 1 marks the wait for focus lock;
	        // this method only starts focusing and does not itself issue the still request.
	        cancelFocus(previewRequestBuilder);
	        // waiting for the focus lock
	        state = 1;
	        lockFocus(previewRequestBuilder);
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public boolean stopPreview() {
		lock.lock();
		try {
			if (previewSession != null) {
				// A close failure is only printed, so the readers and surface below are still
				// released.
				try {
					previewSession.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				previewSession = null;
			}
			if (previewImageReader != null) {
				previewImageReader.close();
				previewImageReader = null;
			}
			if (captureImageReader != null) {
				captureImageReader.close();
				captureImageReader = null;
			}
			if (surface != null) {
				surface.release();
				surface = null;
			}
			// The holder and texture references are only dropped here; the Surface made from them
			// was released above.
			if (surfaceHolder != null || surfaceTexture != null) {
				surfaceHolder = null;
				surfaceTexture = null;
			}
		} finally {
			lock.unlock();
		}
		return true;
	}
	
	@Override
	public void stop() {
		lock.lock();
		try {
			// stopPreview is called only when a session or surface exists. The readers are closed
			// again below in case neither was ever created.
			if (previewSession != null || surface != null) {
				// The device is closed only after its session and surfaces have been torn down.
				stopPreview();
			}
			if (cameraDevice != null) {
				cameraDevice.close();
				cameraDevice = null;
			}
			if(previewImageReader != null){
				previewImageReader.close();
				previewImageReader = null;
			}
			if (captureImageReader != null) {
				captureImageReader.close();
				captureImageReader = null;
			}
			// Listeners are cleared so no callback reaches a caller after stop.
			takePictureListener = null;
			faceDetectionListener = null;
			previewListener = null;
		} finally {
			lock.unlock();
		}
	}
    
	@Override
	protected void createCameraPreviewSession() throws Exception {
		lock.lock();
		try {
	        if (cameraDevice == null || cameraState == null) {
	        	throw new Exception("Failed create preview session. Not ready device="+cameraDevice+" state="+cameraState);
	        }
	        
	        // A holder's surface is used as is. A texture gets its buffer size set to the preview
	        // size and is wrapped in a new Surface, and the previous Surface is released first.
	        if (surfaceHolder != null) {
		        surface = surfaceHolder.getSurface();
	        } else if (surfaceTexture != null) {
	        	// do not set new surface texture here, but only set default buffer size
		        surfaceTexture.setDefaultBufferSize(cameraState.previewWidth, cameraState.previewHeight);
		        if (surface != null) {
		        	surface.release();
		        }
		        // need to recreate surface
		        surface = new Surface(surfaceTexture);
	        } else {
	        	throw new Exception("Failed create preview session. surfaceTexture is null");
	        }
	        
	        // Both readers are rebuilt at the sizes in cameraState, which is why setUpCameraConfig
	        // must have run before this.
	        setPreviewImageReader(cameraState.previewWidth, cameraState.previewHeight);
	        setCaptureImageReader(cameraState.pictureWidth, cameraState.pictureHeight);
	        // We set up a CaptureRequest.Builder with the output Surface.
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            previewRequestBuilder.addTarget(previewImageReader.getSurface());

            // Here, we create a CameraCaptureSession for camera preview.
            cameraDevice.createCaptureSession(Arrays.asList(surface, previewImageReader.getSurface(), captureImageReader.getSurface()), 
            		new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                	// The camera is already closed
                    if (null == cameraDevice || cameraState == null) {
                        return;
                    }
    
                    // When the session is ready, we start displaying the preview.
                    previewSession = session;
                    
                    // Flash, fps, focus and zoom from cameraState are applied before the first
                    // build. Face detection is turned on only when a listener is set and the
                    // device reports at least one face.
                    updateFlashMode(previewRequestBuilder, cameraState.flashMode);
                    updatePreviewFps(previewRequestBuilder, new Range<>(cameraState.minFps, cameraState.maxFps));
                    updateFocusMode(previewRequestBuilder, cameraState.focusMode);
                    updateZoomRatio(previewRequestBuilder, cameraState.zoomRatio);
                    updateFaceDetection(previewRequestBuilder, faceDetectionListener != null && cameraState.maxNumDetectedFace > 0);

                    try {
                    	// Finally, we start displaying the camera preview.
                    	state = 0;
                        // State 0 marks normal preview before repeating starts; an access error is
                        // only printed and leaves preview stopped.
                        session.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, cameraHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
    
                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {}
            }, cameraHandler);
		} finally {
			lock.unlock();
        }
    }

	@Override
	protected void setRepeatingSession(@NonNull CaptureRequest.Builder builder) throws CameraAccessException {
		// This is a no-op without a session; a null handler makes camera2 deliver the callbacks on
		// the calling thread's looper.
		if (previewSession != null) {
        	CaptureRequest captureRequest = builder.build();
			previewSession.setRepeatingRequest(captureRequest, captureCallback, null);
		}
	}

	@Override
	protected void captureStillPicture() {
		try {
			// The still request targets only the JPEG reader and copies flash and zoom from
			// cameraState; focus comes from the focus lock already running on the preview.
			final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			captureBuilder.setTag("TakePictureRequest");
			captureBuilder.addTarget(captureImageReader.getSurface());
			
			updateFlashMode(captureBuilder, cameraState.flashMode);
			
			updateZoomRatio(captureBuilder, cameraState.zoomRatio);
			
			// This local callback shadows the field of the same name, which is why the restore
			// request below names Camera2Core.this.captureCallback explicitly.
			CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
				@Override
				public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
					try {
						// The AE and AF cancel triggers are sent once through capture, not
						// repeating, then reset to IDLE before repeating resumes with state 0, so
						// the triggers are not re-sent on every frame.
						previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
						previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
						updateFocusMode(previewRequestBuilder, cameraState.focusMode);
						updateFlashMode(previewRequestBuilder, cameraState.flashMode);
						
						previewSession.stopRepeating();
						// After this, the camera will go back to the normal state of preview.
						previewSession.capture(previewRequestBuilder.build(), Camera2Core.this.captureCallback, cameraHandler);

						previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
						previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
						state = 0;
						setRepeatingSession(previewRequestBuilder);
					} catch (CameraAccessException e) {
						e.printStackTrace();
					}
				}
			};
			// Repeating preview is stopped so the still request runs next. onShutter fires right
			// after submission, before the image reaches the reader.
			previewSession.stopRepeating();
			previewSession.capture(captureBuilder.build(), captureCallback, cameraHandler);
			if (takePictureListener != null) {
				takePictureListener.onShutter();
			}
		} catch (CameraAccessException e) {
			// An access failure reaches takePictureListener as a new Exception that carries only
			// the original message.
			e.printStackTrace();
			if (takePictureListener != null) {
				takePictureListener.onFail(new Exception(e.getMessage()));
			}
		}
	}
	
	/**
	 * Any previous reader is closed before it is replaced. With maxImages 1, each image must be
	 * closed before the next one can be acquired.
	 */
	private void setCaptureImageReader(int width, int height) {
		if (captureImageReader != null) {
			captureImageReader.close();
		}
        captureImageReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, /*maxImages*/1);
	}
}
