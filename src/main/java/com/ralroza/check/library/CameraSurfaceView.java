package com.ralroza.check.library;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the given camera's preview while its surface exists.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

	public CameraSurfaceView(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	// After a camera switch the old view's camera is already released, so stopping may throw
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
