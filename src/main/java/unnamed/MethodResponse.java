package unnamed;

import retrofit2.Response;

/** The answer to one method's enrollment request, or the error that took its place. */
public final class MethodResponse {
    public final Response response;
    public final Throwable error;

    /**
     * Nothing here checks that only one of the two is set.
     */
    public MethodResponse(Response response, Throwable error) {
        this.response = response;
        this.error = error;
    }
}
