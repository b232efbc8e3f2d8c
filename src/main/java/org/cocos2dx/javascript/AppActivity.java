/*
 * Sets up the game's rewarded video ad and its Facebook and Google sign-in, and feeds each login
 * into Firebase Auth. onCreate stores the activity in a static field, initialises GPSdk, creates
 * the rewarded ad and registers the Facebook login callback. onActivityResult hands every result
 * to Facebook's callback manager and also reads Google sign-in results itself. Both login paths
 * end in signIn, which links or signs in with Firebase and refreshes the game UI through GPSdk
 * once that succeeds.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Set to the current instance in onCreate, so static code can reach the activity; each new
     * onCreate overwrites it.
     */
    public static AppActivity app;

    // 激励视频
    public static MaxRewardedAd rewardedAd;

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        GPSdk.init();

        // One rewarded ad for the ad unit "rewarded_video"; the revenue of each impression is
        // passed on to EMSdk.trackAdRevenue.
        rewardedAd = MaxRewardedAd.getInstance("rewarded_video", this);
        rewardedAd.setRevenueListener(EMSdk::trackAdRevenue);

        // Must exist before onActivityResult runs, because that method passes every result to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token is turned into a Firebase credential; onCancel does
                // nothing, so a cancelled login leaves the game UI as it was.
                signIn(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to Facebook first, which calls the callback registered in onCreate
        // when the result belongs to a Facebook login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Google 登录结果
        if (requestCode == 9001) {
            // Only the 9001 request code is read as a Google sign-in result, and an unsuccessful
            // task leads to no sign-in.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                // Firebase receives the ID token with a null access token, which
                // GoogleAuthProvider accepts.
                signIn(GoogleAuthProvider.getCredential(task.getResult().getIdToken(), null));
            }
        }
    }

    /**
     * A guest links the account; a signed-out player signs in with it. Either way the game's UI
     * follows.
     */
    private void signIn(AuthCredential credential) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With a current user, such as a guest, the credential is linked to that account and the
        // same Firebase user is kept; with no user, a new sign-in is made.
        Task<AuthResult> task = user != null ? user.linkWithCredential(credential)
                : FirebaseAuth.getInstance().signInWithCredential(credential);
        // The listener is scoped to this activity, and only a successful task leads to
        // GPSdk.updateUI.
        task.addOnCompleteListener(this, completed -> {
            if (completed.isSuccessful()) {
                GPSdk.updateUI();
            }
        });
    }
}
