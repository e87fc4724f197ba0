package com.google.firebase.perf.network;

/**
 * Stand-in for Firebase Performance (firebase-perf is not served): instrument hands the
 * connection back as it is, without measuring it.
 */
public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
