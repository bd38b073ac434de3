// Stand-in for Firebase Cloud Messaging (not served by any reachable registry): getToken() gives a
// push token made at random once per process, as a fresh install would get from the service.
package com.google.firebase.messaging;

import java.util.UUID;

import async.PendingTask;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final PendingTask<String> token = new PendingTask<>();

    private FirebaseMessaging() {
        token.setResult(UUID.randomUUID().toString().replace("-", ""));
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public PendingTask<String> getToken() {
        return token;
    }
}
