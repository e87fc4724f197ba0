/*
 * Runnable that hands a fixed JWT sign-in outcome to the callback it was built with, chosen by the
 * kind given at construction.
 */
package unnamed;

import io.zalmelia.zalmelia_core.ZalmeLiaAuthentications.JwtSignInCallback;

import java.net.HttpURLConnection;

public final class CallbackRunner implements Runnable {
    public final int kind;
    public final LoginResultCallback callback;
    public CallbackRunner(JwtSignInCallback callback, int kind){
        this.kind = kind;
        this.callback = callback;
    }
    // Kind 0 reports success, any other kind reports an invalid token.
    @Override
    public final void run() {
        switch (this.kind){
            case 0:
                this.callback.onSuccess(null);
                return;
            default:
                // The error passes HTTP 401 as its code, with a fixed message.
                this.callback.onError(new ApiError(HttpURLConnection.HTTP_UNAUTHORIZED, "Invalid jwt token"));
                return;
        }
    }
}
