/*
 * A SurfaceView that runs a live preview from the device camera, driven by the surface callbacks.
 * surfaceCreated opens the camera and binds it to the surface. surfaceChanged then sets the
 * preview format, picture size, focus mode and display rotation, and starts the preview.
 * surfaceDestroyed stops the preview and releases the camera. The camera, hasAutofocus and
 * isInPreview fields are shared across these steps. The flash and preview methods need the camera
 * opened by surfaceCreated, so they only work between creation and destruction of the surface.
 */
package com.app.tbmukt.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public boolean hasAutofocus = false;
    public Camera camera;
    public int cameraRotation;
    public volatile boolean isInPreview = false;
    public AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    /**
     * Maps the display rotation constants to degrees for setCameraDisplayOrientation.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, 90);
        ORIENTATIONS.append(Surface.ROTATION_180, 180);
        ORIENTATIONS.append(Surface.ROTATION_270, 270);
    }
    protected Context currContext;
    SurfaceHolder mHolder;
    /**
     * Set false in the constructor and not changed in this class, so surfaceChanged leaves the
     * preview size at the camera's default.
     */
    private boolean isTablet;

    public CameraPreview(Context context) {
        super(context);

        currContext = context;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        isTablet = false;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any camera still held is released first, so surfaceCreated never holds two Camera
            // instances.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (camera == null) {
                // Camera.open with no arguments opens the first back-facing camera and returns
                // null if there is none; isInPreview then ends up false.
                camera = Camera.open();
            }

            // The Surface has been created, now tell the camera where to draw
            // the preview.
            if( camera != null) {
                camera.setPreviewDisplay(holder);
            }

        } catch (IOException exception) {
            // On IOException the camera is released and dropped, so no later step uses it, and
            // there is no preview to stop.
            camera.release();
            camera = null;
        }
        // Marks preview as possible once a camera is bound, even though startPreview only runs
        // later in surfaceChanged.
        isInPreview = camera != null;
    }

    /**
     * Computes the preview rotation from the camera's mounted orientation and the current display
     * rotation, then stores it in cameraRotation. Back camera with orientation 90 and display at
     * 90: (90 - 90 + 360) % 360 = 0. Front camera with orientation 270 and display at 0: 270, then
     * (360 - 270) % 360 = 90.
     */
    public void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        degrees = ORIENTATIONS.get(rotation);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        cameraRotation = result;
        if(camera != null) {
            camera.setDisplayOrientation(result);
        }
    }


    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        if (camera != null) {
            // The preview and autofocus are stopped before release, because the camera cannot be
            // used after release.
            stopCameraPreview();
            camera.release();
        }
        camera = null;
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a camera from surfaceCreated there is nothing to set up or preview.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        try {
            Camera.Size optimalSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), 400, 400, true);
            boolean isSupportedPreviewFormatFound = false;
            // Only the first recognised format in the camera's list counts. With [YUY2, NV21],
            // YUY2 is found first and NV21 is never set. NV16 and YUY2 are accepted without
            // changing the format; only NV21 is set explicitly.
            for (Integer previewFormat : parameters.getSupportedPreviewFormats()) {
                if (!isSupportedPreviewFormatFound) {
                    switch (previewFormat) {
                        case ImageFormat.NV21:
                            parameters.setPreviewFormat(ImageFormat.NV21);
                            isSupportedPreviewFormatFound = true;
                            break;
                        case ImageFormat.NV16:
                        case ImageFormat.YUY2:
                            isSupportedPreviewFormatFound = true;
                            break;
                    }
                }
            }
            // JPEG is the fallback only when none of NV21, NV16 or YUY2 is listed.
            if (!isSupportedPreviewFormatFound) {
                parameters.setPreviewFormat(ImageFormat.JPEG);
            }
            if (isTablet && optimalSize != null) {
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            }
            setCameraDisplayOrientation((Activity)currContext, Camera.CameraInfo.CAMERA_FACING_BACK, camera);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
        } finally {
            // The parameters are re-read whether or not setParameters threw, so the next block
            // starts from what the camera actually holds.
            parameters = camera.getParameters();
        }


        try {
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // Preview size closest to the screen's aspect ratio; the result is not applied
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            int bestWidth = previewSizes.get(0).width;
            int bestHeight = previewSizes.get(0).height;
            for (int i = 1; i < previewSizes.size(); i++) {
                double ratioDiff = Math.abs((double) previewSizes.get(i).height / screenHeight
                        - (double) previewSizes.get(i).width / screenWidth);
                if (ratioDiff < Math.abs((double) bestHeight / screenHeight - (double) bestWidth / screenWidth)) {
                    bestWidth = previewSizes.get(i).width;
                    bestHeight = previewSizes.get(i).height;
                }
            }
            // A 400×400 target means a square aspect ratio with tolerance 0.05. Most devices list
            // no square picture size, so this usually falls back to the size whose height is
            // closest to 400.
            Camera.Size pictureSize = getOptimalPreviewSize(pictureSizes,  400, 400, false);
            parameters.setPictureFormat(ImageFormat.JPEG);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
        } finally {
            parameters = camera.getParameters();
        }


        try {
            // A mode containing "macro" sets hasAutofocus without switching to "auto". A null mode
            // throws, and the catch skips the scene-mode step.
            String autofocus = parameters.getFocusMode();
            if (autofocus.contains("auto") || autofocus.contains("macro")) {
                hasAutofocus = true;
            }
            if (autofocus.contains("auto")) {
                parameters.setFocusMode("auto");
            }
            parameters.setSceneMode("auto");
            camera.setParameters(parameters);
        } catch (RuntimeException re) {
        }
        // This runs after all three blocks, even if they failed, and relies on the non-null check
        // at the top of the method.
        startCameraPreview();

    }

    /**
     * Picks the size whose height is nearest the smaller of width and height, among sizes within
     * the aspect tolerance (0.2 when ratio is true, else 0.05). If none fit, it picks from all
     * sizes. For a 400×400 target, 640×480 (ratio 1.33) is outside the tolerance. On fallback, a
     * 480-tall size (difference 80) beats a 288-tall one (112). Ties keep the earlier size because
     * the comparison is strict. A null list gives null.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height, boolean ratio) {
        final double ASPECT_TOLERANCE = ratio ? 0.2 : 0.05;
        double targetRatio = (double) Math.max(width, height) / Math.min(width, height);
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDifference = Double.MAX_VALUE;

        int targetHeight = Math.min(width, height);

        for (Camera.Size size : sizes) {
            double aspectRatio = (double) size.width / size.height;
            if (Math.abs(aspectRatio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDifference) {
                optimalSize = size;
                minDifference = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDifference = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDifference) {
                    optimalSize = size;
                    minDifference = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Runs after each autofocus pass started by startCameraPreview and applies flash on or off
     * from flashMode. Cameras reporting a null flash mode keep their current setting.
     */
    public final class AutoFocusCallback implements Camera.AutoFocusCallback {
        public boolean flashMode;

        public void onAutoFocus(boolean success, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() != null) {
                parameters.setFlashMode(flashMode ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);
        }
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint p = new Paint();
        p.setColor(Color.RED);
        // The red label's left edge starts at the canvas centre, so the text sits right of centre.
        canvas.drawText("PREVIEW", canvas.getWidth() / 2, canvas.getHeight() / 2, p);
    }

    /**
     * Needs a non-null camera. The flash is only changed on cameras that report a flash mode. The
     * callback's flag is updated only with autofocus, which is the only case where that callback
     * runs.
     */
    public void resetFlashMode(boolean enabled) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getFlashMode() != null) {
            parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            if (hasAutofocus) {
                autoFocusCallback.flashMode = enabled;
            }
        }
        camera.setParameters(parameters);
    }

    /**
     * Needs a non-null camera. Autofocus starts once per call, right after the preview, and does
     * not repeat on its own.
     */
    public void startCameraPreview() {
        camera.startPreview();
        isInPreview = true;
        if (hasAutofocus) {
            camera.autoFocus(autoFocusCallback);
        }
    }

    public void stopCameraPreview() {
        try {
            if (hasAutofocus) {
                // cancelAutoFocus failures are ignored so that stopPreview still runs.
                camera.cancelAutoFocus();
            }
        } catch (Exception e) {
            // Ignore.
        }

        camera.stopPreview();
        isInPreview = false;
    }
}
