package unnamed;

import com.ibm.security.verifyapp.activities.QrSuccessActivity;

/** The success screen that the result of a new account's method enrollment goes back to. */
public final class QrSuccessHandler {

    public final QrSuccessActivity activity;

    public QrSuccessHandler(QrSuccessActivity activity) {
        // Keeps a strong reference to the activity for as long as this object lives.
        this.activity = activity;
    }
}
