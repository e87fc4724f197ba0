package unnamed;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.SpecialEffectsController;
import androidx.fragment.app.strictmode.Violation;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.utils.futures.AbstractFuture;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.messaging.ImageDownload;
import com.google.firebase.perf.config.DeviceCacheManager;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.v1.TraceMetric;
import com.google.zxing.ResultMetadataType;
import com.ibm.security.verifyapp.activities.LaunchActivity;
import com.ibm.security.verifyapp.activities.WelcomeActivity;
import com.journeyapps.barcodescanner.b$a;

import io.zalmelia.zalmelia_core.models.LoginResponse;
import io.zalmelia.zalmelia_core.models.LoginTwoFactorError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Runs one of several unrelated callbacks, chosen by mCaseId. mTarget and mArg are cast to the
 * types that case expects, so a caller passing the wrong types gets a ClassCastException only when
 * run is called. Any id above 21 falls through to the default case.
 */
public final class CallbackRunnable implements Runnable {

    public final Object mTarget;
    public final Object mArg;
    public final int mCaseId;

    public CallbackRunnable(int caseId, Object target, Object arg) {
        mCaseId = caseId;
        mTarget = target;
        mArg = arg;
    }

    @Override
    public final void run() {
        String path = null;
        int segmentIndex = 0;
        switch (mCaseId) {
            case 0: {
                Runnable task = (Runnable) mArg;
                TaskSequencer.Worker worker = (TaskSequencer.Worker) mTarget;
                try {
                    // The finally block makes runNext happen even when the task throws, so later
                    // queued work still runs.
                    task.run();
                } finally {
                    worker.runNext();
                }
                break;
            }

            case 1:
                AppStartTrace.c(
                        (AppStartTrace) mTarget,
                        (TraceMetric.Builder) mArg);
                break;

            case 2: {
                // Returns the scan result to the calling activity, with a saved image of the frame if requested
                com.journeyapps.barcodescanner.b manager = ((b$a) mTarget).this$0;
                boolean returnImagePath = manager.d;
                ScanResult scanResult = (ScanResult) mArg;
                Activity activity = manager.a;
                // The frame image is saved only when the manager asks for it. If the file write
                // fails, path stays null and the image extra is left out.
                if (returnImagePath) {
                    SourceFrame source = scanResult.source;
                    RawFrame frame = source.frame;
                    Rect rect = new Rect(0, 0, frame.width, frame.height);
                    YuvImage image = new YuvImage(frame.data, source.imageFormat, frame.width, frame.height, null);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    image.compressToJpeg(rect, 90, stream);
                    byte[] jpeg = stream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half the width and half the height, so a 1920x1080 frame becomes
                    // a 960x540 bitmap.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
                    int rotation = source.rotation;
                    // Rotation is applied after downsampling, so the rotated copy is also half
                    // size.
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                                false);
                    }
                    try {
                        File file = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                        path = file.getAbsolutePath();
                    } catch (IOException e) {
                        Log.w("b", "Unable to create temporary file and store bitmap! " + e);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(524288);
                intent.putExtra("SCAN_RESULT", scanResult.result.text);
                DecodeResult result = scanResult.result;
                intent.putExtra("SCAN_RESULT_FORMAT", result.format.toString());
                byte[] rawBytes = result.rawBytes;
                // An empty byte array is treated like a missing one, and no bytes extra is added.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                Map metadata = result.metadata;
                if (metadata != null) {
                    ResultMetadataType type = ResultMetadataType.UPC_EAN_EXTENSION;
                    if (metadata.containsKey(type)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(type).toString());
                    }
                    Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String errorCorrectionLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (errorCorrectionLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel);
                    }
                    Iterable byteSegments = (Iterable) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (byteSegments != null) {
                        // Each segment gets its own numbered extra: SCAN_RESULT_BYTE_SEGMENTS_0,
                        // then _1, and so on. segmentIndex starts at 0 for every run.
                        for (byte[] segment : (Iterable<byte[]>) byteSegments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + segmentIndex, segment);
                            segmentIndex++;
                        }
                    }
                }
                if (path != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", path);
                }
                // -1 is Activity.RESULT_OK. The result must be set before manager.a() is called.
                activity.setResult(-1, intent);
                manager.a();
                break;
            }

            case 3: {
                List listeners = (List) mTarget;
                ListenerHolder holder = (ListenerHolder) mArg;
                for (StateListener listener : (Iterable<StateListener>) listeners) {
                    listener.onStateChanged(holder.currentState);
                }
                break;
            }

            case 4: {
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) mTarget;
                PendingFuture innerFuture = (PendingFuture) mArg;
                // The flag check and the completion of the future happen under the same lock, so
                // the flag cannot change between the two.
                synchronized (worker.f) {
                    if (worker.g) {
                        androidx.work.impl.utils.futures.a<androidx.work.d.a> future = worker.future;
                        String tag = WorkerLogTags.TAG;
                        future.i(new androidx.work.d.a.b());
                    } else {
                        worker.future.k(innerFuture);
                    }
                }
                break;
            }

            case 5:
                CrashlyticsCore.h(
                        (CrashlyticsCore) mTarget,
                        (Map) mArg);
                break;

            case 6:
                CrashlyticsCore.c(
                        (CrashlyticsCore) mTarget,
                        (Throwable) mArg);
                break;

            case 7:
                CrashlyticsCore.d(
                        (CrashlyticsCore) mTarget,
                        (String) mArg);
                break;

            case 8: {
                androidx.fragment.app.b.c transitionInfo = (androidx.fragment.app.b.c) mTarget;
                SpecialEffectsController.Operation operation = (SpecialEffectsController.Operation) mArg;
                transitionInfo.a();
                if (Log.isLoggable("FragmentManager", 2)) {
                    operation.toString();
                }
                break;
            }

            case 9:
                DeviceCacheManager.a(
                        (DeviceCacheManager) mTarget,
                        (Context) mArg);
                break;

            case 10:
                String message = "Policy violation with PENALTY_DEATH in " + (String) mTarget;
                Violation violation = (Violation) mArg;
                Log.e("FragmentStrictMode", message, violation);
                // Rethrows the violation after logging, so this case never reaches a break and run
                // always ends with an exception.
                throw violation;

            case 11:
                ImageDownload.a(
                        (ImageDownload) mTarget,
                        (TaskCompletionSource) mArg);
                break;

            case 12:
                int i = JobInfoSchedulerService.a;
                ((JobInfoSchedulerService) mTarget).jobFinished((JobParameters) mArg, false);
                break;

            case 13:
                int i2 = LaunchActivity.LAUNCH_FLAG;
                final LaunchActivity context = (LaunchActivity) mTarget;
                context.startActivity((Intent) mArg);
                // An activity that is already finishing is not asked to finish again.
                if (context.isFinishing()) {
                    return;
                } else {
                    context.finish();
                }
                break;

            case 14: {
                // Runs the deferred task on the main thread after a randomized delay
                Handler handler;
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = ProfileInstallerInitializer.b.a(Looper.getMainLooper());
                } else {
                    Looper mainLooper = Looper.getMainLooper();
                    handler = new Handler(mainLooper);
                }
                // Math.max(1000, 1) is always 1000, so nextInt returns 0 to 999. The total delay
                // is therefore 5000 to 5999 ms.
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                Context appContext = (Context) mArg;
                handler.postDelayed(new ContextRunnable(appContext, 1), nextInt + 5000);
                break;
            }

            case 15:
                ((TypefaceResources.FontCallback) mTarget).onTypefaceReady((Typeface) mArg);
                break;

            case 16:
                ((ErrorCallback) mTarget).onLoginSuccess((LoginResponse) ((Response2) mArg).body);
                break;

            case 17:
                ((ErrorCallback) mTarget).onTwoFactorRequired(((LoginTwoFactorError) mArg).getToken());
                break;

            case 18:
                ((TokenPresenter) mTarget).tokenCallback.onTokenChanged((Token) mArg, 3);
                break;

            case 19:
                UserMetadata.b(
                        (UserMetadata) mTarget,
                        (List) mArg);
                break;

            case 20:
                final WelcomeActivity welcomeActivity = (WelcomeActivity) mTarget;

                welcomeActivity.blankView.setVisibility(View.GONE);

                welcomeActivity.videoView.start();
                welcomeActivity.showMessageSequence(welcomeActivity.messageView, (String[])mArg, 0);

                welcomeActivity.videoView.setOnPreparedListener(null);
                break;

            case 21: {
                ValueFutureHolder holder = (ValueFutureHolder) mTarget;
                androidx.work.impl.utils.futures.a foregroundFuture = (androidx.work.impl.utils.futures.a) mArg;
                // The foreground future is set only while the holder's future is not an
                // AbstractFuture.b. Otherwise the foreground future is cancelled with interruption
                // allowed.
                if (!(holder.future.a instanceof AbstractFuture.b)) {
                    foregroundFuture.k(holder.worker.a());
                } else {
                    foregroundFuture.cancel(true);
                }
                break;
            }

            default:
                FutureHolder futureHolder = (FutureHolder) mTarget;
                PendingFuture pendingFuture = (PendingFuture) mArg;
                // Cancels the pending future with interruption allowed, and only when the holder's
                // future is an AbstractFuture.b. In every other state it is left untouched.
                if (futureHolder.future.a instanceof AbstractFuture.b) {
                    pendingFuture.cancel(true);
                }
                break;
        }
    }
}
