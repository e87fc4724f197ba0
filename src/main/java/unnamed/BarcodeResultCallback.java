/*
 * Single-method callback through which a decoded barcode scan result is handed on.
 */
package unnamed;

import com.journeyapps.barcodescanner.BarcodeResult;

public interface BarcodeResultCallback {
    void deliver(BarcodeResult result);
}
