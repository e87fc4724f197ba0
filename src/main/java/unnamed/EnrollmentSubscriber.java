package unnamed;

import com.ibm.security.verifyapp.activities.QrSuccessActivity;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IMfaAuthenticator;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Enrolls a new account's methods, once their keys are made, with its server; the result goes to
 * ErrorHandler, which saves the account and leads the success screen on.
 */
public final class EnrollmentSubscriber implements SingleObserver<List<Object>> {

    public final QrSuccessActivity activity;
    public final IMfaAuthenticator authenticator;

    public EnrollmentSubscriber(QrSuccessActivity activity, IMfaAuthenticator authenticator) {
        this.activity = activity;
        this.authenticator = authenticator;
    }

    /**
     * The disposable is not kept, so nothing here cancels the key generation.
     */
    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onSuccess(List<Object> methods) {
        // The methods are copied into a new ArrayList before enrollMethods gets them.
        AuthenticatorContext.SingletonHolder.instance.enrollMethods(authenticator, new ArrayList<>(methods),
                new ErrorHandler(8, new QrSuccessHandler(activity), authenticator));
    }

    @Override
    public final void onError(Throwable error) {
        // Shows both the error's message and its cause's, separated by a blank line.
        activity.showError(error.getMessage() + "\n\n" + CommonBase.getCauseMessage(error));
    }
}
