// Stand-in for Firebase Authentication: one provider's identity of a user.
package com.google.firebase.auth;

public class UserInfo {
    private final String providerId;
    private final String uid;

    UserInfo(String providerId, String uid) {
        this.providerId = providerId;
        this.uid = uid;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getUid() {
        return uid;
    }
}
