// Stand-in for Facebook Login's result: the access token of the logged-in user.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(String token) {
        accessToken = new AccessToken(token);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
