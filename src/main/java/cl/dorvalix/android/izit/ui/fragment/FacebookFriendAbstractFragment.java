/*
 * Runs a list that needs a Facebook token. onCreateView inflates the layout, binds lv and the
 * progress view, and then calls setView and setTopData in that order. onActivityCreated shows the
 * progress and either calls getData with the stored token or starts a Facebook login. A successful
 * login stores the token and calls getData. A cancel or an error hides the progress and calls
 * responseNok with msg_error_general_1. Login results arrive through onActivityResult, and
 * onDestroy unregisters the login callback.
 */
package cl.dorvalix.android.izit.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.object.FacebookFriend;
import cl.dorvalix.android.izit.utils.Log;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Base of the friends lists (ReWhisperFragment). Inflates fragment_facebook_friends, lets the
 * subclass bind its views (setView) and fill the top (setTopData), then asks it for the data with
 * the user's Facebook token (getData). The stored token is used; without one the user signs in
 * with Facebook first and the new token is stored. The subclass fills lv with getAdapter and
 * getListener once its data arrives, and reports failures through responseNok.
 */
public abstract class FacebookFriendAbstractFragment extends Fragment {

    private static final String TAG = FacebookFriendAbstractFragment.class.getSimpleName();

    /**
     * Protected and never assigned here. Subclasses fill and read it.
     */
    protected FacebookFriend.Response[] facebookFriends;

    /**
     * Created after setView but before setTopData, so a subclass can load images with it in
     * setTopData but not in setView.
     */
    protected RequestManager glide;

    /**
     * Found before setView runs, so subclasses can already use it there.
     */
    protected ListView lv;

    private View progress;

    /**
     * Null unless a login was started. onActivityResult and onDestroy both check for that.
     */
    private CallbackManager callbackManager;

    public FacebookFriendAbstractFragment() {
        // Required empty public constructor
    }

    protected abstract void setView(View v);

    protected abstract void setTopData();

    /**
     * Called with a Facebook access token, either the stored one or the one from a fresh login.
     */
    protected abstract void getData(String newText);

    /**
     * Called from this class with msg_error_general_1 when the Facebook login is cancelled or
     * fails.
     */
    protected abstract void responseNok(String msg);

    protected abstract AdapterView.OnItemClickListener getListener();

    protected abstract ListAdapter getAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_facebook_friends, container, false);
        lv = root.findViewById(R.id.lv);
        progress = root.findViewById(R.id.friends_progress);
        setView(root);
        glide = Glide.with(this);
        setTopData();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress stays visible until the subclass hides it or the login fails.
        showProgress(true);

        // Without an activity the token is "", so a login is started.
        String fbToken = getActivity() == null ? "" : SaveVariablesUtils.getFbTokenValue(getActivity());
        if (!TextUtils.isEmpty(fbToken)) {
            getData(fbToken);
        } else {
            loginWithFacebook();
        }
    }

    /**
     * The result reaches onActivityResult, which hands it to the callback manager.
     */
    private void loginWithFacebook() {
        // A new manager for each login. Its callback is registered on the LoginManager singleton
        // and removed again in onDestroy.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The login can finish after the fragment has been detached. Then the token is
                // neither stored nor used.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                String token = loginResult.getAccessToken().getToken();
                SaveVariablesUtils.storeFbTokenValue(getActivity(), token);
                getData(token);
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "facebook login cancelled");
                loginFailed();
            }

            @Override
            public void onError(@NonNull FacebookException e) {
                Log.e(TAG, "facebook login error", e);
                loginFailed();
            }
        });
        // The login is started from this fragment, so its result comes back to this fragment's
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, IzitConstants.FACEBOOK_PERMISSIONS.FRIENDS);
    }

    private void loginFailed() {
        // getString and responseNok need an attached fragment, so a late failure is dropped.
        if (!isAdded()) {
            return;
        }
        showProgress(false);
        responseNok(getString(R.string.msg_error_general_1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            // Without this hand-off the Facebook callback never runs and the progress never goes
            // away.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callbackManager != null) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
    }

    protected void showProgress(boolean show) {
        // Does nothing while the progress view has not been found, for example before
        // onCreateView.
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
