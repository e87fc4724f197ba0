package com.ibm.security.verifysdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ibm.security.verifyapp.R;

import java.io.IOException;

import unnamed.LookupStrings;
import unnamed.PermissionDialogListener;

/**
 * Activity that scans a QR code with the camera, using the Google Play services barcode detector.
 * <p>If the camera permission is missing it is requested first, and the result is handled in
 * {@link #onRequestPermissionsResult(int, String[], int[])}.
 */
@SuppressLint("Registered")
public final class UIQRScanView extends AppCompatActivity {
	private static final String TAG = "com.ibm.security.verifysdk.UIQRScanView(v2.1.13)";
	public static final int NO_ERROR = 0;
	public CameraSource cameraSource;
	public SurfaceView surfaceView;
	
	/**
	 * @param savedInstanceState
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, LookupStrings.decode(""));
		try {
			// super.onCreate must run first, because the permission request and setContentView
			// below both need the initialised activity.
			super.onCreate(savedInstanceState);
			
			//see if we have permission to use the camera
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 11);
			else {
				RelativeLayout layout = new RelativeLayout(this);
				RelativeLayout.LayoutParams fullLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				
				surfaceView = new SurfaceView(this);
				RelativeLayout.LayoutParams cameraPreviewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				surfaceView.setLayoutParams(cameraPreviewLayout);

				// The detector looks for QR codes only, which keeps other barcode formats out of
				// the results.
				BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
				cameraSource = new CameraSource.Builder(this, barcodeDetector).setFacing(CameraSource.CAMERA_FACING_BACK).setAutoFocusEnabled(true).build();

				// The camera is started in surfaceChanged, when the surface has its size, rather
				// than in surfaceCreated.
				surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
					@Override
					public void surfaceCreated(SurfaceHolder surfaceHolder) { }

					@Override
					@SuppressLint("MissingPermission")
					public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
						try {
							cameraSource.start(surfaceView.getHolder());
						} catch (IOException e) {
							e.getMessage();
						}
					}
					@Override
					public void surfaceDestroyed(SurfaceHolder surfaceHolder) { }
				});

				// Detections go to BarcodeProcessor, which ignores them.
				barcodeDetector.setProcessor(new BarcodeProcessor());
				layout.addView(surfaceView);
				setContentView(layout, fullLayout);
			}
		} finally {
			Log.i(TAG, LookupStrings.decode(""));
		}
	}
	/**
	 * {@link Activity#onCreateOptionsMenu(Menu)}
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_actionbar_registrationqrviewcontroller, menu);
		return true;
	}
	/**
	 * {@link Activity#onDestroy()}
	 */
	@Override
	public final void onDestroy() {
		Log.i(TAG, LookupStrings.decode(""));
		try {
			// cameraSource is still null when onCreate only requested the permission, hence the
			// null check.
			if (cameraSource != null)
				cameraSource.release();
			super.onDestroy();
		} finally {
			Log.i(TAG, LookupStrings.decode(""));
		}
	}
	/**
	 * Default handling of general UI actions.
	 * <p>{@link Activity#onOptionsItemSelected(MenuItem)}
	 */
	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cancel && !isFinishing()) {
        	finish();
        	return true;
        }
        // Every item returns true, so items other than cancel count as handled without any action.
        return true;
    }
	/**
	 * Rebuilds the activity once the camera permission is granted. Otherwise either asks the user to
	 * confirm the denial or finishes the activity with a result code.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG, LookupStrings.decode(""));
		try {
			if (requestCode == 11) {
				//either rebuild the scanner or ask the user to confirm the denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					recreate();	//rebuild the activity now that the permission is granted.
				else {
					// The rationale flag is true when the user denied but can still be asked, so a
					// dialog offers to leave or to retry.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
					{
						PermissionDialogListener retryListener = new PermissionDialogListener(this, 0);
						PermissionDialogListener leaveListener = new PermissionDialogListener(this, 1);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("Without this permission the app is unable to scan QR codes and this device cannot be registered.\n\nAre you sure you want to deny this permission?");
						builder.setPositiveButton("I'm sure", leaveListener);
						builder.setNegativeButton("Re-Try", retryListener);
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					} else {
						// Result code 99 tells the caller that the camera permission was denied
						// for good.
						setResult(99, new Intent());
						if (!isFinishing())
							finish();
					}
				}
			}
			if (requestCode == 12)
			{
				// For code 12 a denial finishes with RESULT_CANCELED straight away, with no dialog
				// and without code 99.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					recreate();
				else
				{
					setResult(Activity.RESULT_CANCELED, new Intent());
					if (!isFinishing())
						finish();
				}
			}
		}
		finally {
			Log.i(TAG, LookupStrings.decode(""));
		}
	}
	/**
	 * Force the camera to stop capturing.
	 * <p>{@link Activity#onStop()}
	 */
	@Override
	public final void onStop() {
		Log.i(TAG, LookupStrings.decode(""));
		try {
			// Stopping frees the camera while the activity is hidden, and onDestroy releases it;
			// cameraSource is null if the view was never built.
			if (cameraSource != null)
				cameraSource.stop();
			super.onStop();
		} finally {
			Log.i(TAG, LookupStrings.decode(""));
		}
	}
}
