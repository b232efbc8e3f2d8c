// Stand-in for Firebase Authentication's user: anonymous until a provider is linked.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final List<UserInfo> providerData = new ArrayList<>();

    FirebaseUser(String uid) {
        this.uid = uid;
        providerData.add(new UserInfo("firebase", uid));
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return providerData.size() == 1;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    /**
     * Adds even an already linked provider, while Firebase fails such a link.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        providerData.add(new UserInfo(credential.provider, credential.userId));
        return new Task<>(new AuthResult(this), true);
    }
}
