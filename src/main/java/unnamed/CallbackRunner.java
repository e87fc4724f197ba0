package unnamed;

import io.zalmelia.zalmelia_core.ZalmeLiaAuthentications.JwtSignInCallback;

public final class CallbackRunner implements Runnable {
    public final int i;
    public final LoginResultCallback callback;
    public CallbackRunner(JwtSignInCallback errorCallback, int i){
        this.i = i;
        this.callback = errorCallback;
    }
    // Kind 0 reports success, any other kind reports an invalid token.
    @Override
    public final void run() {
        // The callback is invoked from whichever thread runs this runnable.
        switch (this.i){
            case 0:
                // Success carries no value, so null is passed.
                this.callback.onSuccess(null);
                return;
            default:
                this.callback.onError(new ApiError(401, "Invalid jwt token"));
                return;
        }
    }
}
