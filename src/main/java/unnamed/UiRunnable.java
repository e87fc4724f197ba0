package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.work.CoroutineWorker;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.utils.futures.AbstractFuture;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.firebase.installations.FirebaseInstallations;
import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.AddToWalletActivity;
import com.ibm.security.verifyapp.activities.BiometricEnrollmentActivity;
import com.ibm.security.verifyapp.activities.ChallengeDeniedActivity;
import com.ibm.security.verifyapp.activities.ChallengeVerifiedActivity;
import com.ibm.security.verifyapp.activities.ConnectAccountActivity;
import com.ibm.security.verifyapp.activities.EnrollmentDoneActivity;
import com.ibm.security.verifyapp.activities.HomeActivity;
import com.ibm.security.verifyapp.activities.NotificationActionActivity;
import com.ibm.security.verifyapp.activities.QrSuccessActivity;
import com.ibm.security.verifyapp.activities.ShowAccountActivity;
import com.ibm.security.verifyapp.adapter.AccountListAdapter;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

/**
 * Runs one of several small tasks picked by id against target; each case casts target to its own
 * type, so id and target must be paired when constructing.
 */
public final class UiRunnable implements Runnable {
    public final Object target;
    public final int id;

    public UiRunnable(Object obj, int i) {
        this.id = i;
        this.target = obj;
    }

    /**
     * Loads the emoji font off the main thread and reports the result to the callback in loader.h;
     * a null callback means loading was cancelled, so nothing is done.
     */
    private final void loadEmojiFont() {
        androidx.emoji2.text.g.b loader = (androidx.emoji2.text.g.b) this.target;
        synchronized (loader.d) {
            if (loader.h == null) {
                return;
            }
        }
        // Every failure, including a non-zero result code or an unreadable file, goes to
        // callback.a, and loader.b() runs on both paths.
        try {
            FontInfo fontInfo = loader.d();
            int resultCode = fontInfo.resultCode;
            if (resultCode == 2) {
                // only waits for the lock
                synchronized (loader.d) {
                }
            }
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            androidx.emoji2.text.h metadataRepo;
            try {
                int traceMode = TraceSupport.mode;
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.a;
                // Both the typeface and the mapped buffer are required; if either is null the load
                // fails instead of building a partial repository.
                Typeface typeface = TypefaceCompatHelper.impl.createFromFontInfo(context, new FontInfo[]{fontInfo}, 0);
                MappedByteBuffer buffer = FontFileMapper.map(loader.a, fontInfo.uri);
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadataRepo = new androidx.emoji2.text.h(typeface, MetadataReader.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // The callback is read again under the lock because it may be cleared while the font
            // was loading.
            synchronized (loader.d) {
                androidx.emoji2.text.d.i callback = loader.h;
                if (callback != null) {
                    callback.b(metadataRepo);
                }
            }
            loader.b();
        } catch (Throwable th) {
            synchronized (loader.d) {
                androidx.emoji2.text.d.i callback = loader.h;
                if (callback != null) {
                    callback.a(th);
                }
            }
            loader.b();
        }
    }

    @Override
    public final void run() {
        int i = 1;
        switch (this.id) {
            // Dismisses the adapter's progress dialog only while the activity is alive; the
            // reference is cleared either way so it is never dismissed twice.
            case 0:
                AccountListAdapter.AccountViewHolder accountViewHolder = (AccountListAdapter.AccountViewHolder) this.target;
                AccountListAdapter accountListAdapter = accountViewHolder.owner;
                Dialog dialog = accountListAdapter.progressDialog;
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        accountListAdapter.progressDialog.stopAnimation();
                        if (!((Activity) accountListAdapter.activityRef.get()).isFinishing() && !((Activity) accountListAdapter.activityRef.get()).isDestroyed()) {
                            accountListAdapter.progressDialog.dismiss();
                        }
                        accountListAdapter.progressDialog = null;
                        return;
                    }
                    accountListAdapter.progressDialog = null;
                    return;
                }
                return;
            case 1:
                Activity activity = (Activity) this.target;
                // On API 28 and newer a plain recreate is used; on 26 and 27 the relaunch method
                // is invoked reflectively, and any missing reflective member or error falls back
                // to recreate.
                if (!activity.isFinishing()) {
                    int i2 = Build.VERSION.SDK_INT;
                    if (i2 >= 28) {
                        Class<?> threadClass = ActivityRecreator.activityThreadClass;
                        activity.recreate();
                        return;
                    }
                    Class<?> threadClass2 = ActivityRecreator.activityThreadClass;
                    if (!(i2 == 26 || i2 == 27)) {
                        i = 0;
                    }
                    Method method = ActivityRecreator.requestRelaunchActivityMethod;
                    if (i == 0 || method != null) {
                        if (!(ActivityRecreator.performStopActivity2ParamsMethod == null && ActivityRecreator.performStopActivity3ParamsMethod == null)) {
                            try {
                                Object obj = ActivityRecreator.tokenField.get(activity);
                                if (obj != null) {
                                    Object obj2 = ActivityRecreator.mainThreadField.get(activity);
                                    if (obj2 != null) {
                                        Application application = activity.getApplication();
                                        // The lifecycle callbacks are registered before
                                        // relaunching and always unregistered through the posted
                                        // release callback, even if invoke throws.
                                        ActivityRecreator.LifecycleCheckCallbacks callbacks = new ActivityRecreator.LifecycleCheckCallbacks(activity);
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        ActivityRecreator.mainHandler.post(new ResumeCallback(callbacks, obj));
                                        try {
                                            if (i2 == 26 || i2 == 27) {
                                                // The nine arguments must match the reflective
                                                // signature of the relaunch method on API 26 and 27.
                                                method.invoke(obj2, new Object[]{obj, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE});
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            ActivityRecreator.mainHandler.post(new ReleaseCallback(application, callbacks));
                                        }
                                        return;
                                    }
                                }
                            } catch (Throwable th) {
                                // falls back to a plain recreate below
                            }
                        }
                    }
                    activity.recreate();
                    return;
                }
                return;
            case 2:
                AddToWalletActivity addToWalletActivity = (AddToWalletActivity) this.target;
                Dialog dialog2 = addToWalletActivity.progressDialog;
                if (dialog2 != null) {
                    if (dialog2.isShowing()) {
                        addToWalletActivity.progressDialog.stopAnimation();
                        if (!addToWalletActivity.isFinishing() && !addToWalletActivity.isDestroyed()) {
                            addToWalletActivity.progressDialog.dismiss();
                        }
                    }
                    addToWalletActivity.progressDialog = null;
                    return;
                }
                return;
            case 3:
                NoDefaultSpinner.SpinnerListener spinnerListener = (NoDefaultSpinner.SpinnerListener) this.target;
                NoDefaultSpinner noDefaultSpinner = spinnerListener.this$0;
                noDefaultSpinner.pending = false;
                noDefaultSpinner.refresh();
                return;
            case 4:
                BiometricEnrollmentActivity.EnrollmentCallback callback = (BiometricEnrollmentActivity.EnrollmentCallback) this.target;
                BiometricEnrollmentActivity enrollmentActivity = callback.activity;
                androidx.appcompat.app.AlertDialog.Builder aVar2 = new androidx.appcompat.app.AlertDialog.Builder(enrollmentActivity.activityRef.get(), R.style.IBM_Dark_AlertDialog);
                aVar2.setTitle(enrollmentActivity.getString(R.string.enrollment_failed));
                aVar2.setMessage(R.string.biometric_enrollment_failed);
                aVar2.setPositiveButton(enrollmentActivity.getString(R.string.all_continue), new DialogClickListener(callback, 1));
                if (!enrollmentActivity.isFinishing()) {
                    aVar2.show();
                    return;
                }
                return;
            case 5:
                com.journeyapps.barcodescanner.a.a(((com.journeyapps.barcodescanner.a.c) this.target).this$0);
                return;
            case 6:
                ((CarouselLayoutManager) this.target).V0();
                return;
            case 7:
                int i4 = ChallengeDeniedActivity.DEFAULT_FLAG;
                ChallengeDeniedActivity challengeDeniedActivity = (ChallengeDeniedActivity) this.target;
                Context context = ((AppContextProvider.Holder) null).instance.getContext();
                Intent intent = new Intent(context, HomeActivity.class);
                // These flags bring the existing home screen forward and clear the activities
                // above it, so returning from the challenge does not stack a second home screen.
                intent.addFlags(67141632);
                challengeDeniedActivity.startActivity(intent);
                challengeDeniedActivity.overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
                if (!challengeDeniedActivity.isFinishing()) {
                    challengeDeniedActivity.finish();
                    return;
                }
                return;
            case 8:
                int i5 = ChallengeVerifiedActivity.DEFAULT_FLAG;
                ChallengeVerifiedActivity challengeVerifiedActivity = (ChallengeVerifiedActivity) this.target;
                Context context2 = ((AppContextProvider.Holder) null).instance.getContext();
                Intent intent2 = new Intent(context2, HomeActivity.class);
                intent2.addFlags(67141632);
                challengeVerifiedActivity.startActivity(intent2);
                challengeVerifiedActivity.overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
                if (!challengeVerifiedActivity.isFinishing()) {
                    challengeVerifiedActivity.finish();
                    return;
                }
                return;
            case 9:
                ((PresenterView) this.target).setActive(true);
                return;
            case 10:
                ((ComponentActivity) this.target).invalidateOptionsMenu();
                return;
            case 11:
                ComponentActivity.e eVar = (ComponentActivity.e) this.target;
                Runnable runnable = eVar.b;
                // The pending runnable runs at most once because it is cleared right after
                // running.
                if (runnable != null) {
                    runnable.run();
                    eVar.b = null;
                    return;
                }
                return;
            case 12:
                TextViewHelper.update((TextViewHelper) this.target);
                return;
            case 13:
                ConnectAccountActivity connectAccountActivity = (ConnectAccountActivity) this.target;
                Dialog dialog3 = connectAccountActivity.loadingDialog;
                if (dialog3 != null) {
                    if (dialog3.isShowing()) {
                        connectAccountActivity.loadingDialog.stopAnimation();
                        if (!connectAccountActivity.isFinishing() && !connectAccountActivity.isDestroyed()) {
                            connectAccountActivity.loadingDialog.dismiss();
                        }
                        connectAccountActivity.loadingDialog = null;
                        return;
                    }
                    connectAccountActivity.loadingDialog = null;
                    return;
                }
                return;
            case 14:
                // Starts the delegate worker only when its constraints hold; the outer future
                // already being cancelled skips everything.
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
                Intrinsics.checkNotNullParameter(constraintTrackingWorker, "this$0");
                if (!(constraintTrackingWorker.h.a instanceof AbstractFuture.b)) {
                    Object obj3 = constraintTrackingWorker.b_3.b.a.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                    String str = obj3 instanceof String ? (String) obj3 : null;
                    WorkLogger logger = WorkLogger.get();
                    Intrinsics.checkNotNullExpressionValue(logger, "get()");
                    // A missing or empty class name, an unbuildable delegate, or a missing work
                    // spec each complete the future with failure.
                    if (str == null || str.length() == 0) {
                        logger.log(WorkTag.TAG, "No worker to delegate to.");
                        androidx.work.d.a.a_2 failure = new androidx.work.d.a.a_2();
                        androidx.work.impl.utils.futures.a<androidx.work.d.a> future = constraintTrackingWorker.h;
                        Intrinsics.checkNotNullExpressionValue(future, "future");
                        future.i(failure);
                        return;
                    }
                    androidx.work.d delegate = constraintTrackingWorker.b_3.e.a(constraintTrackingWorker.a_4, str, constraintTrackingWorker.e);
                    constraintTrackingWorker.i = delegate;
                    if (delegate == null) {
                        String str1 = WorkTag.TAG;
                        androidx.work.d.a.a_2 failure2 = new androidx.work.d.a.a_2();
                        androidx.work.impl.utils.futures.a<androidx.work.d.a> future2 = constraintTrackingWorker.h;
                        Intrinsics.checkNotNullExpressionValue(future2, "future");
                        future2.i(failure2);
                        return;
                    }
                    WorkManagerHost workManager = WorkManagerHost.getInstance(constraintTrackingWorker.a_4);
                    Intrinsics.checkNotNullExpressionValue(workManager, "getInstance(applicationContext)");
                    WorkDatabaseDao workSpecDao = workManager.workDatabase.u();
                    String uuid = constraintTrackingWorker.b_3.a.toString();
                    Intrinsics.checkNotNullExpressionValue(uuid, "id.toString()");
                    WorkSpecRecord workSpec = workSpecDao.getWorkSpec(uuid);
                    if (workSpec == null) {
                        androidx.work.impl.utils.futures.a<androidx.work.d.a> future3 = constraintTrackingWorker.h;
                        Intrinsics.checkNotNullExpressionValue(future3, "future");
                        String str3 = WorkTag.TAG;
                        future3.i(new androidx.work.d.a.a_2());
                        return;
                    }
                    TrackerRegistry trackerRegistry = workManager.trackers;
                    Intrinsics.checkNotNullExpressionValue(trackerRegistry, "workManagerImpl.trackers");
                    WorkConstraintsTracker workConstraintsTracker = new WorkConstraintsTracker(trackerRegistry);
                    TaskDispatcher dispatcher = workManager.workTaskExecutor.getTaskCoroutineDispatcher();
                    Intrinsics.checkNotNullExpressionValue(dispatcher, "workManagerImpl.workTask…r.taskCoroutineDispatcher");
                    WorkJob job = androidx.work.impl.constraints.b.a(workConstraintsTracker, workSpec, dispatcher, constraintTrackingWorker);
                    // Cancelling or completing the outer future also cancels the
                    // constraint-watching job through case 15.
                    constraintTrackingWorker.h.addListener(new UiRunnable(job, 15), new SerialExecutor(1));
                    // Unmet constraints complete with retry instead of failure so the work is
                    // scheduled again.
                    if (!workConstraintsTracker.a(workSpec)) {
                        String str4 = WorkTag.TAG;
                        androidx.work.impl.utils.futures.a<androidx.work.d.a> future4 = constraintTrackingWorker.h;
                        Intrinsics.checkNotNullExpressionValue(future4, "future");
                        future4.i(new androidx.work.d.a.b());
                    } else {
                        String str5 = WorkTag.TAG;
                        try {
                            androidx.work.d dVar = constraintTrackingWorker.i;
                            Intrinsics.checkNotNull(dVar);
                            AbstractFuture startFuture = dVar.d();
                            Intrinsics.checkNotNullExpressionValue(startFuture, "delegate!!.startWork()");
                            startFuture.addListener(new FutureListener(4, constraintTrackingWorker, startFuture), constraintTrackingWorker.b_3.c);
                        } catch (Throwable th2) {
                            String str6 = WorkTag.TAG;
                            // If the delegate throws while starting, the outcome is retry when the
                            // constraints changed meanwhile (flag g), otherwise failure.
                            synchronized (constraintTrackingWorker.f) {
                                if (constraintTrackingWorker.g) {
                                    androidx.work.impl.utils.futures.a<androidx.work.d.a> future5 = constraintTrackingWorker.h;
                                    Intrinsics.checkNotNullExpressionValue(future5, "future");
                                    future5.i(new androidx.work.d.a.b());
                                } else {
                                    androidx.work.impl.utils.futures.a<androidx.work.d.a> future6 = constraintTrackingWorker.h;
                                    Intrinsics.checkNotNullExpressionValue(future6, "future");
                                    future6.i(new androidx.work.d.a.a_2());
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            case 15:
                JobHandle jobHandle = (JobHandle) this.target;
                Intrinsics.checkNotNullParameter(jobHandle, "$job");
                jobHandle.cancel(null);
                return;
            case 16:
                CoroutineWorker coroutineWorker = (CoroutineWorker) this.target;
                Intrinsics.checkNotNullParameter(coroutineWorker, "this$0");
                // Only a cancelled future cancels the coroutine job; normal completion leaves it
                // alone.
                if (coroutineWorker.f.a instanceof AbstractFuture.b) {
                    coroutineWorker.e.b(null);
                    return;
                }
                return;
            case 17:
                ArrayList arrayList = (ArrayList) this.target;
                Intrinsics.checkNotNullParameter(arrayList, "$transitioningViews");
                TransitionUtils.setVisibility(4, arrayList);
                return;
            case 18:
                PopupSpinner popupSpinner = (PopupSpinner) this.target;
                boolean isPopupShowing = popupSpinner.autoCompleteView.isPopupShowing();
                popupSpinner.updatePopupState(isPopupShowing);
                popupSpinner.wasPopupShowing = isPopupShowing;
                return;
            case 19:
                ((EnrollmentDoneActivity) this.target).binding.doneButton.setEnabled(true);
                return;
            case 20:
                FirebaseInstallations.d((FirebaseInstallations) this.target);
                return;
            case 21:
                loadEmojiFont();
                return;
            case 22:
                Fragment fragment = (Fragment) this.target;
                fragment.T.savedStateController.b(fragment.d_3);
                fragment.d_3 = null;
                return;
            case 23:
                NotificationActionActivity notificationActionActivity = (NotificationActionActivity) this.target;
                Dialog dialog4 = notificationActionActivity.progressDialog;
                if (dialog4 != null) {
                    if (dialog4.isShowing()) {
                        notificationActionActivity.progressDialog.stopAnimation();
                        if (!notificationActionActivity.activityRef.get().isFinishing() && !notificationActionActivity.activityRef.get().isDestroyed()) {
                            notificationActionActivity.progressDialog.dismiss();
                        }
                        notificationActionActivity.progressDialog = null;
                        return;
                    }
                    notificationActionActivity.progressDialog = null;
                    return;
                }
                return;
            case 24:
                androidx.lifecycle.i iVar = (androidx.lifecycle.i) this.target;
                Intrinsics.checkNotNullParameter(iVar, "this$0");
                // Pause is dispatched only when no activity is resumed, and stop only when none is
                // started and pause has already been sent.
                if (iVar.b == 0) {
                    iVar.c = true;
                    iVar.f.f(Lifecycle.Event.ON_PAUSE);
                }
                if (iVar.a == 0 && iVar.c) {
                    iVar.f.f(Lifecycle.Event.ON_STOP);
                    iVar.d = true;
                    return;
                }
                return;
            case 25:
                int i8 = QrSuccessActivity.DEFAULT_FLAGS;
                ((QrSuccessActivity) this.target).openEnrollmentDone();
                return;
            case 26:
                ((Refresher) this.target).refresh();
                return;
            case 27:
                int i9 = ShowAccountActivity.DEFAULT_VALUE;
                // Before API 28 there is no way to clear the clipboard, so it is overwritten with
                // an empty plain-text clip.
                if (Build.VERSION.SDK_INT >= 28) {
                    ((ClipboardManager) this.target).clearPrimaryClip();
                    return;
                } else {
                    ((ClipboardManager) this.target).setPrimaryClip(ClipData.newPlainText("", ""));
                    return;
                }
            case 28:
                SideSheetBehavior.b bVar = (SideSheetBehavior.b) this.target;
                bVar.b = false;
                SideSheetBehavior sideSheetBehavior = bVar.this$0;
                DragHelper dragHelper = sideSheetBehavior.i;
                // Settling continues by rescheduling this runnable; once dragging has stopped, the
                // final state is set only while the sheet is still settling (state 2).
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    int i10 = sideSheetBehavior.h;
                    if (i10 == 2) {
                        sideSheetBehavior.s(bVar.a);
                        return;
                    }
                    return;
                }
                bVar.a(bVar.a);
                return;
            default:
                // The default case shows the soft keyboard for the target view.
                View view = (View) this.target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
        }
    }
}
