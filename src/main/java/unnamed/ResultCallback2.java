package unnamed;

import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * Receives one BarcodeResult for each delivery.
 */
public interface ResultCallback2 {
    void deliver(BarcodeResult result);
}
