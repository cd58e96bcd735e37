package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for the Play Games v2 sign-in client (not served). The Play Games app that would
 * answer is not on this machine: each call returns a task that stays pending until whoever acts
 * for that app answers it with answerSignIn / answerServerSideAccess (the latest call is answered).
 */
public class GamesSignInClient {
    private static TaskCompletionSource<AuthenticationResult> signIn;
    private static TaskCompletionSource<String> serverSideAccess;

    public Task<AuthenticationResult> signIn() {
        signIn = new TaskCompletionSource<>();
        return signIn.getTask();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        // Acts as signIn here; the real call only checks the existing sign-in.
        return signIn();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        serverSideAccess = new TaskCompletionSource<>();
        return serverSideAccess.getTask();
    }

    /** The Play Games app answers the pending sign-in. */
    public static void answerSignIn(boolean authenticated) {
        signIn.setResult(new AuthenticationResult(authenticated));
    }

    /** The Play Games app answers the pending server-side access: the auth code, or null for a failure. */
    public static void answerServerSideAccess(String authCode) {
        if (authCode == null) {
            serverSideAccess.setException(new IllegalStateException("server side access refused"));
        } else {
            serverSideAccess.setResult(authCode);
        }
    }
}
