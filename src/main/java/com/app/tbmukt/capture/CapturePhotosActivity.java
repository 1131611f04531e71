/*
 * Runs a camera screen that captures one photo and returns it to its caller. onResume checks the
 * camera permission and then builds the layout, a CameraPreview and the capture and cancel
 * handlers. An orientation sensor listener keeps mOrientation on the current quarter-turn band and
 * rotates the capture button to match. A tap takes a picture whose JPEG bytes go to PhotoSaveTask,
 * which re-encodes them into the private Photos file named by the static fileName, tags its EXIF
 * orientation from mOrientation, and finishes with that name as the result. savingFile is the
 * shared flag that blocks a second capture or cancel while one is under way, and onPause stops the
 * preview and drops the listener so the next onResume builds both again.
 */
package com.app.tbmukt.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.app.tbmukt.R;
import com.app.tbmukt.parent.ParentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CapturePhotosActivity extends ParentActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "CaptureTBtoActivity";
    private static final int TAKE_PHOTO = 1009;
    private static final int PERMISSION_REQUEST_CAMERA = 100;
    File pictureFile;
    private CameraPreview mPreview;
    private ImageView captureButton;
    /**
     * Position of the photo slot the caller asked for, read from the "index" extra in onCreate (0
     * if absent) and sent back in every result.
     */
    private int index = -1;
    /**
     * True while a capture is under way or the screen is closing; the capture and cancel handlers
     * return at once when it is set, so a double tap cannot take two pictures or finish twice.
     */
    private boolean savingFile;
    private String place;
    private String dcrId;
    private String fromAct;

    /**
     * Quarter-turn band codes produced by getImageOrientation and stored in mOrientation; the same
     * codes drive the button rotation and the EXIF tag.
     */
    private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

    /**
     * Current band code, -1 until the first sensor reading; PhotoSaveTask writes an EXIF tag only
     * when it is above zero.
     */
    private int mOrientation = -1;
    /**
     * Static, so it outlives the instance: reInit sets a fresh timestamped name before each
     * preview, PhotoSaveTask writes to that name and sets it to null on a write error, and
     * onPostExecute returns it.
     */
    private static String fileName;
    private String picName = "Veh_";

    private OrientationEventListener mOrientationEventListener;

    protected boolean isLandscapeDefault = false;
    /**
     * Band of the latest valid sensor reading, taken with isForLast true so it is a band code even
     * when unchanged; 0 until the first valid reading.
     */
    protected int lastOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dcrId = "";
        index = 1;

        Intent intent = getIntent();
        if (getIntent() != null)
            index = intent.getIntExtra("index", 0);

        savingFile = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview while the screen is hidden; the listener is disabled and cleared so
        // showCamera builds a fresh one on the next resume.
        releaseCamera();
        if (mOrientationEventListener != null) {
            if (mOrientationEventListener.canDetectOrientation())
                mOrientationEventListener.disable();
        }
        mOrientationEventListener = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because the permission can be revoked while the screen is in the
        // background; the layout is only built once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            showCamera();
        } else {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                PERMISSION_REQUEST_CAMERA);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // Check if the only required permission has been granted
            if (grantResults != null && grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                showCamera();
            } else {
                // A denial closes the screen through onBackPressed, which still reports RESULT_OK
                // but with no image name.
                onBackPressed();
            }
        }
    }

    private void showCamera() {
        // The layout is set here rather than in onCreate, so the views exist only once permission
        // is granted; reInit must come after because it looks them up.
        setContentView(R.layout.act_add_checkin_photos);
        reInit();
        // setupOrientation creates and enables the listener when none exists, so the field is set
        // after this call.
        setupOrientation();
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(this,
                    SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation != -1) {
                        lastOrientation = getImageOrientation(orientation, true);
                    }
                    int calculatedOrientation = getImageOrientation(orientation, false);
                    boolean isThisTablet = Common.checkIfTablet(CapturePhotosActivity.this);
                    if (isThisTablet)
                        mOrientation = calculatedOrientation;
                    else {
                        if (calculatedOrientation != -1)
                            mOrientation = calculatedOrientation;
                    }
                    mPreview.setCameraDisplayOrientation(CapturePhotosActivity.this, 0, mPreview.camera);
                    if (lastOrientation != mOrientation) {
                        mOrientation = lastOrientation;
                    }
                    rotateCameraButton(isThisTablet);
                }
            };
            mOrientationEventListener.enable();
        }
    }

    /**
     * Maps a sensor reading in degrees to a band: 315 to 44 is portrait normal, 225 to 314
     * landscape normal, 135 to 224 portrait inverted, 46 to 134 landscape inverted. With isForLast
     * false it returns -1 when the band equals mOrientation, meaning nothing changed; with
     * isForLast true it always returns the band. Example: a reading of 270 while mOrientation is 3
     * gives -1 for false and 3 for true. A reading of exactly 45 matches no band and gives -1, and
     * the unknown reading -1 counts as below 45.
     */
    protected int getImageOrientation(int orientation, boolean isForLast) {
        if (orientation >= 315 || orientation < 45) {
            if (mOrientation != ORIENTATION_PORTRAIT_NORMAL || isForLast) {
                return ORIENTATION_PORTRAIT_NORMAL;
            }
        } else if (orientation < 315 && orientation >= 225) {
            if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL || isForLast) {
                return ORIENTATION_LANDSCAPE_NORMAL;
            }
        } else if (orientation < 225 && orientation >= 135) {
            if (mOrientation != ORIENTATION_PORTRAIT_INVERTED || isForLast) {
                return ORIENTATION_PORTRAIT_INVERTED;
            }
        } else if (orientation < 135 && orientation > 45) {
            if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED || isForLast) {
                return ORIENTATION_LANDSCAPE_INVERTED;
            }
        }
        return -1;
    }

    /**
     * Prepares a fresh capture: a new output name and file, a new CameraPreview in the frame, and
     * the capture and cancel handlers. Any file already at that path is deleted first.
     */
    private void reInit() {
        savingFile = false;
        // The name is img_ followed by the current time in milliseconds, so each call gets its own
        // file.
        fileName = "img_" + System.currentTimeMillis() + ".jpg";
        pictureFile = Common.getOutputMediaFile(this, fileName);

        if (pictureFile != null && pictureFile.exists())
            pictureFile.delete();

        mPreview = null;
        mPreview = new CameraPreview(this);

        FrameLayout preview = (FrameLayout) findViewById(R.id.flCameraPreview);
        // setupOrientation is reached either here or from showCamera; either way it creates the
        // listener only once.
        if (preview != null) {
            preview.removeAllViews();
            preview.addView(mPreview);
            mPreview.setCameraDisplayOrientation(this, 0, mPreview.camera);
            setupOrientation();
        }

        // for camera preview
        if (mPreview.camera != null)
            mPreview.startCameraPreview();

        Animation myAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);

        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                savingFile = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                savingFile = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Click on capture button takes a picture, saved by PhotoSaveTask
        captureButton = (ImageView) findViewById(R.id.btnCapture);
        // Each tap is gated by savingFile, which is reset only when takePicture throws, so after a
        // successful shot the button stays blocked until the screen finishes.
        captureButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (savingFile)
                            return;
                        else
                            savingFile = true;

                        // The camera halts its preview when it takes a picture, so the flag is
                        // cleared here and releaseCamera then skips stopCameraPreview.
                        if (mPreview.isInPreview) {
                            mPreview.isInPreview = false;
                        }
                        // get an image from the camera
                        try {
                            // On an exception no picture comes, so capture and cancel answer
                            // again.
                            mPreview.camera.takePicture(null, null, mPicture);
                        } catch (Exception e) {
                            e.printStackTrace();
                            savingFile = false;
                        }
                    }
                }
        );

        // Cancel button to cancel and finish activity
        TextView cancelButton = (TextView) findViewById(R.id.tvCancel);
        // Cancel reports RESULT_OK rather than RESULT_CANCELED, with clickingContinuous false, the
        // slot under photoIndex and no image name.
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (savingFile)
                            return;
                        else
                            savingFile = true;

                        releaseCamera();
                        Intent intent = new Intent();
                        intent.putExtra("clickingContinuous", false);
                        intent.putExtra("photoIndex", index);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
        );
    }


    /**
     * Runs when the camera delivers the JPEG; the bytes are saved on a background thread so
     * decoding and writing do not block the UI.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            PhotoSaveTask photoSaveTask = new PhotoSaveTask();
            photoSaveTask.execute(data);
        }
    };

    @Override
    public void onBackPressed() {
        // Setting the flag first blocks capture and cancel taps while the screen closes. super is
        // not called; finish ends the screen with the same result as cancel.
        savingFile = true;
        releaseCamera();
        Intent intent = new Intent();
        intent.putExtra("clickingContinuous", false);
        intent.putExtra("photoIndex", index);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Only stops the preview; the flag check skips a preview that was never started or already
     * stopped.
     */
    private void releaseCamera() {
        // stop camera preview
        if (mPreview != null && mPreview.isInPreview)
            mPreview.stopCameraPreview();
    }

    /**
     * Rewrites the EXIF orientation tag of the given file from a band code: portrait normal is
     * tagged as a 90 degree rotation, portrait inverted as 270, landscape inverted as 180, and
     * landscape normal or any other value as normal. Example: band 1 gives ORIENTATION_ROTATE_90,
     * so viewers turn the stored image a quarter turn.
     */
    private void setOrientationValue(File storageDir, int orientation) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(storageDir.getAbsolutePath());

            if (isLandscapeDefault) {
                switch (orientation) {
                    case ORIENTATION_PORTRAIT_NORMAL:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%s", ExifInterface.ORIENTATION_ROTATE_90));
                        break;
                    case ORIENTATION_PORTRAIT_INVERTED:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%s", ExifInterface.ORIENTATION_ROTATE_270));
                        break;
                    case ORIENTATION_LANDSCAPE_NORMAL:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%s", ExifInterface.ORIENTATION_NORMAL));
                        break;
                    case ORIENTATION_LANDSCAPE_INVERTED:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%s", ExifInterface.ORIENTATION_ROTATE_180));
                        break;
                    default:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%s", ExifInterface.ORIENTATION_NORMAL));
                        break;
                }
            } else {
                switch (orientation) {
                    case ORIENTATION_PORTRAIT_NORMAL:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%s", ExifInterface.ORIENTATION_ROTATE_90));
                        break;
                    case ORIENTATION_PORTRAIT_INVERTED:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%s", ExifInterface.ORIENTATION_ROTATE_270));
                        break;
                    case ORIENTATION_LANDSCAPE_NORMAL:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%s", ExifInterface.ORIENTATION_NORMAL));
                        break;
                    case ORIENTATION_LANDSCAPE_INVERTED:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%s", ExifInterface.ORIENTATION_ROTATE_180));
                        break;
                    default:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.format("%s", ExifInterface.ORIENTATION_NORMAL));
                        break;
                }
            }
        } catch (IOException e) {
            // If the file cannot be opened for EXIF, nothing is written and the image keeps its
            // current tags.
            e.printStackTrace();
            return;
        }

        try {
            // A failed save is ignored, so the file keeps the tags it had before.
            exif.saveAttributes();
        } catch (IOException ignored) {
        }
    }

    /**
     * Turns the capture button to match the band: 0, 180, 90 or 270 degrees, and 0 for any other
     * value. Tablets add 90 modulo 360; for example, landscape inverted on a tablet gives 270 + 90
     * = 360, which wraps to 0.
     */
    protected void rotateCameraButton(boolean isTablet) {

        int deg = 0;
        switch (mOrientation) {
            case ORIENTATION_PORTRAIT_NORMAL:
                deg = 0;
                break;
            case ORIENTATION_PORTRAIT_INVERTED:
                deg = 180;
                break;
            case ORIENTATION_LANDSCAPE_NORMAL:
                deg = 90;
                break;
            case ORIENTATION_LANDSCAPE_INVERTED:
                deg = 270;
                break;
        }

        if (isTablet) {
            deg = deg + 90;
            deg = deg % 360;
        }

        captureButton.setRotation(deg);
    }

    /**
     * Creates and enables the sensor listener only when none exists, so repeated calls from
     * showCamera and reInit yield a single listener.
     */
    private void setupOrientation() {
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(this,
                    SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // A reading of -1 means the sensor cannot tell, and it leaves lastOrientation
                    // unchanged.
                    if (orientation != -1) {
                        lastOrientation = getImageOrientation(orientation, true);
                    }
                    int calculatedOrientation = getImageOrientation(orientation, false);
                    boolean isTablet = Common.checkIfTablet(CapturePhotosActivity.this);
                    // Tablets take the change result even when it is -1; phones keep the previous
                    // band on -1.
                    if (isTablet)
                        mOrientation = calculatedOrientation;
                    else {
                        if (calculatedOrientation != -1)
                            mOrientation = calculatedOrientation;
                    }
                    // Whatever the branch above did, mOrientation ends equal to lastOrientation,
                    // the band of the latest valid reading.
                    if (lastOrientation != mOrientation) {
                        mOrientation = lastOrientation;
                    }
                    rotateCameraButton(isTablet);
                }
            };
            mOrientationEventListener.enable();
        }
    }

    /**
     * Forwards a result from an activity started with TAKE_PHOTO, marked as captured; a result
     * that is not RESULT_OK or has no data leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    data.putExtra("captured", true);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    /**
     * Decodes, re-encodes and writes the shot, then tags its orientation. onPostExecute returns
     * the file name and finishes; if writing failed, the name is null and the partial file gone.
     */
    class PhotoSaveTask extends AsyncTask<byte[], Integer, Void> {
        @Override
        protected Void doInBackground(byte[]... params) {
            // params[0] is the JPEG delivered to onPictureTaken.
            byte[] data = params[0];
            // The path is rebuilt from the static fileName that reInit set.
            pictureFile = Common.getOutputMediaFile(CapturePhotosActivity.this, fileName);
            if (pictureFile == null) {
                return null;
            }
            try {
                Bitmap realImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                int width = realImage.getWidth();
                int height = realImage.getHeight();

                Matrix matrix = new Matrix();
                // A zero rotation, so createBitmap copies the image unchanged apart from
                // filtering; it is then re-encoded as JPEG at quality 80.
                matrix.preRotate(0);

                Bitmap resizedBitmap = Bitmap.createBitmap(
                        realImage, 0, 0, width, height, matrix, true);
                // Dropping references lets the full-size bitmaps be collected before the next
                // large allocation.
                realImage = null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                resizedBitmap = null;

                byte[] bitmapData = stream.toByteArray();

                // try-with-resources closes the stream even if write throws, before the EXIF step
                // reopens the file.
                try (FileOutputStream fileOutputStream = new FileOutputStream(pictureFile)) {
                    fileOutputStream.write(bitmapData);
                }
                bitmapData = null;

                // Only band codes 1 to 4 are tagged; for 0 or -1 no orientation tag is written.
                if (mOrientation > 0) {
                    setOrientationValue(pictureFile, mOrientation);
                }
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
                // A null name tells the caller that no photo was saved.
                fileName = null;
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
                pictureFile.delete();
                fileName = null;
            }
            // Turns the listener back on; a failure here, such as a listener already cleared by
            // onPause, is swallowed so the task still finishes.
            try {
                if (mOrientationEventListener.canDetectOrientation())
                    mOrientationEventListener.enable();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            releaseCamera();
            Intent intent = new Intent();
            intent.putExtra("capturedImageName", fileName);
            intent.putExtra("index", index);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
