/*
 * Drives the device camera through one capture. The constructor opens the camera, applyPreviewSize
 * and startPreview show frames on a SurfaceView, and focusAndCapture starts autofocus, whose
 * callback takes the picture. The picture callback decodes the JPEG, stamps the current date, time
 * and session location on it, and writes the stamped image into a storage folder under the app's
 * external files directory. It then hands the unstamped bitmap and the file path to AuditPrefs and
 * calls CameraActivity.showCapturedImage. Touching the preview refocuses without capturing, and
 * release ends this object's use of the camera.
 */
package com.velnerel.itm.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import lib.watermark.core.Watermarker;
import lib.watermark.core.text.TextOverlay;

import com.velnerel.itm.camera.View.CameraActivity;
import com.velnerel.itm.preview.PreviewSize;
import com.velnerel.itm.data.AuditPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PhotoCamera implements View.OnTouchListener,Camera.AutoFocusCallback{

    private Context context;
    private Camera camera;
    /**
     * Passed to takePicture on each capture; it stays null if setShutterCallback is never called.
     */
    private Camera.ShutterCallback shutterCallback;
    /**
     * photoBitmap is the decoded picture without the stamp; stampedBitmap is its watermarked copy
     * that goes to the file. Both are replaced on every capture.
     */
    public Bitmap photoBitmap;
    public Bitmap stampedBitmap;

    public PhotoCamera(Context context)
    {
        this.context = context;
        // The camera is opened here, so the other methods use it directly until release.
        this.openCamera();
    }

    /**
     * The capture time in milliseconds is followed by x (0 to 99) and y (an even number from
     * 0 to 198), separated by underscores, e.g. "ITM_CAMERA_IMG_1700000000000_7_42.jpeg".
     */
    private String buildFileName(String extension)
    {
        Random random = new Random();
        Integer x =random.nextInt(100);
        Integer y =random.nextInt(100)*2;

        String fileName = "ITM_CAMERA_IMG_";
        // Two captures in the same millisecond get different names only if the random x or y
        // differ.
        fileName += System.currentTimeMillis()+"_"+x.toString()+"_"+y.toString();
        fileName += "."+extension;

        return fileName;
    }

    private void openCamera()
    {
        // Camera.open opens the first back-facing camera and returns null if the device has none.
        camera = Camera.open();
    }

    public void stopPreview()
    {
        camera.stopPreview();
    }

    /**
     * Frees the camera for the next PhotoCamera; this object cannot be used afterwards.
     */
    public void release()
    {
        camera.stopPreview();
        camera.release();
    }

    public void setShutterCallback(Camera.ShutterCallback callback)
    {
        shutterCallback = callback;
    }

    public void startPreview(SurfaceView surfaceView)
    {
        try {
            // If the surface cannot show the preview, setPreviewDisplay throws an IOException that
            // is only printed; the preview then does not start and no touch listener is set.
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            surfaceView.setOnTouchListener(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void applyPreviewSize(PreviewSize previewSize)
    {
        Camera.Parameters parameters = camera.getParameters();

        List<Camera.Size> cameraSize = parameters.getSupportedPreviewSizes();
        Camera.Size size = cameraSize.get(0);
        // The requested size is applied as given, and setParameters throws a RuntimeException if
        // the camera does not support it.
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);

        Log.e("SITM","width = "+previewSize.width+"hight = "+previewSize.height);

    }

    public void focusAndCapture()
    {
        // Only starts focusing; the picture is taken later in onAutoFocus.
        camera.autoFocus(this);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The picture is taken whether or not focus succeeded; only the JPEG callback is supplied,
        // and the raw callback is null.
        camera.takePicture(shutterCallback, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                String fileName = buildFileName("jpeg");

                File storageDirectory = context.getExternalFilesDir(null);
                File itemDirectory = new File(storageDirectory, "storage");

                // If a plain file already has the name storage, it is deleted so that the
                // directory can be created.
                if (!itemDirectory.isDirectory()) {
                    itemDirectory.delete();
                    itemDirectory.mkdirs();
                }

                try {
                    photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);


                    String currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                    String currentTime = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date());

                    // The date and time are joined by a comma and a space, and the location is
                    // appended with no separator, giving dd/MM/yyyy, h:mm a followed directly by
                    // the location text.
                    String dt = currentDate+", "+currentTime+ SessionPrefs.getInstance().currentLocation;


                    TextOverlay textOverlay = new TextOverlay(dt);
                    textOverlay.setPositionX(0.2);
                    textOverlay.setPositionY(0.9);
                    textOverlay.setTextColor(Color.BLACK);
                    textOverlay.setTextShadow( 0.1f,5.0f,5.0f, Color.RED);
                    textOverlay.setTextAlpha(150);
                    textOverlay.setRotation(0.0);
                    textOverlay.setTextSize(40.0);

                    Watermarker watermarker = Watermarker.create(context, photoBitmap);
                    watermarker.loadText(textOverlay);

                    // The stamped output, not photoBitmap, is what gets written to the file.
                    stampedBitmap = watermarker.getWatermark().getOutputImage();

                    File file = new File(itemDirectory.getPath() + File.separator + fileName);
                    file.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // JPEG quality 20 out of 100 keeps the file small at the cost of image detail.
                    stampedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, fileOutputStream);
                    fileOutputStream.close();

                    camera.startPreview();

                    // Both values are set before showCapturedImage is called.
                    AuditPrefs.getInstance().photo = photoBitmap;
                    AuditPrefs.getInstance().filePath = file.getAbsolutePath();
                    Log.e("SITM",file.getAbsolutePath());
                    PhotoCamera.this.stopPreview();
                    CameraActivity.showCapturedImage();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only a finger lift starts a refocus, and with no callback, so a tap focuses without
        // taking a picture; returning true consumes every touch event.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            camera.autoFocus(null);
        }
        return true;

    }


}
