/*
 * Robolectric test of the SDK's QR scanner. Once set up, the scanner has requested the camera
 * permission with request code 11, and a denied result for that code gives result code 99 and
 * finishes the activity.
 */
package com.ibm.security.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The SDK's camera scanner asks for the camera first, and leaves with code 99 when it is refused for good. */
@RunWith(RobolectricTestRunner.class)
public class UIQRScanViewTest {
    @Test
    public void cameraRefusedForGoodEndsTheScanner() {
        ActivityController<UIQRScanView> controller = Robolectric.buildActivity(UIQRScanView.class).setup();
        UIQRScanView scanner = controller.get();
        assertEquals(11, shadowOf(scanner).getLastRequestedPermission().requestCode);

        // Robolectric shows no permission dialog, so the denial is delivered by calling the
        // callback directly, with the same request code 11 that was asked for.
        scanner.onRequestPermissionsResult(11, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(99, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }
}
