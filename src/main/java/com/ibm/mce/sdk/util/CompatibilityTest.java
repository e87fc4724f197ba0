/*
 * Runs device checks chosen by class name and reports each outcome as a Result that holds a pass
 * flag, a message and an optional error.
 */
package com.ibm.mce.sdk.util;

import android.content.Context;

/**
 * A check of something the SDK needs on the device, loaded by class name.
 */
public abstract class CompatibilityTest {
    public abstract Result runTest(Context context);

    /**
     * The class must be a CompatibilityTest subclass with a public no-argument constructor. Any
     * Throwable, whether from loading, casting, instantiating or the test's own runTest, becomes a
     * failed Result instead of propagating.
     */
    public static Result runTest(Context context, String testClassName) {
        try {
            CompatibilityTest test = (CompatibilityTest) Class.forName(testClassName).newInstance();
            return test.runTest(context);
        } catch (Throwable t) {
            return new Result(false, "Failed to run " + testClassName, t);
        }
    }

    public static class Result {
        public final boolean passed;
        public final String message;
        public final Throwable error;

        public Result(boolean passed, String message, Throwable error) {
            this.passed = passed;
            this.message = message;
            this.error = error;
        }

        public boolean isPassed() {
            return passed;
        }

        public String getMessage() {
            return message;
        }

        public Throwable getError() {
            return error;
        }
    }
}
