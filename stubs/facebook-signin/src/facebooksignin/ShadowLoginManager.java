// Stand-in for the Facebook sign-in, written for this project (there is no network and no Facebook
// app here). A Robolectric shadow of com.facebook.login.LoginManager, listed in
// robolectric.properties: when the app asks it to sign in from an activity or a fragment, the user
// is taken as signed in at once, and that activity or fragment gets the result the Facebook login
// screen would send back (request code Login, RESULT_OK, a LoginClient.Result holding an access
// token), which the app passes to its CallbackManager and so to its registered FacebookCallback.
// The token handed out is one the stub server (stubs/izit-server) knows as a seeded user's
// Facebook token.
package facebooksignin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;

import static org.robolectric.Shadows.shadowOf;

@Implements(LoginManager.class)
public class ShadowLoginManager {
    /** Seeded Facebook token (seed.txt) of the user who signs in. */
    private static String token = "fb-token-ana";

    @RealObject
    private LoginManager realManager;

    /** Which seeded user's Facebook token the next sign-ins hand out (fb-token-ana by default). */
    public static void setToken(String seededToken) {
        token = seededToken;
    }

    @Implementation
    protected void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        signIn(activity, permissions);
    }

    @Implementation
    protected void logIn(Activity activity, Collection<String> permissions) {
        signIn(activity, permissions);
    }

    @Implementation
    protected void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = result(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                        Activity.RESULT_OK, data);
            }
        });
    }

    private void signIn(final Activity activity, Collection<String> permissions) {
        final Intent data = result(permissions);
        // The result comes back after the call returns, as from the Facebook login screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shadowOf(activity).callOnActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                        Activity.RESULT_OK, data);
            }
        });
    }

    /** The Facebook login screen's answer: the user signed in with the seeded token. */
    private Intent result(Collection<String> permissions) {
        LoginClient.Request request = ReflectionHelpers.callInstanceMethod(realManager, "createLoginRequest",
                ReflectionHelpers.ClassParameter.from(Collection.class, permissions));
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user-" + token,
                permissions, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        return new Intent()
                .putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, accessToken));
    }
}
