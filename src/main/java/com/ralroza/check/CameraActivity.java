package com.ralroza.check;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ralroza.check.library.CameraSurfaceView;
import com.ralroza.check.library.CrowdDataFile;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Opens the rear camera, shows its preview, and saves one picture before finishing with RESULT_OK.
 */
public class CameraActivity extends Activity {

    private Camera mCamera;
    private CameraSurfaceView mPreview;
    /**
     * Static so that the static getOutputMediaFile can reach it. It is set in onCreate, which runs
     * before any picture can be taken.
     */
    private static Context context;
    private Camera.PictureCallback mPicture;
    private int currentCameraId;
    FrameLayout preview;
    
    public final static int MEDIA_TYPE_IMAGE = 1;
    public final static int MEDIA_TYPE_VIDEO = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camerapreview);
        
        //Application context
        context = getApplicationContext();
        // Create an instance of Camera
        mCamera = getCameraInstance();
        // current camera id is rear(0)
        currentCameraId = 0;
        // Create our Preview view and set it as the content of our activity.
        mPreview = new CameraSurfaceView(this, mCamera);
        preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(mPreview);

        mPicture = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
                if (pictureFile == null){
                    return;
                }
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                    // The result is set only after the bytes are written. If no file is returned
                    // the activity stays open; if the write fails it closes with no picture.
                    setResult(RESULT_OK);
                    finish();
                } catch (IOException e) {
                    finish();
                }
            }
        };
        
        // Add a listener to the Capture button
        ImageButton captureButton = (ImageButton) findViewById(R.id.button_capture);
        ImageButton switchButton = (ImageButton) findViewById(R.id.button_switch);
    
        //switch camera buttons
        switchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// stop before trying to release or getting error
                        if (mCamera != null) {
                            mCamera.stopPreview();
                            mCamera.release();
                        }
                    
                        // Only ids 0 and 1 are used, so each click swaps between the rear and
                        // front cameras.
                        if (currentCameraId == 0) {
                            currentCameraId = 1;
                        } else {
                            currentCameraId = 0;
                        }
                        
                        //open the other camera
                        mCamera = Camera.open(currentCameraId);        
                        // start new preview camera
                        mCamera.startPreview();

                        // a new surface view for the other camera id takes the old one's place
                        preview.removeView(mPreview);
                        mPreview = new CameraSurfaceView(CameraActivity.this, mCamera);
                        //add new preview
                        preview.addView(mPreview);     
                    }
                }
        );
        
        //capture button
        captureButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // get an image from the camera
                        mCamera.takePicture(null, null, mPicture);
                    }
                }
        );	
    }
    
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // frees the camera for other apps once the screen is gone
        if (mCamera != null) {
            mCamera.release();
        }
    }
    
    /** A safe way to get an instance of the Camera object. */
    private static Camera getCameraInstance() {
        Camera c = null;
        try {
            // default is returning back camera
            c = Camera.open();
            
            Camera.Parameters parameters = c.getParameters();
            //supported picture sizes of the camera
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            
            for (int i = 0; i < sizes.size(); i++) {

                // The picture size becomes 640x480 only if the camera lists that size. Otherwise
                // the camera's default size is kept.
                if ((sizes.get(i).width == 640) && (sizes.get(i).height == 480) ) {
                    parameters.setPictureSize(640,480);
                    c.setParameters(parameters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        // Null when the camera cannot be opened, because the exception is caught above.
        return c;
    }
   
    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RalroZa");
   
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // If the directory cannot be created, this returns null and the picture callback
            // returns without writing.
            if (! mediaStorageDir.mkdirs() ){
                return null;
            }
        }
    
    // Create a media file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            // Images always use the same name, so each capture overwrites the last one. The
            // timestamp is used only for videos.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "IMG_TMP.jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
    
        // The path is stored for later screens before any bytes are written to it.
        CrowdDataFile.setOutputUpdatePic(mediaFile.getAbsolutePath());
        
        return mediaFile;
    }

    
}
