/*
 * Static helpers shared by the capture screens: they locate photo files in an app-private Photos
 * folder, load a stored photo rotated by its EXIF tag plus a band-derived angle, and map sensor
 * angles and screen shape to the same band codes CapturePhotosActivity uses. checkIfTablet feeds
 * both the extra quarter turn in rotateImage and the band choice in getImageOrientation. The rest
 * are small stream, permission and file-delete utilities.
 */
package com.app.tbmukt.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.app.tbmukt.R;
import com.app.tbmukt.util.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Common {

    public static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    public static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    public static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    public static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

    /**
     * Converts a band code to degrees as the capture screen does for its button (0, 180, 90 or
     * 270, and 0 otherwise), adds 90 modulo 360 on tablets, then loads and shows the file through
     * setImage.
     */
    public static void rotateImage(Activity activity, ImageView imgView,
                                          String filename, int orientation, boolean isTablet) {

        int deg = 0;
        switch (orientation) {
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

        setImage(activity, imgView, filename, deg);
    }

    /**
     * Loads the named photo, rotates it by its EXIF angle plus degree and shows it in imgView when
     * one is given; returns a mutable ARGB_8888 copy, or null if any step throws.
     */
    public static Bitmap setImage(Activity activity, ImageView imgView,
                                         String filename, int degree) {
        Bitmap scaleBitmap = null;

        FileInputStream fis = null;
        ExifInterface exif = null;

        try {
            try {
                // Looks in the app files folder first; any exception there, such as a missing
                // file, falls back to the Photos folder from getOutputMediaFile.
                fis = activity.openFileInput(filename);
                exif = new ExifInterface(activity.getFileStreamPath(filename).
                        getAbsolutePath());
            } catch (Exception e) {
                File file = Common.getOutputMediaFile(activity, filename);
                fis = new FileInputStream(file);
                exif = new ExifInterface(file.getAbsolutePath());
            }

            BufferedInputStream bitmapBytes = new BufferedInputStream(fis);

            // A missing tag reads as 1, normal orientation, which converts to 0 degrees.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            int orientationDegrees = exifToDegrees(orientation);

            Bitmap rotatedBitmap = BitmapFactory.decodeStream(bitmapBytes);
            // Example: an image tagged ROTATE_90 shown with degree 90 is turned 180 degrees.
            // Because a missing tag reads as 1, this branch runs for almost every file.
            if (orientation > 0 || degree > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientationDegrees + degree);
                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,
                        rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, false);
            }
            if (imgView != null) {
                imgView.setImageBitmap(rotatedBitmap);
            }
            scaleBitmap = rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on errors too; bitmapBytes only buffers fis and holds nothing of its own.
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException ignored) {
            }
        }
        return scaleBitmap;
    }

    /**
     * Builds a path in the app-private folder named after the package, inside a Photos subfolder
     * that is created if needed; the file itself is not created. getDir creates the parent, so a
     * single mkdir is enough.
     */
    public static File getOutputMediaFile(Context context, String fileName) {

        File mainDirectory = new File(context.getDir(context.getPackageName(), Context.MODE_PRIVATE).
                getAbsolutePath() + "/Photos");
        if (!mainDirectory.exists()) {
            mainDirectory.mkdir();
        }
        return new File(mainDirectory, fileName);
    }

    /**
     * Returns the text after the last slash; a null, one-character or slash-ending value comes
     * back unchanged. Example: a/b/login gives login, and a value with no slash comes back whole
     * because lastIndexOf gives -1 and the substring starts at 0.
     */
    public static String getMethod(String url) {
        if (url != null && url.length() > 1 && !url.endsWith("/")) {
            url = url.substring(url.lastIndexOf("/") + 1);
        }
        return url;
    }

    /**
     * True only on large or extra-large screens whose natural orientation is landscape: at
     * rotation 0 or 180 the display is wider than tall, or at 90 or 270 it is taller than wide. A
     * square display returns false.
     */
    public static boolean checkIfTablet(Activity activity) {
        boolean isLargeScreen = ((activity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean isXLargeScreen = ((activity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        if (isLargeScreen || isXLargeScreen) {

            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Find rotation
            int rotation = display.getRotation();
            if (Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation) {
                if (width > height) {
                    return true;
                }
            } else if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                if (width < height) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same band mapping as the activity's getImageOrientation, except that the last branch is also
     * entered on non-tablets, because && binds tighter than ||. Only readings of 46 to 134 and
     * exactly 45 get that far, so on a phone a reading of 45 gives landscape inverted where a
     * tablet gets -1.
     */
    public static int getImageOrientation(Activity activity, int mOrientation,
                                          int orientation, boolean isForLast) {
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
        } else if (orientation < 135 && orientation > 45 || !checkIfTablet(activity)) {
            if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED || isForLast) {
                return ORIENTATION_LANDSCAPE_INVERTED;
            }
        }
        return -1;
    }

    /**
     * Reads a whole file from the app files folder into memory.
     */
    public static byte[] readFromInternalStorage(Context context, String file) throws IOException {

        FileInputStream fis = context.openFileInput(file);
        byte[] b = getBytesArrayFromInputStream(fis);
        fis.close();
        return b;
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1; the stream is left open for the
     * caller to close.
     */
    public static byte[] getBytesArrayFromInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int transfer = -1;
        while((transfer = inputStream.read(buffer)) != -1)
        {
            output.write(buffer, 0, transfer);
        }
        return output.toByteArray();
    }

    /**
     * From API 23 both storage permissions must be granted at run time; earlier versions grant
     * them at install, so true is returned.
     */
    public static boolean checkStoragePermisson(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission1 = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            return (permission1 == PackageManager.PERMISSION_GRANTED) && (permission2 == PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    /**
     * The path is resolved inside the Photos folder. context must be an Activity for the toast;
     * otherwise the cast throws and the exception goes to Utility.catchException.
     */
    public static void removeFile(Context context, String path) {
        try {
            File file = Common.getOutputMediaFile(context, path);
            if (file != null && file.exists()) {
                file.delete();
                Utility.showToastMessage((Activity) context, context.getString(R.string.file_deleted));
            }
        } catch (Exception exception) {
            Utility.catchException(exception);
        }
    }

    /**
     * Converts the three rotation tags to degrees; the normal, undefined and mirrored tags all
     * give 0.
     */
    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
