// Stand-in for Firebase Authentication: a provider's credential for one user of that provider.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String userId;

    AuthCredential(String provider, String userId) {
        this.provider = provider;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return provider + ":" + userId;
    }
}
