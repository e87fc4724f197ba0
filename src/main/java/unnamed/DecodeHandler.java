/*
 * Decodes barcodes from camera preview frames and posts the outcomes as messages to a result
 * handler. The callback turns zxing_decode messages into calls to decode and zxing_preview_failed
 * messages into a new preview request. decode rotates the frame's luminance bytes, crops them to
 * cropRect and runs the reader. It then sends a succeeded or failed message plus the translated
 * possible result points. Finally it posts another PreviewRequest so that frames keep arriving.
 * With cropRect null, decoding is skipped and failure is reported.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ibm.security.verifyapp.R;

import java.util.ArrayList;
import java.util.List;

public final class DecodeHandler {
    public FrameDecoder reader;
    public final Handler thread;
    /**
     * Read under lock by resultCallback; preview failures are only forwarded to decodeHandler
     * while this is true.
     */
    public boolean running = false;
    public HandlerThread decodeThread;
    public Handler decodeHandler;
    /**
     * Monitor that pairs the running check with the send to decodeHandler.
     */
    public final Object lock = new Object();
    public final CameraController cameraManager;
    public final Handler.Callback callback;
    public final PreviewFailureCallback resultCallback;
    /**
     * Crop area in coordinates of the rotated frame. It is copied into each request when decode
     * runs, so a change takes effect from the next frame.
     */
    public Rect cropRect;

    public DecodeHandler(CameraController cameraManager, FrameDecoder reader, Handler resultHandler) {
        // Every message is reported as handled by returning true; what codes other than these two
        // are ignored.
        this.callback = (message) -> {
            if (message.what == R.id.zxing_decode) {
                ((DecodeHandler) this).decode((DecodeRequest) message.obj);
            } else if (message.what == R.id.zxing_preview_failed) {
                CameraController camera = ((DecodeHandler) this).cameraManager;
                // Asks for a fresh preview frame on the camera's main handler and passes
                // resultCallback again, so a later failure loops back here.
                camera.mainHandler.post(new PreviewRequest(camera, ((DecodeHandler) this).resultCallback, 0));
            }

            return true;
        };
        this.resultCallback = new PreviewFailureCallback() {
            public void onPreviewFailed() {
                synchronized (lock) {
                    // Checking running under the lock keeps preview-failure messages from being
                    // queued once decoding has stopped.
                    if (DecodeHandler.this.running) {
                        DecodeHandler.this.decodeHandler.obtainMessage(R.id.zxing_preview_failed).sendToTarget();
                    }

                }
            }
        };
        LookupStrings.checkMainThread();
        this.cameraManager = cameraManager;
        this.reader = reader;
        this.thread = resultHandler;
    }

    private void decode(DecodeRequest decodeRequest) {
        System.currentTimeMillis();
        decodeRequest.cropRect = this.cropRect;
        RawImage sourceData = decodeRequest.imageData;
        DecodeResult rawResult = null;
        YuvLuminanceSource source;
        if (decodeRequest.cropRect == null) {
            source = null;
        } else {
            byte[] data = sourceData.data;
            int height = sourceData.height;
            int width = sourceData.width;
            RawImage bitmapLum;
            // rotate the frame by the requested rotation before cropping
            switch (decodeRequest.rotation) {
                case 90: {
                    // A 90-degree turn: each source column is read from the bottom row to the top.
                    // For example, a 2-wide, 3-high frame with rows [a b][c d][e f] becomes rows
                    // [e c a][f d b], and width and height swap.
                    byte[] newData = new byte[width * height];
                    int k = 0;

                    for (int x = 0; x < width; ++x) {
                        for (int y = height - 1; y >= 0; --y) {
                            newData[k++] = data[y * width + x];
                        }
                    }

                    bitmapLum = new RawImage(newData, height, width);
                    break;
                }
                case 180: {
                    int size = width * height;
                    byte[] newData = new byte[size];
                    // Reversing the whole byte array flips both axes, which is a 180-degree turn;
                    // the dimensions stay the same.
                    int k = size - 1;

                    for (int x = 0; x < size; ++x) {
                        newData[k] = data[x];
                        --k;
                    }

                    bitmapLum = new RawImage(newData, width, height);
                    break;
                }
                case 270: {
                    int size = width * height;
                    byte[] newData = new byte[size];
                    // Same column traversal as the 90 case, but written from the end backwards.
                    // The 2x3 example [a b][c d][e f] becomes rows [b d f][a c e], the opposite
                    // turn.
                    int k = size - 1;

                    for (int x = 0; x < width; ++x) {
                        for (int y = height - 1; y >= 0; --y) {
                            newData[k--] = data[y * width + x];
                        }
                    }

                    bitmapLum = new RawImage(newData, height, width);
                    break;
                }
                default:
                    // Any other rotation value, 0 included, uses the frame unchanged.
                    bitmapLum = sourceData;
            }

            Rect rect = decodeRequest.cropRect;
            int cropWidth = rect.width();
            int cropHeight = rect.height();
            byte[] ndata = new byte[cropWidth * cropHeight];
            // The row stride is the rotated frame's width. For example, with a width of 640 and a
            // rect at left 100, top 50, the copy starts at 50*640+100 = 32100 and each row moves
            // on by 640. The rect must lie inside the rotated frame, or arraycopy throws
            // IndexOutOfBoundsException.
            int rowStride = bitmapLum.width;
            int offset = rect.left + rect.top * rowStride;

            for (int row = 0; row < cropHeight; ++row) {
                System.arraycopy(bitmapLum.data, offset, ndata, row * cropWidth, cropWidth);
                offset += rowStride;
            }

            // The cropped buffer is tightly packed, so its data width equals the crop width.
            source = new YuvLuminanceSource(ndata, cropWidth, cropHeight, cropWidth, cropHeight);
        }

        if (source != null) {
            FrameDecoder reader = this.reader;
            BinaryImage bitmap = reader.toBitmap(source);
            BarcodeReader multiFormatReader = reader.reader;
            // Clears the previous frame's points before decoding, so that only this attempt's
            // points are reported below.
            reader.possibleResultPoints.clear();

            try {
                if (multiFormatReader instanceof MultiReader) {
                    MultiReader multiReader = (MultiReader) multiFormatReader;
                    // When a MultiReader has no readers yet, setHints(null) is called before
                    // decodeWithState.
                    if (multiReader.readers == null) {
                        multiReader.setHints(null);
                    }

                    rawResult = multiReader.decodeWithState(bitmap);
                } else {
                    rawResult = multiFormatReader.decode(bitmap);
                }
            } catch (Exception ignored) {
            } finally {
                // Runs after every attempt, whether it succeeded or failed.
                multiFormatReader.reset();
            }
        }

        Handler resultHandler = this.thread;
        if (rawResult != null) {
            System.currentTimeMillis();
            if (resultHandler != null) {
                ScanResult scanResult = new ScanResult();
                scanResult.result = rawResult;
                scanResult.request = decodeRequest;
                // The success message carries a ScanResult that pairs the result with its request,
                // plus an empty Bundle.
                Message message = Message.obtain(resultHandler, R.id.zxing_decode_succeeded, scanResult);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                message.sendToTarget();
            }
        } else if (resultHandler != null) {
            Message message = Message.obtain(resultHandler, R.id.zxing_decode_failed);
            message.sendToTarget();
        }

        if (resultHandler != null) {
            FrameDecoder reader = this.reader;
            reader.getClass();
            ArrayList values = reader.possibleResultPoints;
            // Iterates over a copy of the reader's list rather than the list itself.
            List<ScanPoint> copy = new ArrayList(values);
            int size = copy.size();
            List<ScanPoint> resultPoints = new ArrayList(size);
            for (ScanPoint point : copy) {
                Rect rect = decodeRequest.cropRect;
                // Points are relative to the crop, so they are shifted by the rect's left and top.
                // For example, x 10 in a crop at left 100 becomes 110. When previewMirrored is
                // set, x is then mirrored against the unrotated source width: with a width of 640
                // it becomes 530.
                float x = point.x * 1 + (float) rect.left;
                float y = point.y * 1 + (float) rect.top;
                if (decodeRequest.previewMirrored) {
                    x = (float) sourceData.width - x;
                }

                resultPoints.add(new ScanPoint(x, y));
            }

            Message msg = Message.obtain(resultHandler, R.id.zxing_possible_result_points, resultPoints);
            msg.sendToTarget();
        }

        // Posted at the end of every decode, whatever the result, so the next preview frame is
        // requested.
        this.cameraManager.mainHandler.post(new PreviewRequest(this.cameraManager, this.resultCallback, 0));
    }
}
