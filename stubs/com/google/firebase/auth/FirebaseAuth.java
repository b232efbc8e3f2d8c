// Stand-in for Firebase Authentication: no server; users live in this process. An anonymous
// sign-in makes a user with a fresh uid, a credential signs in (or links) its provider's user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString());
        return new Task<>(new AuthResult(currentUser), true);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(credential.toString().getBytes()).toString());
        currentUser = user;
        return user.linkWithCredential(credential);
    }
}
