/*
 * Runs Twitter sign-in and turns the outcome into an activity result or a login or connect
 * request. On a fresh creation it builds a TwitterAuthClient and a success and failure callback. It passes
 * an android/login/impression namespace to the scribe client when that is set, then starts authorization through
 * an installed Twitter app or a fallback route. onActivityResult hands each returned result to the
 * handler held in client.authState. On success, the signed-in user id is compared with a stored id when a
 * previous Twitter connection is flagged; otherwise the code dispatches on getLoginMode().
 */
package com.linecorp.linecast.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.SnsAuthRequest;
import com.linecorp.linecast.apiclient.p7model.TwitterAuthInfo;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.sns.SnsAuthHelper;
import com.linecorp.linecast.util.DeviceUtils2;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.identity.AuthHandler;
import com.twitter.sdk.android.core.identity.OAuthHandler;
import com.twitter.sdk.android.core.identity.SSOAuthHandler;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.scribe.DefaultScribeClient;
import com.twitter.sdk.android.core.internal.scribe.EventNamespace;
import com.twitter.sdk.android.core.internal.scribe.TwitterCoreScribeClientHolder;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginActivity extends SnsLoginActivity {
    /**
     * Assigned in onCreate and read again in onActivityResult, which routes returned results
     * through client.authState.
     */
    private TwitterAuthClient authClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Authorization starts only on a fresh creation, never when the activity is restored from
        // saved state.
        if (savedInstanceState == null) {
            authClient = new TwitterAuthClient();
            // The same endAuthorize() call runs again in onActivityResult once a handler accepts a
            // result.
            authClient.authState.endAuthorize();
            TwitterAuthClient client = authClient;
            // The success method receives a Result whose data holds the session, and the failure
            // method receives a TwitterException. The success path either finishes here or hands off to
            // authenticate or connectSnsAccount.
            Callback<TwitterSession> callback = new Callback<TwitterSession>() {
                @Override
                public final void success(Result<TwitterSession> result) {
                    TwitterSession session = result.data;
                    TwitterCore.getInstance().getSessionManager().setActiveSession(result.data);
                    // The user id is turned into a String by concatenation. It is followed by the
                    // user name and the token and secret of the auth token, in constructor order.
                    TwitterAuthInfo info = new TwitterAuthInfo(
                            "" + session.getUserId(), session.getUserName(), session.getAuthToken().token, session.getAuthToken().secret);
                    AppLogger.debug("Twitter name=" + info.getName()
                            + ", userId=" + info.getUserId());

                    AppLogger.debug("login type :" + getLoginMode());
                    // Read only for the comparison below, which happens when a previous Twitter
                    // connection is flagged.
                    String splashUserId =
                            LineCastApp.getSession().getString("key.TwitterUserId", "");
                    boolean isConnectedTWitter = LineCastApp.getSession().
                            preferences.getBoolean("key.IsConnectedTWitter", false);
                    // With a flagged connection there is no new login. For example, stored id
                    // "123" and signed-in id "123" give RESULT_OK. Stored "123" and signed-in
                    // "456" log Twitter out through SnsAuthHelper and return 41. Both cases finish
                    // and return before the switch.
                    if (isConnectedTWitter) {
                        if (info.getUserId().equals(splashUserId)) {
                            setResult(Activity.RESULT_OK);
                        } else {
                            LineCastApp.getPlayerManager();
                            SnsAuthHelper.logOut(SnsType.TWITTER);
                            setResult(41);
                        }
                        finish();
                        return;
                    }
                    // Only these two modes act, and any other mode leaves the activity open with
                    // no result set.
                    switch (getLoginMode()) {
                        case INITIAL_LOGIN:
                            // A first login also sends the SIM operator and the hashed Android id
                            // from DeviceUtils2. Adding a connection passes null for both.
                            authenticate(
                                    new SnsAuthRequest(
                                            info.getAccessToken(),
                                            info.getTokenSecret(),
                                            SnsType.TWITTER,
                                            DeviceUtils2.getSimOperator(TwitterLoginActivity.this),
                                            DeviceUtils2.getAndroidIdHash(TwitterLoginActivity.this)

                                    ));
                            break;
                        case ADD_SNS_CONNECTION:
                            connectSnsAccount(SnsType.TWITTER, new SnsAuthRequest(
                                    info.getAccessToken(),
                                    info.getTokenSecret(),
                                    SnsType.TWITTER,
                                    null, null
                            ));
                            break;
                    }
                }

                @Override
                public final void failure(TwitterException exception) {
                    // Every failure is logged to both loggers and ends the activity with result
                    // code 1.
                    AppLogger.error(exception, "Error to twitter login..");
                    com.symelor.core.Nelo2Log.warnSimple("Login", "error(twitter): " + exception);
                    setResult(1);
                    finish();
                }
            };
            // If the activity is already finishing, the code stops before sending the impression
            // or starting any route, so the callback is never called.
            if (isFinishing()) {
                Twitter.getLogger();
                return;
            }
            // The scribe client may be null, and then no namespace is sent. Its six parts are filled in
            // order before build.
            DefaultScribeClient scribeClient = TwitterCoreScribeClientHolder.getScribeClient();
            boolean authorizeStarted = false;
            if (scribeClient != null) {
                EventNamespace.Builder namespaceBuilder = new EventNamespace.Builder();
                namespaceBuilder.setClient("android");
                namespaceBuilder.setPage("login");
                namespaceBuilder.setSection("");
                namespaceBuilder.setComponent("");
                namespaceBuilder.setElement("");
                namespaceBuilder.setAction("impression");
                scribeClient.scribe(namespaceBuilder.builder());
            }
            // Both authorization routes get this same wrapper, built from client.sessionManager and the
            // callback. It also receives the failure when neither route starts.
            TwitterAuthClient.CallbackWrapper callbackWrapper = new TwitterAuthClient.CallbackWrapper(client.sessionManager, callback);
            PackageManager packageManager = getPackageManager();
            // authorize through an installed, signature-checked Twitter app first, else through the fallback handler
            if (SSOAuthHandler.checkAppSignature(packageManager, "com.twitter.android",
                    "3082025d308201c6a00302010202044bd76cce300d06092a864886f70d01010505003073310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f31163014060355040a130d547769747465722c20496e632e310f300d060355040b13064d6f62696c65311630140603550403130d4c656c616e6420526563686973301e170d3130303432373233303133345a170d3438303832353233303133345a3073310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f31163014060355040a130d547769747465722c20496e632e310f300d060355040b13064d6f62696c65311630140603550403130d4c656c616e642052656368697330819f300d06092a864886f70d010101050003818d003081890281810086233c2e51c62232d49cc932e470713d63a6a1106b38f9e442e01bc79ca4f95c72b2cb3f1369ef7dea6036bff7c4b2828cb3787e7657ad83986751ced5b131fcc6f413efb7334e32ed9787f9e9a249ae108fa66009ac7a7932c25d37e1e07d4f9f66aa494c270dbac87d261c9668d321c2fba4ef2800e46671a597ff2eac5d7f0203010001300d06092a864886f70d0101050500038181003e1f01cb6ea8be8d2cecef5cd2a64c97ba8728aa5f08f8275d00508d64d139b6a72c5716b40a040df0eeeda04de9361107e123ee8d3dc05e70c8a355f46dbadf1235443b0b214c57211afd4edd147451c443d49498d2a7ff27e45a99c39b9e47429a1dae843ba233bf8ca81296dbe1dc5c5434514d995b0279246809392a219b")
                    || SSOAuthHandler.checkAppSignature(packageManager, "com.twitter.android.beta",
                    "308203523082023aa00302010202044fd0006b300d06092a864886f70d0101050500306b310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130754776974746572310f300d060355040b13064d6f62696c65311430120603550403130b4a6f6e617468616e204c65301e170d3132303630373031313431395a170d3339313032343031313431395a306b310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130754776974746572310f300d060355040b13064d6f62696c65311430120603550403130b4a6f6e617468616e204c6530820122300d06092a864886f70d01010105000382010f003082010a028201010089e6cbdfed4288a9c0a215d33d4fa978a5bdd20be426ef4b497d358a9fd1c6efec9684f059f6955e60e5fda1b5910bb2d097e7421a78f9c81e95cd8ef3bf50add7f8d9f073c0478736a6c7fd38c5871559783a76420d37f3f874f2114ec02532e85587791d24037485b1b95ec8cbc75b52042867988b51c7c3589d5b5972fd20a2e8a7c9ced986873f5008a418b2921daa7cfb78afc174eecdb8a79dc0961bea9740d09c4656ac9b8c86263a788e35af1d4a3f86ce053a1aefb5369def91614a390219f896f378712376baa05934a341798950e229f4f735b86004952b259f23cc9fc3b8c1bc8171984884dc92940e91f2e9a78a84a78f0c2946b7e37bbf3b9b0203010001300d06092a864886f70d010105050003820101001cf15250365e66cc87bb5054de1661266cf87907841016b20dfa1f9f59842020cbc33f9b4d41717db0428d11696a0bade6a4950a48cc4fa8ae56c850647379a5c2d977436b644162c453dd36b7745ccb9ff0b5fc070125024de73dab6dcda5c69372e978a49865f569927199ed0f61d7cbee1839079a7da2e83f8c90f7421a8c81b3f17f1cc05d52aedac9acd6e092ffd9ad572960e779a5b91a78e1aeb2b3c7b24464bd223c745e40abd74fc586310809520d183443fcca3c6ade3be458afedbd3325df9c0e552636e35bb55b240eb8c0ba3973c4fb81213f22363be2d70e85014650c2f4fc679747a7ec31ea7b08da7dd9b9ba279a7fbbc1bd440fbe831bf4")) {
                // authorizeStarted stays false when neither package matches or when beginAuthorize
                // returns false. Either case falls through to the OAuth route.
                Twitter.getLogger();
                authorizeStarted = client.authState.beginAuthorize(this, new SSOAuthHandler(client.authConfig, callbackWrapper));
            }
            if (!authorizeStarted) {
                Twitter.getLogger();
                // If the OAuth route also returns false, the wrapper is handed a p carrying
                // "Authorize failed.". Nothing was launched, yet the attempt still ends through
                // the callback.
                if (!client.authState.beginAuthorize(this, new OAuthHandler(client.authConfig, callbackWrapper))) {
                    callbackWrapper.failure(new TwitterAuthException("Authorize failed."));
                }
            }
        }
    }

    /**
     * Every result reaches this method. Nothing happens unless an authorization is in progress. A handler
     * only consumes the results its handleOnActivityResult accepts, and then endAuthorize() runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TwitterAuthClient client = authClient;
        if (client == null) {
            return;
        }
        Twitter.getLogger();
        new StringBuilder("onActivityResult called with ").append(requestCode).append(" ").append(resultCode);
        if (!client.authState.isAuthorizeInProgress()) {
            Twitter.getLogger();
            return;
        }
        // authHandlerRef holds a reference whose get() can return null, so the handler is checked
        // before use.
        AuthHandler handler = client.authState.authHandlerRef.get();
        if (handler != null && handler.handleOnActivityResult(requestCode, resultCode, data)) {
            client.authState.endAuthorize();
        }
    }

    /**
     * isLogin is passed straight to the base createIntent. createDefaultIntent does the same with
     * false.
     */
    public static Intent createIntent(Context context, boolean isLogin) {
        return createIntent(context, isLogin, TwitterLoginActivity.class);
    }

    public static Intent createDefaultIntent(Context context) {
        return createIntent(context, false, TwitterLoginActivity.class);
    }
}
