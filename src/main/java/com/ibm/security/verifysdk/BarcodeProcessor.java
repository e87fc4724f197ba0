package com.ibm.security.verifysdk;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Receives the barcodes found by the detector of the QR scanner.
 */
public final class BarcodeProcessor implements Detector.Processor<Barcode> {

	/**
	 * Both callbacks are empty, so detected barcodes are not read here.
	 */
	@Override
	public void receiveDetections(Detector.Detections<Barcode> detections) { }
	@Override
	public void release() { }

}
