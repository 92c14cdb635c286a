/*
 * Runs the home screen. It keeps the inbox, store and settings fragments in one container and
 * switches between them from the bottom menu. It turns callbacks from those fragments, dynamic
 * links and in-app message broadcasts into section changes, snackbars or new activities. It also
 * drives the location permission flow, which ends in a home fences sync. activeFragment is the
 * state most methods read; after onCreate only showSection changes it, and every section change
 * goes through bottomNavigationView.setSelectedItemId, so the menu and the shown section stay in
 * step. Receivers live from onStart to onStop, and the permission check starts once, in onCreate.
 */
package cl.dorvalix.android.izit.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.BananaTask;
import cl.dorvalix.android.izit.object.OneSignalInAppNoti;
import cl.dorvalix.android.izit.service.DeleteWhispersOnLogoutJobService;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;
import cl.dorvalix.android.izit.ui.edit.UserId;
import cl.dorvalix.android.izit.ui.fragment.SettingsFragment;
import cl.dorvalix.android.izit.ui.fragment.StoreFragment;
import cl.dorvalix.android.izit.ui.fragment.WhisperTabFragment;
import cl.dorvalix.android.izit.ui.fragment.Whispers;
import cl.dorvalix.android.izit.utils.ExceptionHandler;
import cl.dorvalix.android.izit.utils.FirebaseDynamicLinkManager;
import cl.dorvalix.android.izit.utils.Log;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;
import cl.dorvalix.android.izit.utils.Utils;
import cl.dorvalix.android.izit.utils.locationpermission.LocationPermission;
import cl.dorvalix.android.izit.utils.locationpermission.LocationPermissionFactory;
import cl.dorvalix.android.izit.workManager.WorkManagerScheduler;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.onesignal.OneSignal;

import java.io.Serializable;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

/**
 * Home screen. The inbox (Whispers), the store and the settings live in main_content and are
 * switched by show/hide from the bottom menu, so each keeps its state while hidden. The store and
 * the settings are created the first time they are selected.
 */
public class MainActivity extends AppCompatActivity implements
        WhisperTabFragment.WhisperUnreadListener,
        WhisperTabFragment.WhisperListWalkthroughListener,
        WhisperTabFragment.FirebaseDynamicLinkListener,
        SettingsFragment.WalkthrouhFromMoreListener,
        StoreFragment.OnRedirectToWhisperListener,
        StoreFragment.SnackBarListener,
        StoreFragment.OnForceReloadStoreListener,
        FirebaseDynamicLinkManager.DynamicLinkListener,
        LocationPermission.LocationPermissionListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code WhisperTabFragment uses to open WhisperDetail.
     */
    public static final int REQUEST_WHISPER_DETAIL = 35235;
    /**
     * Request codes for the two settings screens that the location snackbar opens;
     * onActivityResult tells them apart from REQUEST_WHISPER_DETAIL.
     */
    private static final int REQUEST_APP_SETTINGS = 35236;
    private static final int REQUEST_LOCATION_SETTINGS = 35237;

    /**
     * Each section is added under its own tag so that onCreate can find the restored fragments
     * after recreation.
     */
    private static final String TAG_WHISPERS = "whispers";
    private static final String TAG_STORE = "store";
    private static final String TAG_SETTINGS = "settings";

    /**
     * Action modes of the inbox (WhisperTabFragment) start on this view.
     */
    public Toolbar toolbar;

    private CoordinatorLayout coordinatorLayout;
    private BottomNavigationView bottomNavigationView;
    private View walkthroughAnchor;
    /**
     * General snackbar from showSnack, kept so that the next message or dismissSnackBar can
     * dismiss it.
     */
    private Snackbar snackbar;
    /**
     * Indefinite location snackbar, kept apart from snackbar so that showSnack and dismissSnackBar
     * leave it alone; it is nulled once dismissed.
     */
    private Snackbar locationSnackbar;
    /**
     * Last walkthrough built; Back, a section change and a new walkthrough each hide it while it
     * is shown.
     */
    private FancyShowCaseView walkThrough;
    /**
     * Copy of the last row rect, so the walkthrough can be shown again over the same row when
     * WhisperDetail returns.
     */
    private Rect lastWalkthroughRect;

    private Whispers whispersFragment;
    private StoreFragment storeFragment;
    private SettingsFragment settingsFragment;
    /**
     * Compared by identity with the three section fields to choose the title, the Back behaviour
     * and whether a section change is needed.
     */
    private Fragment activeFragment;

    /**
     * Badge number: replaced whole by setWhisperUnreadCount, lowered by one on each read and never
     * taken below zero.
     */
    private int unreadCount = 0;

    private FirebaseDynamicLinkManager dynamicLinkManager;
    private LocationPermission locationPermission;
    // Set while location was granted but the location service was off, so the sync runs once it
    // is turned on.
    private boolean waitingForLocationService = false;
    // Set while the last home sync ran without the location permission it needs.
    private boolean homeSyncWithoutPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler each time the screen is created, before any of
        // the setup below runs.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.activity_main);

        // Density and pixel size are handed to IzitApp before any fragment is added.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        IzitApp.setDensity(this, metrics.density);
        IzitApp.setDisplayWidth(this, metrics.widthPixels);
        IzitApp.setDisplayHeight(this, metrics.heightPixels);

        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the setTitle calls in updateTitle show on it.
        setSupportActionBar(toolbar);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        walkthroughAnchor = findViewById(R.id.walkthrough_anchor);
        bottomNavigationView = findViewById(R.id.bottom_navigation);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fresh start adds only the inbox; showSection adds the store and the settings later.
        if (savedInstanceState == null) {
            whispersFragment = new Whispers();
            fragmentManager.beginTransaction()
                    .add(R.id.main_content, whispersFragment, TAG_WHISPERS)
                    .commit();
            activeFragment = whispersFragment;
        } else {
            // The FragmentManager restored the fragments with their hidden state.
            whispersFragment = (Whispers) fragmentManager.findFragmentByTag(TAG_WHISPERS);
            storeFragment = (StoreFragment) fragmentManager.findFragmentByTag(TAG_STORE);
            settingsFragment = (SettingsFragment) fragmentManager.findFragmentByTag(TAG_SETTINGS);
            // showSection leaves only one section unhidden, so the loop picks that one; sections
            // never created stay null and are skipped.
            for (Fragment fragment : new Fragment[]{whispersFragment, storeFragment, settingsFragment}) {
                if (fragment != null && !fragment.isHidden()) {
                    activeFragment = fragment;
                }
            }
        }

        // Returning true lets the menu mark the tapped item as selected; showSection itself
        // ignores a tap on the section already shown.
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showSection(item.getItemId());
                return true;
            }
        });
        // The title follows activeFragment, which after recreation may be the store or the
        // settings.
        updateTitle();

        // Built from the launch intent; the link is acted on only later, in executeDynamicLink,
        // once the inbox has loaded.
        dynamicLinkManager = new FirebaseDynamicLinkManager(getIntent());

        new BananaTask(this).execute();

        // The activity is both the context and the listener of the permission flow.
        locationPermission = LocationPermissionFactory.getLocationPermission(this, this);
        // Asked once per screen creation; the permission dialogs pause and resume this activity,
        // so checking again in onResume would repeat the explanation.
        locationPermission.checkPermission();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // One local receiver handles both app broadcasts; location provider changes arrive as a
        // system broadcast and are registered separately.
        IntentFilter filter = new IntentFilter();
        filter.addAction(IzitConstants.BROADCAST.BANANAS_UPDATE);
        filter.addAction(IzitConstants.BROADCAST.ONESIGNAL_INAPP_NOTIFICATION_CLICK);
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Refreshes the subtitle, because BANANAS_UPDATE broadcasts sent while the screen was
        // stopped are not received.
        updateBananas();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        // Pairs with onStart, so no broadcast reaches the screen between onStop and the next
        // onStart.
        unregisterReceiver(gpsReceiver);
    }

    @Override
    public void onBackPressed() {
        // The first match uses up Back: hiding a shown walkthrough, then going back in the store's
        // WebView, then returning to the inbox. Only on the inbox with nothing to undo does the
        // activity handle Back itself.
        if (walkThrough != null && walkThrough.isShown()) {
            walkThrough.hide();
            return;
        }
        if (activeFragment != null && activeFragment == storeFragment && storeFragment.canWebViewGoBack()) {
            storeFragment.goBackInWebView();
            return;
        }
        // Back from the store or the settings returns to the inbox first.
        if (activeFragment != null && activeFragment != whispersFragment) {
            bottomNavigationView.setSelectedItemId(R.id.nav_whispers);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from WhisperDetail that carries data brings a purpose; any other
        // purpose is ignored.
        if (requestCode == REQUEST_WHISPER_DETAIL) {
            if (resultCode == RESULT_OK && data != null) {
                String purpose = data.getStringExtra(IzitConstants.EXTRA.WHISPER_DETAIL_TO_HOME_PURPOSE);
                if ("OneSignalPopup".equals(purpose)) {
                    openOneSignalInAppMessagingPopup();
                } else if ("walkthrough".equals(purpose)) {
                    // The detail walkthrough was shown: the list walkthrough comes back over the
                    // row it pointed at.
                    if (lastWalkthroughRect != null) {
                        showWhisperListWalkthrough(lastWalkthroughRect);
                    }
                }
            }
        } else if (requestCode == REQUEST_APP_SETTINGS) {
            if (locationPermission != null) {
                // resultCode is not consulted for the app details screen; the flow is only told
                // that the user came back from it.
                locationPermission.backFromAppSettings(true);
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (locationPermission != null) {
                // The system location settings screen gives no result of its own: the service
                // state decides.
                locationPermission.backFromFusedLocationSettings(isLocationServiceOn() ? RESULT_OK : RESULT_CANCELED);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is forwarded; other codes stop at the superclass.
        if (requestCode == IzitConstants.MY_PERMISSIONS_REQUESTED.ACCESS_LOCATION && locationPermission != null) {
            locationPermission.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    // region sections

    private void showSection(int itemId) {
        // Maps a menu item to its fragment, creating the store or the settings on first use; any
        // other id, nav_whispers included, picks the inbox. For example, the first store tap adds
        // StoreFragment under TAG_STORE and hides the inbox; later taps only show it again.
        Fragment target;
        String tag;
        if (itemId == R.id.nav_store) {
            if (storeFragment == null) {
                storeFragment = StoreFragment.newInstance(null);
            }
            target = storeFragment;
            tag = TAG_STORE;
        } else if (itemId == R.id.nav_settings) {
            if (settingsFragment == null) {
                settingsFragment = new SettingsFragment();
            }
            target = settingsFragment;
            tag = TAG_SETTINGS;
        } else {
            target = whispersFragment;
            tag = TAG_WHISPERS;
        }
        if (target == activeFragment) {
            return;
        }
        // Once the inbox is hidden, a walkthrough over one of its rows would point at nothing.
        hideWhisperListWalkthrough();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment created here or in redirectToStoreWithFilteredWhispers is not added yet, so
        // it goes in under its tag for recreation to find.
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.main_content, target, tag);
        }
        if (activeFragment != null) {
            transaction.hide(activeFragment);
        }
        // Redirects can come from task callbacks after the state is saved.
        transaction.commitAllowingStateLoss();
        // activeFragment changes right after the commit, before the transaction runs, so calls
        // made in between already see the new section.
        activeFragment = target;
        updateTitle();
    }

    /**
     * The inbox title is the fallback for every other case, a null activeFragment included.
     */
    private void updateTitle() {
        if (activeFragment != null && activeFragment == storeFragment) {
            setTitle(R.string.main_nav_store);
        } else if (activeFragment != null && activeFragment == settingsFragment) {
            setTitle(R.string.main_nav_settings);
        } else {
            setTitle(R.string.main_nav_whispers);
        }
    }

    /**
     * Public so that fragments can show a message through the activity; duration is a Snackbar
     * length constant or a number of milliseconds.
     */
    public void showSnack(String messageStr, int duration) {
        // Only one snackbar is kept at a time.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(coordinatorLayout, "", duration);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        snackbar.setText(messageStr);
        snackbar.show();
    }

    /**
     * Clears the stored credentials, queues the whisper deletion and restarts at Launcher.
     */
    public void logout() {
        SaveVariablesUtils.clearEmailPwd(this);
        DeleteWhispersOnLogoutJobService.enqueueWork(this);
        Intent intent = new Intent(this, Launcher.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task before Launcher starts, so
        // Back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void updateBananas() {
        // The bananas count is formatted through the main_bananas_count string and shown as the
        // toolbar subtitle.
        toolbar.setSubtitle(getString(R.string.main_bananas_count, IzitApp.getBananas()));
    }

    private void updateUnreadBadge() {
        // A count of zero or less removes the badge; getOrCreateBadge reuses the same badge across
        // updates.
        if (unreadCount > 0) {
            BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.nav_whispers);
            badge.setNumber(unreadCount);
            badge.setVisible(true);
        } else {
            bottomNavigationView.removeBadge(R.id.nav_whispers);
        }
    }

    private void openPlayStore() {
        final String appPackageName = getPackageName();
        // Tries the market: scheme first; where no app handles it, the same package id opens the
        // https store page instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing or destroyed, or that have no
            // action, are dropped.
            if (isFinishing() || isDestroyed() || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(IzitConstants.BROADCAST.BANANAS_UPDATE)) {
                updateBananas();
            } else if (intent.getAction().equals(IzitConstants.BROADCAST.ONESIGNAL_INAPP_NOTIFICATION_CLICK)) {
                Serializable response = intent.getSerializableExtra(IzitConstants.OneSignal.RESPONSE);
                // instanceof also rejects a missing extra, since null is never an instance.
                if (response instanceof OneSignalInAppNoti) {
                    onInAppMessageAction((OneSignalInAppNoti) response);
                }
            }
        }
    };

    /**
     * Action names are compared without regard to case. Share and webview need a URL and
     * open-whisper needs an id; any other action does nothing.
     */
    private void onInAppMessageAction(OneSignalInAppNoti noti) {
        String action = noti.getAction();
        Log.v(TAG, "in-app message action: " + action);
        if (action == null) {
            return;
        }
        String url = noti.getUrl();
        if (action.equalsIgnoreCase(IzitConstants.OneSignal.ACTION_SOCIAL_MEDIA_SHARE)) {
            if (TextUtils.isEmpty(url)) return;
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, url);
            // The chooser asks the user for the share target each time.
            startActivity(Intent.createChooser(send, getString(R.string.main_share_chooser)));
        } else if (action.equalsIgnoreCase(IzitConstants.OneSignal.ACTION_OPEN_WEBVIEW)) {
            if (TextUtils.isEmpty(url)) return;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (action.equalsIgnoreCase(IzitConstants.OneSignal.ACTION_VERSION_UPDATE)) {
            openPlayStore();
        } else if (action.equalsIgnoreCase(IzitConstants.OneSignal.ACTION_OPEN_WHISPER)) {
            if (TextUtils.isEmpty(noti.getWhisperId())) return;
            redirectToWhisperDetail(noti.getWhisperId());
        } else if (action.equalsIgnoreCase(IzitConstants.OneSignal.ACTION_OPEN_STORE)) {
            redirectToStore();
        }
    }

    // endregion

    // region WhisperTabFragment listeners

    @Override
    public void setWhisperUnreadCount(int unReadCount) {
        unreadCount = unReadCount;
        updateUnreadBadge();
    }

    @Override
    public void onWhisperRead() {
        // The guard keeps the count at zero when more reads arrive than the last reported total.
        if (unreadCount > 0) {
            unreadCount--;
        }
        updateUnreadBadge();
    }

    @Override
    public boolean isWhisperListWalkthroughActive() {
        // The walkthrough stays active until the stored flag says it was shown.
        return !SaveVariablesUtils.isWalkthroughShown(this);
    }

    @Override
    public void updateWhisperListWalkthroughFlag() {
        SaveVariablesUtils.setWalkthroughShown(this, true);
    }

    /**
     * The rect is the row's global visible rect; the invisible anchor view is moved over it and
     * the walkthrough focuses on the anchor once it is laid out.
     */
    @Override
    public void showWhisperListWalkthrough(Rect rect) {
        if (rect == null || isFinishing() || isDestroyed()) {
            return;
        }
        // Copied so that later changes to the caller's rect do not move the stored one.
        lastWalkthroughRect = new Rect(rect);
        // Any earlier walkthrough is closed before the anchor moves.
        hideWhisperListWalkthrough();

        View root = findViewById(R.id.main_root);
        int[] origin = new int[2];
        // The rect is in window coordinates, so subtracting the root's window position gives
        // margins relative to the root. For example, a row at top 400 with the root at 80 gives
        // topMargin 320.
        root.getLocationInWindow(origin);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) walkthroughAnchor.getLayoutParams();
        params.width = rect.width();
        params.height = rect.height();
        params.leftMargin = rect.left - origin[0];
        params.topMargin = rect.top - origin[1];
        walkthroughAnchor.setLayoutParams(params);

        // Posted so that the showcase measures the anchor after the new layout params have been
        // applied.
        walkthroughAnchor.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when the user has left the inbox before the post runs.
                if (isFinishing() || isDestroyed() || activeFragment != whispersFragment) {
                    return;
                }
                walkThrough = new FancyShowCaseView.Builder(MainActivity.this)
                        .focusOn(walkthroughAnchor)
                        .roundRectRadius(1)
                        .closeOnTouch(true)
                        .disableFocusAnimation()
                        .enableTouchOnFocusedView(true)
                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                        .customView(R.layout.walk_through_whisper_list, new OnViewInflateListener() {
                            @Override
                            public void onViewInflated(View view) {

                            }
                        })
                        .dismissListener(new DismissListener() {
                            @Override
                            public void onDismiss(String s) {

                            }

                            @Override
                            public void onSkipped(String s) {

                            }
                        })
                        .build();
                walkThrough.show();
            }
        });
    }

    @Override
    public void hideWhisperListWalkthrough() {
        // Does nothing when no walkthrough was built or when it is already gone.
        if (walkThrough != null && walkThrough.isShown()) {
            walkThrough.hide();
        }
    }

    @Override
    public void localWhispersLoaded() {
        // The local load and the server load both call executeDynamicLink.
        executeDynamicLink();
    }

    @Override
    public void serverWhispersLoaded() {
        executeDynamicLink();
    }

    /**
     * Runs once per screen, after the inbox has rows to point at.
     */
    private void executeDynamicLink() {
        if (dynamicLinkManager == null) {
            return;
        }
        dynamicLinkManager.extractDynamicLink(this);
        // The executed flag is set after every extraction call, whether or not a link was present.
        dynamicLinkManager.setDynamicLinkExecuted(true);
    }

    // endregion

    // region SettingsFragment and StoreFragment listeners

    @Override
    public void showWalkthroughFromMore() {
        // The flag is cleared and the inbox shown: showing it makes the inbox tab look for the
        // walkthrough row again.
        SaveVariablesUtils.setWalkthroughShown(this, false);
        bottomNavigationView.setSelectedItemId(R.id.nav_whispers);
    }

    @Override
    public void redirectToWhisperListFromStore() {
        bottomNavigationView.setSelectedItemId(R.id.nav_whispers);
    }

    @Override
    public void showSnackBar(@StringRes int messageResId, int duration) {
        showSnack(getString(messageResId), duration);
    }

    @Override
    public void dismissSnackBar() {
        // Dismisses only the general snackbar; the location snackbar stays.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void forceReloadFullStoreFromFilteredStore() {
        // There is nothing to reload before the store has been created.
        if (storeFragment != null) {
            // A bundle without the filter key reloads the unfiltered store.
            storeFragment.reloadStoreWithFilteredWhispers(new Bundle());
        }
    }

    // endregion

    // region FirebaseDynamicLinkManager.DynamicLinkListener

    @Override
    public void redirectToInbox() {
        bottomNavigationView.setSelectedItemId(R.id.nav_whispers);
    }

    @Override
    public void redirectToStore() {
        bottomNavigationView.setSelectedItemId(R.id.nav_store);
    }

    @Override
    public void redirectToStoreWithFilteredWhispers(Bundle bundle) {
        // A store not yet created takes the filter bundle as its arguments, and an existing one
        // reloads with it; the menu switch then shows it.
        if (storeFragment == null) {
            storeFragment = StoreFragment.newInstance(bundle);
        } else {
            storeFragment.reloadStoreWithFilteredWhispers(bundle);
        }
        bottomNavigationView.setSelectedItemId(R.id.nav_store);
    }

    /**
     * Opens the whisper from the inbox list when it is there; otherwise WhisperDetail fetches it
     * by id.
     */
    @Override
    public void redirectToWhisperDetail(String firebaseWhisperId) {
        // The inbox is selected first, so the row that opens belongs to the visible section.
        bottomNavigationView.setSelectedItemId(R.id.nav_whispers);
        WhisperTabFragment whisperTabFragment = whispersFragment == null ? null : whispersFragment.getWhisperTabFragment();
        // -1 stands for a missing inbox tab; a negative position also sends the id straight to
        // WhisperDetail.
        int position = whisperTabFragment == null ? -1 : whisperTabFragment.getWhisperPositionFromId(firebaseWhisperId);
        if (position >= 0) {
            whisperTabFragment.scrollWhisperToTopByPosition(position);
            whisperTabFragment.openWhisperDetailByPosition(position);
        } else {
            Intent intent = new Intent(this, WhisperDetail.class);
            intent.putExtra(IzitConstants.EXTRA.ID, firebaseWhisperId);
            startActivity(intent);
        }
    }

    @Override
    public void openOneSignalInAppMessagingPopup() {
        // Adding the trigger lets OneSignal show any in-app message whose rules match it.
        OneSignal.addTrigger(IzitConstants.OneSignal.TRIGGER, "true");
    }

    @Override
    public void redirectUserIdScreen() {
        startActivity(new Intent(this, UserId.class));
    }

    @Override
    public void redirectPaymentMethodScreen() {
        startActivity(new Intent(this, PaymentMethodActivity.class));
    }

    // endregion

    // region LocationPermission.LocationPermissionListener

    @Override
    public void getUserLocation() {
        // While the service is off, the sync waits: the flag lets gpsReceiver schedule it once a
        // provider change shows location on, and the snackbar offers the location settings.
        if (isLocationServiceOn()) {
            scheduleHomeFencesSync();
        } else {
            waitingForLocationService = true;
            snackBarWithActionAppSetting(getString(R.string.location_disabled), LocationPermission.REDIRECT_LOCATION_SETTINGS);
        }
    }

    @Override
    public void requestFusedLocationClient() {
        // Schedules the same home sync, without checking the location service.
        scheduleHomeFencesSync();
    }

    @Override
    public void disableLocationSnackBar() {
        // Nulled after dismissing, so repeated calls do nothing.
        if (locationSnackbar != null) {
            locationSnackbar.dismiss();
            locationSnackbar = null;
        }
    }

    @Override
    public void snackBarWithActionAppSetting(String message, final int action) {
        // Replaces any earlier location snackbar, so at most one is shown.
        disableLocationSnackBar();
        locationSnackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
        locationSnackbar.setAction(R.string.main_settings_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (action == LocationPermission.REDIRECT_LOCATION_SETTINGS) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_APP_SETTINGS);
                    }
                } catch (ActivityNotFoundException e) {
                    // Where the screen is missing, only a log line is written; the snackbar has
                    // already closed after its action.
                    Log.e(TAG, "settings screen not found", e);
                }
            }
        });
        locationSnackbar.show();
    }

    @Override
    public void showForegroundPermissionImportance(String title, String importance) {
        showPermissionImportance(title, importance);
    }

    @Override
    public void showBackgroundPermissionImportance(String title, String importance) {
        showPermissionImportance(title, importance);
    }

    @Override
    public void locationPermissionFlowOver() {
        // Refreshes the stored status whenever the flow ends, whatever its outcome.
        IzitApp.updateNotificationAndLocationStatus(this);
        // A home sync that ran before the background grant ended without fences: it runs again
        // now that the flow ends with the permission held.
        if (homeSyncWithoutPermission && Utils.isLocationPermissionAccepted(this)) {
            scheduleHomeFencesSync();
        }
    }

    /**
     * OK asks for the permission, cancel ends the flow.
     */
    private void showPermissionImportance(String title, String importance) {
        // No dialog is shown on a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Not cancelable, so the user must press one of the two buttons and the flow always gets
        // an answer.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(importance)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationPermission.askPermission();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationPermission.locationImportanceDenied();
                    }
                })
                .show();
    }

    private boolean isLocationServiceOn() {
        // Any mode other than LOCATION_MODE_OFF counts as on.
        return Utils.getLocationServiceMode(this) != Settings.Secure.LOCATION_MODE_OFF;
    }

    private void scheduleHomeFencesSync() {
        // Clearing the wait flag here keeps gpsReceiver from scheduling a second sync.
        waitingForLocationService = false;
        // Recorded at scheduling time, so locationPermissionFlowOver can run the sync again once
        // the permission is held.
        homeSyncWithoutPermission = !Utils.isLocationPermissionAccepted(this);
        Data data = new Data.Builder()
                .putInt(IzitConstants.EXTRA.FENCE_SYNC_WORKER_PURPOSE, IzitConstants.WORKER_PURPOSE.HOME)
                .build();
        // The HOME purpose reaches the worker as input data under FENCE_SYNC_WORKER_PURPOSE.
        WorkManagerScheduler.scheduleFencesSyncWork(this, "home", data);
    }

    private final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (locationPermission == null) {
                return;
            }
            // Every provider change goes to the permission flow first; the home sync follows only
            // when it was waiting for the service.
            locationPermission.gpsReceiverTriggered();
            if (waitingForLocationService && isLocationServiceOn()) {
                scheduleHomeFencesSync();
            }
        }
    };

    // endregion
}
