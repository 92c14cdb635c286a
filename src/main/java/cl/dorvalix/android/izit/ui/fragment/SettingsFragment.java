/*
 * Builds the settings screen from a preference XML and turns taps on its rows into actions. These
 * include opening edit, payment and history screens, showing web pages in WebViewActivity, opening
 * the store listing, toggling push notifications, asking the host to show the walkthrough, and
 * logging out. onPreferenceTreeClick dispatches on each row's key and returns true for the rows it
 * handles, which skips the default handling. The host activity must implement
 * WalkthrouhFromMoreListener, because attaching casts to it. The notifications switch is read from
 * default shared preferences under the key notifications.
 */
package cl.dorvalix.android.izit.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.ui.BananaHistoryActivity;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.PaymentMethodActivity;
import cl.dorvalix.android.izit.ui.WebViewActivity;
import cl.dorvalix.android.izit.ui.edit.EditInterests;
import cl.dorvalix.android.izit.ui.edit.EditProfile;
import cl.dorvalix.android.izit.ui.edit.UserId;

import com.onesignal.OneSignal;

public class SettingsFragment extends PreferenceFragmentCompat {

    private WalkthrouhFromMoreListener walkthrouhFromMoreListener;

    /**
     * Both onAttach overloads take the listener from the host; a host that does not implement the
     * interface throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        walkthrouhFromMoreListener = (WalkthrouhFromMoreListener) context;
    }
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        walkthrouhFromMoreListener = (WalkthrouhFromMoreListener) activity;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(view != null) {
            // A white, clickable root keeps views underneath from showing through or receiving
            // taps.
            view.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
            view.setClickable(true);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Update the switch preference.
        final SwitchPreference prefSwitch = findPreference("notifications");
        if (prefSwitch != null) {
            prefSwitch.setChecked(getNotificationsPreferenceValue());
        }
    }
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        // Most keys are matched ignoring case, but help, terms_condition, web, facebook, twitter
        // and instagram must match exactly.
        if (preference.getKey().equalsIgnoreCase("edit_profile")){
            redirectToEditProfile();
            return true;
        } else if (preference.getKey().equalsIgnoreCase("user_identification")) {
            redirectToUserIdentification();
            return true;
        } else if (preference.getKey().equalsIgnoreCase("payment_method")) {
            redirectToPaymentMethod();
            return true;
        } else if (preference.getKey().equalsIgnoreCase("my_bananas")) {
            redirectToBananaHistory();
            return true;
        } else if (preference.getKey().equalsIgnoreCase("edit_interest")) {
            redirectToEditInterests();
            return true;
        } else if (preference.getKey().equalsIgnoreCase("walkthrough")) {
            if (walkthrouhFromMoreListener != null) {
                walkthrouhFromMoreListener.showWalkthroughFromMore();
            }
            return true;
        } else if (preference.getKey().equalsIgnoreCase("notifications")) {
            // This branch returns nothing early, so it falls through to the default handling. The
            // switch has already toggled and saved its new state before this callback, so push is
            // disabled exactly when the stored flag is now false.
            if (isAdded())
            OneSignal.disablePush(!getNotificationsPreferenceValue());
        } else if (preference.getKey().equalsIgnoreCase("rate")) {
            redirectToPlayStore();
            return true;
        } else if (preference.getKey().equals("help")){
            loadUrl(getString(R.string.service_help), getString(R.string.set_help));
            return true;
        }
        else if (preference.getKey().equals("terms_condition")) {
            loadUrl(getString(R.string.service_t_c), getString(R.string.set_tec));
            return true;
        }
        else if (preference.getKey().equals("web")) {
            loadUrl(getString(R.string.service_web), getString(R.string.set_web));
            return true;
        }
        else if (preference.getKey().equals("facebook")) {
            loadUrl(getString(R.string.service_fb), getString(R.string.set_fb));
            return true;
        }
        else if (preference.getKey().equals("twitter")) {
            loadUrl(getString(R.string.service_twitter), getString(R.string.set_tw));
            return true;
        }
        else if (preference.getKey().equals("instagram")) {
            loadUrl(getString(R.string.service_inst), getString(R.string.set_inst));
            return true;
        }
        else if (preference.getKey().equalsIgnoreCase("sign_off")) {
            // Logout runs only when the host is MainActivity; in any other host the tap is
            // consumed with no effect.
            Activity activity = getActivity();
            if (activity instanceof MainActivity)
            {
                MainActivity mainActivity = (MainActivity)activity;
                mainActivity.logout();
            }
            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    private void redirectToEditProfile(){
        if (getActivity() != null)
        startActivity(new Intent(getActivity(), EditProfile.class));
    }

    private void redirectToUserIdentification(){
        if (getActivity() != null)
        startActivity(new Intent(getActivity(), UserId.class));
    }

    private void redirectToPaymentMethod(){
        if (getActivity() != null)
        startActivity(new Intent(getActivity(), PaymentMethodActivity.class));
    }

    private void redirectToBananaHistory(){
        if (getActivity() != null){
            Intent intent = new Intent(getActivity(), BananaHistoryActivity.class);
            // The isFromSettings extra tells the history screen it was opened from this screen.
            intent.putExtra("isFromSettings",true);
            startActivity(intent);
        }
    }

    private void redirectToEditInterests(){
        if (getActivity() != null)
        startActivity(new Intent(getActivity(), EditInterests.class));
    }

    /**
     * WebViewActivity receives the page address under the url extra and its heading under title.
     */
    private void loadUrl(String url, String title){
        Intent intent= new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title",title);
        startActivity(intent);
    }

    /**
     * Tries the market scheme first, so an installed store app opens the listing, and falls back
     * to the web listing when no activity handles that scheme.
     */
    private void redirectToPlayStore() {
        final Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        final String appPackageName = activity.getPackageName();

        if(appPackageName == null) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Defaults to true when the flag was never stored, and returns false when the fragment is not
     * attached, since there is then no context to read preferences from.
     */
    private boolean getNotificationsPreferenceValue(){
        if (isAdded() && getActivity() != null) {
            return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("notifications", true);
        }else{
            return false;
        }
    }

    /**
     * The host implements this callback so that the walkthrough row can ask it to show the
     * walkthrough.
     */
    public interface WalkthrouhFromMoreListener{
        void showWalkthroughFromMore();
    }
}
