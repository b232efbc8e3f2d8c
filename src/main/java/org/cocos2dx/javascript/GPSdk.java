/*
 * Bridges the Cocos JavaScript game to Firebase sign-in, Google and Facebook login, and Google
 * Play in-app billing. init must run first, because it builds the static billingClient and
 * mGoogleSignInClient that the pay, price, bind and Google-login paths dereference. login,
 * loginGuest, and loginGoogle when a user already exists all finish in updateUI, which inspects
 * the current Firebase user and calls back into the game on the GL thread with startGame or
 * showLogin. A purchase goes from pay through querySkuDetailsAsync and launchBillingFlow, and its
 * result arrives at purchasesUpdatedListener, which hands completed purchases to the game through
 * getPayItem. Prices are looked up asynchronously and cached in productPriceMap.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;
import org.cocos2dx.okhttp3.Response;

import app.res.ResourceIds;

public class GPSdk {


    /**
     * Built in init from the sign-in options; bindGoogle and loginGoogle dereference it, so init
     * must have run before them.
     */
    private static GoogleSignInClient  mGoogleSignInClient;
    /**
     * Created and connected in init; pay and queryProductPrice reconnect it when it reports not
     * ready.
     */
    private static  BillingClient  billingClient;

    //商品ID对应的价格
    private static Map<String, String> productPriceMap = new HashMap<>();

    /**
     * Latest purchase in the PURCHASED state seen by a purchase listener; when several arrive in
     * one callback, the last one wins.
     */
    private static Purchase mPurchase;

    /**
     * Receives purchase results from the billing client built in init, including those from flows
     * opened by launchBillingFlow.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener;


    /**
     * Starts a Facebook login, asking for email and public_profile, only for an anonymous Firebase
     * user; with no user or a non-anonymous user it does nothing.
     */
    public static void bindFacebook(){
        FirebaseUser  currentUser= FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser == null){
            return;
        }

        if(currentUser.isAnonymous()){
            LoginManager.getInstance().logInWithReadPermissions(AppActivity.app, Arrays.asList("email","public_profile"));
        }
    }

    /**
     * Uses the same guard as bindFacebook: only an anonymous Firebase user is shown the Google
     * sign-in screen.
     */
    public static void bindGoogle(){
        FirebaseUser  currentUser= FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser == null){
            return;
        }
        if(currentUser.isAnonymous()) {
            // Signing the client out first clears its remembered account, so the chooser is
            // offered again rather than the previous account being reused.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(AppActivity.app, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // 用户注销，找回凭证
                            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                            // The chosen account is delivered to the activity's onActivityResult
                            // with request code 9001, so that handler has to check the same code.
                            AppActivity.app.startActivityForResult(signInIntent, 9001);
                        }
                    });
        }
    }

    /**
     * Must run before any billing or Google sign-in call. It does not wait for the billing
     * connection to finish; pay checks isReady and reconnects when needed.
     */
    public static void init(){

        purchasesUpdatedListener =
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Purchases are handled only when the result code is OK and the list is
                        // non-empty, so a canceled or failed flow, which arrives with a non-OK
                        // code, is dropped here.
                        if(purchases!=null && purchases.size()>0 && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            for (Purchase purchase : purchases) {
                                // PENDING purchases are skipped; each PURCHASED one is stored and
                                // reaches the game through its own getPayItem call.
                                if(purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ){
                                    mPurchase = purchase;
                                    getPayItem(purchase);
                                }
                            }
                        }
                    }
                };
        // The billing library requires enablePendingPurchases before build; without it build
        // throws.
        billingClient = BillingClient.newBuilder(AppActivity.app)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                }
            }


            @Override
            public void onBillingServiceDisconnected() {
            }
        });


        // requestIdToken with the web client id yields the ID token that a Firebase Google
        // credential is built from, and requestEmail adds the account's email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppActivity.app.getString(ResourceIds.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient =
                GoogleSignIn.getClient(AppActivity.app, gso);
    }

    /**
     * True only for a signed-in anonymous Firebase user; with nobody signed in it returns false,
     * the same as for a linked account.
     */
    public static boolean isGuest(){
        FirebaseUser currentUser =  FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser == null){
            return  false;
        }
        if (currentUser.isAnonymous()){
            return true;
        }
        return  false;
    }

    /**
     * Does nothing when nobody is signed in; otherwise it signs out of Firebase first and then
     * tells the game to close its socket.
     */
    public static void logOut(){
        final FirebaseUser  currentUser= FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser == null){
            return;
        }
        FirebaseAuth.getInstance().signOut();

        //  退出的时候 做的处理
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Posted through runOnGLThread because the game's JavaScript has to be evaluated
                // on the GL thread; every call into the game in this class goes the same way.
                Cocos2dxJavascriptJavaBridge.evalString("window['closeSocket']();");
            }
        });
    }

    /**
     * Only a first launch with no Firebase user signs in as a guest. Example: on a fresh install
     * the flag is absent and defaults to true, and there is no user, so the flag is set to false
     * and loginGuest runs; on a later launch with no user, updateUI sends the game to showLogin
     * instead.
     */
    public static void login(){
        // 判断是否第一次 启动
        SharedPreferences preferences = AppActivity.app.getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE);
        Boolean isFirstStart = preferences.getBoolean("FIRST_START", true);

        //获取当前登录的用户
        FirebaseUser currentUser =  FirebaseAuth.getInstance().getCurrentUser();
        // The flag is cleared with a synchronous commit before the sign-in starts, so a guest
        // sign-in is attempted at most once while this preference persists, even if it fails.
        if (isFirstStart && currentUser == null) {
            //将首次启动标志位设置为false
            preferences.edit().putBoolean("FIRST_START", false).commit();
            loginGuest();
        }else{
            updateUI();
        }
    }

    /**
     * An existing user skips the anonymous sign-in and goes straight to updateUI.
     */
    public static void loginGuest(){
        //获取当前登录的用户

        FirebaseUser currentUser =  FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser!=null){
            updateUI();
        }else{
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(AppActivity.app, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    // On failure the toast is shown, but updateUI still runs, and with no user it
                    // sends the game to showLogin.
                    if (!task.isSuccessful()) {
                        Toast.makeText(AppActivity.app, "Authentication failed.",
                                Toast.LENGTH_SHORT).show();
                    }
                    updateUI();
                }
            });
        }
    }

    /**
     * Starts a Facebook login with the email permission only when no Firebase user is signed in;
     * otherwise it returns without calling back into the game.
     */
    public static void loginFacebook(){
        FirebaseUser currentUser =  FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser!=null){
            return;
        }
        LoginManager.getInstance().logInWithReadPermissions(AppActivity.app, Arrays.asList("email"));
    }

    ////////////////////////////////////Google//////////////////////////////////////////////////////////////////////////////////////////////////
    public static void loginGoogle(){
        // An already signed-in user of any provider is routed through updateUI instead of starting
        // a new Google sign-in.
        FirebaseUser currentUser =  FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null){
            updateUI();
            return;
        }
        // 登录  触发 google登录 ，注销 用户信息和 账号登录的弹框
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(AppActivity.app, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // 用户注销，找回凭证
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        // Uses the same request code 9001 as bindGoogle.
                        AppActivity.app.startActivityForResult(signInIntent, 9001);
                    }
                });

    }



    /**
     * Turns the current Firebase user into a game call and sets EMSdk.channel. With no user the
     * game gets showLogin. A user with a Google provider entry is checked against the backend on a
     * new thread while this method returns at once; any other user gets startGame with the
     * Firebase uid and a second, empty argument. The channel is reset to Guest first so a Google
     * value from an earlier run does not linger.
     */
    public static void updateUI(){
        // 判断是否有登录
        final FirebaseUser user =  FirebaseAuth.getInstance().getCurrentUser();
        EMSdk.channel= "Guest";
        if(user != null){
            for (UserInfo profile : user.getProviderData()) {
                // 用户ID
                String providerId = profile.getProviderId();
                // For the Google entry this is the Google account's id from the provider data, not
                // the Firebase uid used in the other branches.
                final String uid = profile.getUid();

                if (providerId.equals(GoogleAuthProvider.PROVIDER_ID)){
                    EMSdk.channel = "Google Play";
                    // The blocking OkHttp execute runs on its own thread because, on the main
                    // thread where the sign-in completion listeners call updateUI, it would throw
                    // NetworkOnMainThreadException.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OkHttpClient client = new OkHttpClient();

                            String url = "https://backend.example/Google/seachUser.php?uuid=" + uid;
                            Request request = new Request.Builder().url(url).build();
                            try {
                                Response response = client.newCall(request).execute();
                                String responseData = response.body().string();
                                // 判断是否新用户
                                boolean b = responseData.startsWith("1");

                                // Example: a body beginning with "1" makes b true, and the game
                                // gets startGame with the Google uid alone; any other body gets
                                // startGame with the Firebase uid and a second, empty argument.
                                if(b){
                                    AppActivity.app.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString("window['startGame']('"+uid+"');");
                                        }
                                    });
                                }else {
                                    //   处理如果为新用户的时候 显示 绑定界面
                                    final String userUid =  user.getUid();
                                    AppActivity.app.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString("window['startGame']('" + userUid + "','"+ "');");
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                // IOException covers both a failed request and a failed body read;
                                // an HTTP error status does not throw, so its body goes through
                                // the startsWith check instead.
                                e.printStackTrace();
                                // 查询失败时显示登录界面，可以再次登录
                                AppActivity.app.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString("window['showLogin']();");
                                    }
                                });
                            }
                        } }).start();
                    // Returns after the first Google entry, so the lookup thread starts once and
                    // the fallback startGame below is not sent as well.
                    return ;
                }

            }
            // Reached by signed-in users with no Google provider entry, such as anonymous or
            // Facebook-linked accounts, for whom channel stays Guest.
            final String userUid =  user.getUid();
            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window['startGame']('" + userUid + "','"+ "');");
                }
            });
        }else{
            // 显示登录界面来处理
            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window['showLogin']();");
                }
            });
        }
    }

    private static void queryPurchases() {

        //first query for all purchases made using the inapp product type
        PurchasesResponseListener inAppListener =
             new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult,
                                                   List<Purchase> list) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list!=null ) {
                        for (Purchase purchase : list) {
                            if(purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ){
                                mPurchase = purchase;
                                getPayItem(purchase);
                            }
                        }
                    }
                }
            };
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                 inAppListener
        );

    }


    /**
     * cfgId is the in-app product id, and uid goes to the billing flow as the account id. When the
     * client is not ready it reconnects and queries only after setup succeeds; a failed setup or a
     * disconnect ends the attempt without any callback to the game.
     */
    public static void pay(final String cfgId,final String uid){
        if(billingClient !=null  && billingClient.isReady() ){
            querySkuDetailsAsync(cfgId,uid);
        }else{
            // 尝试重新连接。
            //Re-establish the connection
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        querySkuDetailsAsync(cfgId,uid);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {


                }
            });
        }
    }

    /**
     * Opens the purchase screen for one product; the purchase outcome arrives later at
     * purchasesUpdatedListener, not in the result of this call.
     */
    private static void launchBillingFlow(ProductDetails skuDetails,
                                          String obfuscatedAccountId) {
        AppActivity activity =AppActivity.app;
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetails)
                                .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();
        BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Looks up one INAPP product and launches the billing flow only for the entry whose id equals
     * cfgId; an unknown id yields no match, and nothing further happens.
     */
    private static void querySkuDetailsAsync(final String cfgId,final String obfuscatedAccountId) {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(cfgId)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()
                                )
                        )
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if(list!=null && billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    for(ProductDetails skuDetails : list){
                        if(cfgId.equals(skuDetails.getProductId())) {
                            launchBillingFlow(skuDetails,obfuscatedAccountId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps only digits and dots from a formatted price; for example "US$4.99" gives "4.99" and
     * "1,299.00" gives "1299.00". Character.isDigit also accepts non-ASCII digits, and empty input
     * gives an empty string.
     */
    public static String getNumber(String input){
        StringBuilder sb = new StringBuilder();
        for (final char c : input.toCharArray()) {
            if(Character.isDigit(c) || c=='.'){
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Serves the price from productPriceMap when it is cached. Otherwise it starts an asynchronous
     * lookup whose callback fills the cache, so a later call for the same id returns the formatted
     * price.
     */
    public static String queryProductPrice(final String productId){
        if(productPriceMap.get(productId) != null){
            return  productPriceMap.get(productId);
        }
        if(billingClient ==null || !billingClient.isReady() ){
            // 尝试重新连接。
            //Re-establish the connection
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
        return queryProductPriceAsync(productId);
    }


    /**
     * The callback stores getFormattedPrice of the matching product under its id; entries are
     * never removed, so a price stays cached for the life of the process.
     */
    private static String queryProductPriceAsync(final String productId) {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(productId)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()
                                )
                        )
                        .build();
        String price="";
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (list != null && billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails skuDetails : list) {
                        if (productId.equals(skuDetails.getProductId())) {
                            String price = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            productPriceMap.put(productId, price);
                        }
                    }
                }
            }

        });

        return price;
    }


    /**
     * Sends the game a getPayItem call with the purchase token and the purchase's first product
     * id; when one purchase holds several products, only the first id is reported.
     */
    private static void  getPayItem(final Purchase purchase){
        // 购买完成后 处理逻辑
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String productId = purchase.getProducts().get(0);
                Cocos2dxJavascriptJavaBridge.evalString("window['getPayItem']('" + purchase.getPurchaseToken() + "','" + productId + "');");
            }
        });
    }

    // 补偿的 消费 订单
    private static void consumePurchase(final String price) {

        if (billingClient == null) return;
        if (mPurchase==null || mPurchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;

        // 消费中用到的token
        //The token used for consumption

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(mPurchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // 消费成功
                if (billingResult.getResponseCode() !=  BillingClient.BillingResponseCode.ERROR ) {
                    // 打点上传
                    AdjustSdk.trackPayEvent(Double.parseDouble(price),"USD");
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

}
