/*
 * Shows one whisper's detail screen inside the WhisperDetail activity. Once the host activity
 * exists, it reads the whisper and position from that activity, fills the text, code, countdown
 * and accept button, and builds an image slider from the whisper's image URLs. Tapping accept goes
 * through onButton, which shows a progress dialog and runs MyMarkAsAcceptTask. The task's result
 * either marks the whisper accepted, broadcasts the change and reveals the code panel, or carries
 * out a server-sent action such as an alert, a web page or a question dialog. Slides report their
 * load outcome into a shared map; once all have reported, failed slides are removed and
 * auto-cycling starts only if at least two loaded.
 */
package cl.dorvalix.android.izit.ui.WhisperDetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.BananaTask;
import cl.dorvalix.android.izit.download.MarkAsAcceptTask;
import cl.dorvalix.android.izit.download.MarkAsReadTask;
import cl.dorvalix.android.izit.download.WhisperMarkAsAcceptedTask;
import cl.dorvalix.android.izit.object.AcceptWhisper;
import cl.dorvalix.android.izit.object.IzitError;
import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.ui.WebViewActivity;
import cl.dorvalix.android.izit.utils.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;

import io.noties.markwon.Markwon;

import java.util.HashMap;
import java.util.TreeMap;

public class WhisperDetailFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    private static final String TAG = WhisperDetailFragment.class.getSimpleName();
    /**
     * Request codes for the in-app web view and the external browser started from
     * setActionAcceptWhisper; onActivityResult treats both alike, running a BananaTask whatever
     * the result code.
     */
    private static final int REQUEST_WEBVIEW = 111;
    private static final int REQUEST_BROWSER = 222;
    private TextView text;
    private TextView time;
    private ImageView iv_img;
    private TextView title;
    private TextView brand;
    private TextView place;
    private ImageView iv_img_b1;

    private TextView code_1;
    private TextView code_2;
    private TextView code_3;
    private TextView copyCodeTxt;

    private Button btn_accept;
    private View iv_progress;
    private View img_indic;
    private View ll_2;
    /**
     * Copied from the host activity in startComponents; when it is null, startEvents does nothing
     * and the screen keeps its layout defaults.
     */
    private Whispers whisper;
    private WhisperDetail thisActivity;
    /**
     * The whisper's position as given by the host activity, sent back as the POSITION extra in the
     * broadcast from updateHomeScreen.
     */
    private int position;

    private LoginManager manager;
    private RequestManager glide;
    private ProgressDialog progressDialog = null;
    private SliderLayout mSlider;
    /**
     * Image URLs keyed by one-based position strings ("1", "2", ...); stays null when the whisper
     * has no image array, and is passed whole as the IMG extra on a slide click.
     */
    private HashMap<String, String> url_maps;
    private PagerIndicator customPagerIndicator;
    /**
     * Set in onAttach; the cast there throws ClassCastException if the host does not implement the
     * interface.
     */
    private AcceptButtonWalkthroughListener acceptButtonWalkthroughListener;

    //slider check stuff
    private TreeMap<String, Boolean> loadedImageIndexes;

    private CountDownTimer countDownTimer;
    private long millisUntilFinished = 0;

    /**
     * Slide bookkeeping shared by every CustomSliderView callback: sliderCounter is how many
     * slides are expected to report, and sliderLoaded and sliderFailed are tallied once all have
     * reported. For example, with 3 slides of which one fails, they end as 3, 2 and 1.
     */
    private Integer sliderCounter = 0;
    private Integer sliderLoaded = 0;
    private Integer sliderFailed = 0;

    private Boolean customPagerVisible = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both attach overloads store the host as the walkthrough listener, so the field is set
        // whichever one the framework calls, before onActivityCreated uses it.
        acceptButtonWalkthroughListener = (AcceptButtonWalkthroughListener)context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        acceptButtonWalkthroughListener = (AcceptButtonWalkthroughListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.whisper_detail, container, false);

        // Assumes the host is WhisperDetail; the three Roboto faces come from its assets. Views
        // are only found and styled here, and content is filled later in onActivityCreated.
        WhisperDetail activity = (WhisperDetail) getActivity();
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface regular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface light = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");

        title = view.findViewById(R.id.title);
        place = view.findViewById(R.id.place);
        time = view.findViewById(R.id.time);
        text = view.findViewById(R.id.text);
        brand = view.findViewById(R.id.brand);
        iv_img_b1 = view.findViewById(R.id.img_b1);
        iv_progress = view.findViewById(R.id.iv_progress);
        iv_img = view.findViewById(R.id.img_brand);
        img_indic = view.findViewById(R.id.img_indic);
        ll_2 = view.findViewById(R.id.ll_2);
        code_1 = view.findViewById(R.id.code_1);
        code_2 = view.findViewById(R.id.code_2);
        code_3 = view.findViewById(R.id.code_3);
        copyCodeTxt = view.findViewById(R.id.copyCodeTxt);
        btn_accept = view.findViewById(R.id.btn_object);

        brand.setTypeface(regular);
        title.setTypeface(bold);
        place.setTypeface(light);
        time.setTypeface(light);
        text.setTypeface(regular);

        mSlider = view.findViewById(R.id.slider);
        customPagerIndicator = view.findViewById(R.id.custom_indicator2);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Order matters: startComponents copies whisper and position from the activity, and
        // startEvents and startSlider then read them.
        thisActivity = (WhisperDetail) getActivity();
        glide = Glide.with(this);

        startComponents();
        startEvents();
        startSlider();

        // The activity's flag is consumed once: it is cleared so the code panel opens only on this
        // first creation.
        if (thisActivity.isWhisperAccepted) {
            thisActivity.isWhisperAccepted = false;
            ll_2.setVisibility(View.VISIBLE);
        }

        checkForAcceptButtonWalkthrough();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_WEBVIEW || requestCode == REQUEST_BROWSER) {
            BananaTask banana = new BananaTask(WhisperDetailFragment.this.thisActivity);
            banana.execute();
        }
    }

    /**
     * Asks the host to show the accept-button walkthrough, and only while the fragment is attached
     * to an activity.
     */
    private void checkForAcceptButtonWalkthrough() {
        if (getActivity() != null && this.isAdded()) {
            if (acceptButtonWalkthroughListener != null) {
                acceptButtonWalkthroughListener.showAcceptWalkthrough(btn_accept);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cycles again, as it did before onStop, when more than one slide loaded.
        if (sliderLoaded > 1) {
            mSlider.startAutoCycle();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart: cycling stops while the fragment is not visible.
        mSlider.stopAutoCycle();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops ticks from writing to the time view after the fragment leaves its
        // activity; nulling the field allows a new timer to be created later.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        // A dialog still showing here is dismissed before the fragment goes away, for example when
        // onPostExecute returned early because the fragment had been detached.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void startComponents() {

        // The logging below reads the whisper, so a null whisper throws there and the catch
        // finishes the activity.
        whisper = thisActivity.whisper;
        position = thisActivity.position;

        try {
            Log.v(TAG,"read: " + whisper.isRead() );
            Log.v(TAG,"accepted: " + whisper.isAccepted() );
            Log.v(TAG,"has code event: " + whisper.hasCode());
            Log.v(TAG,"needs code: " + whisper.getCode() );
        }catch (Exception e) {
            Log.e(TAG,"startComponents: ",e);
            thisActivity.finish();
        }
    }

    /**
     * Returns the view found as img_b1 in onCreateView; the result is null before onCreateView has
     * run.
     */
    public ImageView get_whisper_big_image() {
        return iv_img_b1;
    }
    /*
    * set all data on screen from whisper*/
    private void startEvents() {

        // Fills every view from the whisper, and does nothing without an activity or a whisper.
        // The title falls back to bubble when content is null or empty.
        if (thisActivity != null && whisper != null) {
            // set activity title bar
            thisActivity.setTitle(whisper.getBrandName());
            // set content
            title.setText(TextUtils.isEmpty(whisper.content)
                    ? whisper.bubble
                    : whisper.content);
            // set instructions/details
            if (whisper.getConditions() != null) {
                // Renders the conditions as Markdown into the text view; when conditions are null,
                // the view keeps its layout text.
                final Markwon markwon = Markwon.create(thisActivity);
                markwon.setMarkdown(text, whisper.getConditions());
                text.setBackgroundColor(Color.TRANSPARENT);
            }

            if(whisper.isReWhispered()){
                img_indic.setVisibility(View.VISIBLE);
            }
            // set location
            place.setText(whisper.getLocationName());
            // set brand
            brand.setText(whisper.getBrandName());
            // code_1 and code_3 take the instruction title and subtitle whether or not the whisper
            // has a code.
            code_1.setText(whisper.getInstructionsTitle());
            code_3.setText(whisper.getInstructionsSubTitle());




            // The copy hint appears only for whispers that have a code.
            if (whisper.hasCode()) {
                copyCodeTxt.setVisibility(View.VISIBLE);
            } else {
                copyCodeTxt.setVisibility(View.GONE);
            }

            // set time left
            try {
                // A counting whisper gets a live countdown from getTimerSecInMillis, and any other
                // whisper shows its expiry text. An exception from either path is ignored, leaving
                // the layout's time text in place.
                if (whisper.isCountTime()) {
                    setCountDown(whisper.getTimerSecInMillis());
                } else {
                   time.setText(whisper.getTimeExpire(thisActivity));
                }
            } catch (Exception e) {

            }

            if (whisper.hasCode()) {
                code_2.setText(whisper.getCode());
            } else {
                // INVISIBLE rather than GONE keeps the code row's space in the layout.
                code_2.setVisibility(View.INVISIBLE);
            }

            // set brand image with glide
            try {
                Log.v(TAG,"brand: " + whisper.getBrandImg(thisActivity));
                // Glide loads the brand image URL into iv_img; an exception from building the URL
                // is logged and the image is left unset.
                glide.load(whisper.getBrandImg(thisActivity)).into(iv_img);
            }catch(Exception e) {
                Log.e(TAG,"brand image: error: ",e);
            }

            try {
                // Starts with the before text; onButton later compares the button's label against
                // this same string to decide whether a tap accepts.
                btn_accept.setText(whisper.getInstructionsButtonBefore());
            }catch (Exception e) {
                Log.v(TAG,"does not have text to btn");
            }

            // Accepted whispers switch to the after text and after color; an exception from either
            // step, such as a color string parseColor cannot read, is only logged.
            if (whisper.isAccepted()) {
                try {
                    btn_accept.setText(whisper.getInstructionsButtonAfter());
                    btn_accept.setBackgroundColor(Color.parseColor(whisper.getAfterButtonColor()));
                }catch (Exception e) {
                    e.printStackTrace();
                    Log.v(TAG,"does not have text to btn");
                }

            } else {
                // Not yet accepted: the code panel stays hidden, the before color applies, and an
                // unread whisper is reported read through markAsRead.
                ll_2.setVisibility(View.GONE);
                btn_accept.setBackgroundColor(Color.parseColor(whisper.getBeforeButtonColor()));
                if (!whisper.isRead()) {
                    this.markAsRead();
                }
            }

            // Runs last, so an expired whisper overrides the texts and colors set above: the
            // button shows the expired text, turns color_6 and is disabled.
            if (whisper.getTimeExpire(thisActivity).equalsIgnoreCase(thisActivity.getString(R.string.whisper_time_expired))) {
                btn_accept.setText(whisper.getExpiredButtonText());
                btn_accept.setBackgroundResource(R.color.color_6);
                btn_accept.setEnabled(false);
            }
        }
    }

    // counts down the remaining time and disables the accept button when it expires
    private void setCountDown(long millisInFuture) {
        // The timer ticks every 1000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            // One builder is reused across ticks and cleared each time before the new text is
            // appended.
            StringBuilder sb = new StringBuilder();

            public void onTick(long millisUntilFinished) {
                sb.setLength(0);
                // Rounds to whole seconds before formatting; for example, 65,400 ms becomes 65 s
                // and shows as 01:05.
                sb.append(DateUtils.formatElapsedTime(Math.round(millisUntilFinished / 1000d)));
                time.setText(sb.toString());
            }

            // On expiry the button is disabled as in the expired branch of startEvents. The time
            // text is set only while the fragment is attached, because getString needs a context.
            public void onFinish() {
                if (whisper != null) {
                    btn_accept.setText(whisper.getExpiredButtonText());
                }
                btn_accept.setBackgroundResource(R.color.color_6);
                btn_accept.setEnabled(false);
                if (WhisperDetailFragment.this.isAdded()) {
                    WhisperDetailFragment.this.time.setText(WhisperDetailFragment.this.getString(R.string.whisper_time_expired));
                }
            }
        };
        countDownTimer.start();

    }

    /**
     * Runs MarkAsReadTask for this whisper's id; startEvents calls it for whispers that are
     * unaccepted and unread.
     */
    public void markAsRead() {
        Log.v(TAG,"mark as read");
        MarkAsReadTask task = new MarkAsReadTask(thisActivity, whisper.getId());
        task.execute();
    }

    /*
    * called when the accept button is tapped*/
    public void markAsAccepted() {

        Log.v(TAG,"mark as accept");
        // Uses the subclass below so the result comes back into this fragment's views.
        MyMarkAsAcceptTask task = new MyMarkAsAcceptTask(thisActivity, whisper.getId());
        task.execute();
    }

    /**
     * Runs the accept request and applies its AcceptWhisper result to this fragment.
     */
    public class MyMarkAsAcceptTask extends MarkAsAcceptTask {

        public MyMarkAsAcceptTask(Context c, String id) {
            super(c, id);
        }


        @Override
        protected void onPostExecute(final AcceptWhisper response) {

            // These guards return before the progress dialog is dismissed when the activity is
            // gone, finishing or destroyed, or when the fragment is detached; onDestroy later
            // dismisses any dialog still showing.
            if (thisActivity == null) {
                return;
            }
            if (thisActivity.isDestroyed() || thisActivity.isFinishing()) {
                return;
            }
            if (!isAdded()) {
                return;
            }

            showProgress(false);

            // Four outcomes are tried in order. Accepted now: handled below. Accepted earlier:
            // handled the same way except that no BananaTask runs. An error carrying an action:
            // setActionAcceptWhisper carries it out. Anything else, including a null response:
            // shows the server's message, or a default one.
            if (response != null && response.isOK()) {
                // mark whisper as accepted
                Log.v(TAG,"accepted");
                ll_2.setVisibility(View.VISIBLE);
                updateHomeScreen();
                whisper.setAccepted(true); // change status
                new WhisperMarkAsAcceptedTask(whisper.getId()).execute(thisActivity);
                // With the after text on the button, a later tap no longer matches the before text
                // in onButton and just opens the code panel.
                btn_accept.setText(whisper.getInstructionsButtonAfter());
                BananaTask banana = new BananaTask(thisActivity);
                banana.execute();
            } else if (response != null && response.wasWhisperAccepted()) {
                // mark whisper as accepted
                Log.v(TAG,"already accepted");
                updateHomeScreen();
                whisper.setAccepted(true); // change status
                new WhisperMarkAsAcceptedTask(whisper.getId()).execute(thisActivity);
                btn_accept.setText(whisper.getInstructionsButtonAfter());

                ll_2.setVisibility(View.VISIBLE);

            } else if (response != null && response.getErrorObj() != null && response.getErrorObj().getAction() != null) {
                Log.v(TAG,"not accepted: action ");
                setActionAcceptWhisper(response.getErrorObj().getAction());

            } else {
                Log.v(TAG,"not accepted: error general ");
                // show message
                if (response != null && response.getErrorObj() != null && !TextUtils.isEmpty(response.getErrorObj().getErrorMessage())) {
                    thisActivity.showSnack(response.getErrorObj().getErrorMessage(), Snackbar.LENGTH_LONG);
                } else {
                    thisActivity.showSnack(R.string.msg_error_accept_1);
                }

            }
        }
        @Override
        protected void onCancelled() {
            // A cancelled task still closes the progress dialog that onButton opened.
            showProgress(false);
        }

    }

    /**
     * True opens a new non-cancelable, indeterminate dialog and stores it in place of the previous
     * reference; false only dismisses the one last stored.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(thisActivity, thisActivity.getString(R.string.connecting_service),
                    thisActivity.getString(R.string.wait_a_moment), true, false);
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Carries out the action the server attached to a refused accept, chosen by its run_as value;
     * values with no case here do nothing.
     */
    public void setActionAcceptWhisper(IzitError.ActionObject action) {
        switch (action.getRun_as()) {
            case ALERT:
                dialog(getString(R.string.msg_alert_title)
                        , action.getText()
                        , getString(R.string.btn_ok)
                        , null);
                break;

            case WEBVIEW:
                // WEBVIEW hands the action text to the host activity's goToWebView.
                thisActivity.goToWebView(action.getText());

                break;

            case BROWSER:
                // BROWSER needs an attached fragment and a URL. isExternal 0 opens the URL in
                // WebViewActivity, 1 opens it in an outside app via ACTION_VIEW, and any other
                // value does nothing.
                if (thisActivity == null || !isAdded()) break;
                String url = action.getText();
                if (url == null) break;
                int isExternal = action.getIsExternal();

                if (isExternal == 0) {
                    Intent intent = new Intent(thisActivity, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivityForResult(intent, REQUEST_WEBVIEW);
                } else if (isExternal == 1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // Starts only when some activity can handle the URL; any exception while
                        // building or starting the intent is swallowed.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivityForResult(intent, REQUEST_BROWSER);
                        }
                    } catch (Exception e) {
                    }
                }
                break;

            case LABEL:
                // LABEL shows the text as a snackbar on the host.
                thisActivity.showSnack(action.getText());
                break;

            case QUESTION:
                // QUESTION uses the action's own button labels; dialog leaves out the negative
                // button when its label is empty.
                dialog(getString(R.string.msg_alert_title_question)
                        , action.getText()
                        , action.getQuestionBtnOk()
                        , action.getQuestionBtnNok());
                break;

            default:
                break;
        }
    }

    /**
     * Builds an alert with fallbacks: an empty title becomes msg_alert_title and an empty OK label
     * becomes btn_ok. Both buttons have null listeners, so each one only closes the dialog.
     */
    private void dialog(String title, String msg, String btnOK, String btnCancel) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity);
        if (TextUtils.isEmpty(title)) {
            dialog.setMessage(msg).setTitle(R.string.msg_alert_title);
        } else {
            dialog.setMessage(msg).setTitle(title);
        }

        if (TextUtils.isEmpty(btnOK)) {
            btnOK = getString(R.string.btn_ok);
        }

        dialog.setPositiveButton(btnOK, null);
        if (!TextUtils.isEmpty(btnCancel))
            dialog.setNegativeButton(btnCancel, null);
        dialog.create().show();
    }

    private void updateHomeScreen() {
        // A local broadcast within this app's process: receivers registered for
        // action_whisper_accepted get the activity's data and this whisper's position.
        Intent intent = new Intent("action_whisper_accepted");
        intent.putExtra("DATA", thisActivity.data);
        intent.putExtra("POSITION", position);
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);

    }

    // region accept button

    // accepts the whisper while the button shows its "before" text, otherwise shows the code panel
    public void onButton() {
        if (acceptButtonWalkthroughListener != null) {
            acceptButtonWalkthroughListener.hideAcceptWalkthrough();
        }
        try {
            // The button's label stands in for the accepted state, matched case-insensitively: a
            // label "ACCEPT" still matches before text "Accept". An exception, such as with no
            // whisper, is logged, and the tap does nothing beyond hiding the walkthrough.
            if (btn_accept.getText().toString().equalsIgnoreCase(whisper.getInstructionsButtonBefore())) {
                showProgress(true);
                markAsAccepted();
            } else {
                ll_2.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG,"does not have text to btn");
        }

    }
    /**
     * Hides the code panel that onButton and a successful accept reveal.
     */
    protected void close2() {
        ll_2.setVisibility(View.GONE);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

        android.util.Log.e(TAG,"SliderClicked");
        Intent i = new Intent(getActivity().getApplicationContext(), FullSizePictureFragment.class);
        // Sends all of url_maps as the IMG extra, not just the tapped slide.
        i.putExtra("IMG",url_maps);
        startActivity(i);
    }

    public void fillSlider(){

        // Builds url_maps with keys "1" to n for an n-element image array. An entry whose URL
        // lookup throws is skipped, so 3 images with one bad URL give 2 entries and a gap in the
        // keys. With no whisper or no images, url_maps stays as it was.
        if(whisper!=null && whisper.img!=null){
            url_maps = new HashMap<>();

            String[] images_new = whisper.img;
            for(int i=0; i < images_new.length;i++){
                try {
                    Log.v(TAG,"imgSlider: " + whisper.getImg(thisActivity,i));
                    url_maps.put(String.valueOf(i + 1), whisper.getImg(thisActivity,i));
                }catch(Exception e) {
                    Log.v(TAG,"imgSlider: error: ",e);
                }
            }
        }

    }

    // region image slider
    public void startSlider() {
        fillSlider();

        // When fillSlider left url_maps null, this returns before the progress view is hidden.
        if (url_maps == null) return;

        Context context = getActivity().getApplicationContext();
        // Every CustomSliderView added below reports its outcome into loadedImageIndexes;
        // comparing against this count is how the callbacks know all slides have reported.
        sliderCounter = url_maps.size();
        Integer index = 0;
        // highest index first, so that each removal leaves the positions still to remove in place
        loadedImageIndexes = new TreeMap<>((a, b) -> Integer.valueOf(b).compareTo(Integer.valueOf(a)));

        Log.v(TAG,"url_maps size : " + String.valueOf(url_maps.size()));

        // No usable image: one text slide captioned with the map key is shown at 12 s per page.
        // sliderCounter is then 0 and no CustomSliderView exists, so the load bookkeeping never
        // runs.
        if (url_maps.size() == 0) {

            HashMap<String, Integer> file_maps = new HashMap<>();
            file_maps.put("Izit: No Pictures", R.drawable.upsslider);

            for (String name : file_maps.keySet()) {
                TextSliderView textSliderView = new TextSliderView(context);
                textSliderView
                        .description(name)
                        .image("http://")
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(WhisperDetailFragment.this);
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", name);
                mSlider.addSlider(textSliderView);
            }

            mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
            mSlider.setCustomAnimation(new DescriptionAnimation());
            mSlider.setDuration(12000);
            mSlider.addOnPageChangeListener(WhisperDetailFragment.this);
        }

        if (url_maps.size() >= 2) {
            // Clears any earlier slides, then adds one CustomSliderView per URL with index 0, 1,
            // ... in map iteration order, which is also each slide's position in the layout.
            // Cycling stays off until the load callbacks decide.
            mSlider.stopAutoCycle();
            mSlider.removeAllSliders();

            for (String name : url_maps.keySet()) {
                CustomSliderView textSliderView = new CustomSliderView(context, index);
                textSliderView
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(WhisperDetailFragment.this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", name);

                mSlider.addSlider(textSliderView);
                index++;
            }
            mSlider.addOnPageChangeListener(WhisperDetailFragment.this);
        }

        // Same steps for a single URL: one slide at index 0, for which the callbacks never start
        // cycling.
        if(url_maps.size()==1){
            mSlider.stopAutoCycle();
            mSlider.removeAllSliders();

            for (String name : url_maps.keySet()) {
                CustomSliderView textSliderView = new CustomSliderView(context, index);
                textSliderView
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(WhisperDetailFragment.this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", name);

                mSlider.addSlider(textSliderView);
                index++;
            }
            mSlider.addOnPageChangeListener(WhisperDetailFragment.this);

        }

        // Hidden once the slides are set up, even though their images may still be loading.
        iv_progress.setVisibility(View.GONE);
    }

    /**
     * A DefaultSliderView that remembers its creation position and reports whether its image
     * loaded into the fragment's shared bookkeeping.
     */
    public class CustomSliderView extends DefaultSliderView {

        public Integer index;

        public CustomSliderView(Context context, int i) {
            super(context);
            Log.v(TAG,"CustomSliderView instance: " + String.valueOf(i));
            index = i;
        }

        @Override
        public View getView() {

            final View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_default, null);

            SimpleDraweeView target = v.findViewById(R.id.daimajia_slider_image);

            bindEventAndShow(v, target);

            BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    // Hides the spinner whichever way the load ends.
                    if (v.findViewById(R.id.loading_bar) != null) {
                        v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                    }

                    // A null ImageInfo records nothing for this slide.
                    if (imageInfo == null) {
                        Log.v(TAG,"Image info null");
                        return;
                    }

                    // Only the first outcome for each index counts, so a repeat callback, for
                    // example from a recreated view, cannot add a second entry or rerun the
                    // cleanup.
                    if (!loadedImageIndexes.containsKey(String.valueOf(index))) {

                        Log.v(TAG,"onFinalImageSet: loaded image index: "+ index );
                        Log.v(TAG,"onFinalImageSet: loaded image url: " + CustomSliderView.this.getUrl());

                        loadedImageIndexes.put(String.valueOf(index), true);


                        // Runs once, when the last expected slide reports its first outcome. The
                        // key is the zero-based position the slide had when it was created in
                        // startSlider; keys come highest first, so each is still that slide's
                        // position when it is passed to removeSliderAt.
                        if (loadedImageIndexes.size() == sliderCounter) {

                            Log.v(TAG,"onFinalImageSet: hiding failed images");

                            for (String key : loadedImageIndexes.keySet()) {

                                // Worked case with 3 slides where index 1 failed: keys come 2, 1,
                                // 0; slide 1 is removed, sliderFailed ends at 1 and sliderLoaded
                                // at 2, so cycling starts.
                                if (!loadedImageIndexes.get(key)) {
                                    sliderFailed++;
                                    mSlider.removeSliderAt(Integer.parseInt(key));
                                }else{
                                    sliderLoaded++;
                                }

                            }

                            // All slides failed: the paging animation is replaced by a transformer
                            // that does nothing.
                            if (sliderFailed == sliderCounter) {
                                Log.v(TAG,"onFinalImageSet: all images failed");
                                mSlider.setPagerTransformer(false, new BaseTransformer() {

                                    @Override
                                    protected void onTransform(View view, float v) {

                                    }
                                });

                            } else if (sliderLoaded > 1) {
                                Log.v(TAG,"onFinalImageSet: starting cycle");
                                Log.v(TAG,"onFinalImageSet: sliderCounter: "+String.valueOf(mSlider.getChildCount()));

                                // Two or more loaded: 5 s pages with the custom indicator.
                                // Stepping to position 1 and back to 0 leaves the pager on its
                                // first slide.
                                mSlider.setDuration(5000);
                                mSlider.startAutoCycle();
                                mSlider.setCustomIndicator(customPagerIndicator);

                                mSlider.setCurrentPosition(1, false);

                                mSlider.setCurrentPosition(0, false);

                            } else {
                                Log.v(TAG,"onFinalImageSet at position: " + index);

                                // With one slide left, position 1 may not exist; the exception is
                                // ignored so the move to 0 still runs, and then the no-op
                                // transformer turns off the paging animation.
                                try {
                                    mSlider.setCurrentPosition(1, false);
                                }catch (Exception e)  {

                                }

                                mSlider.setCurrentPosition(0, false);
                                Log.v(TAG,"onFinalImageSet: just one image");

                                mSlider.setPagerTransformer(false, new BaseTransformer() {

                                    @Override
                                    protected void onTransform(View view, float v) {

                                    }
                                });
                            }
                        }
                    }


                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    if (v.findViewById(R.id.loading_bar) != null) {
                        v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                    }

                    // Same bookkeeping as onFinalImageSet, entered when this slide's image failed:
                    // the slide is stored as false and removed once all slides have reported.
                    if (!loadedImageIndexes.containsKey(String.valueOf(index))) {
                        Log.v(TAG,"onFailure: Failed to load image index: " +index);
                        Log.v(TAG,"onFailure: Failed to load image url: " + CustomSliderView.this.getUrl());

                        loadedImageIndexes.put(String.valueOf(index), false);


                        if (loadedImageIndexes.size() == sliderCounter) {

                            if (v.findViewById(R.id.loading_bar) != null) {
                                v.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                            }

                            Log.v(TAG,"onFailure: hiding failed images");

                            for (String key : loadedImageIndexes.keySet()) {

                                if (!loadedImageIndexes.get(key)) {
                                    sliderFailed++;
                                    mSlider.removeSliderAt(Integer.parseInt(key));
                                }else{
                                    sliderLoaded++;
                                }

                            }

                            if (sliderFailed == sliderCounter) {
                                Log.v(TAG,"onFailure: all images failed");
                                mSlider.setPagerTransformer(false, new BaseTransformer() {

                                    @Override
                                    protected void onTransform(View view, float v) {

                                    }
                                });

                            } else if (sliderLoaded > 1) {
                                Log.v(TAG,"onFailure: starting cycle");
                                mSlider.setDuration(5000);
                                mSlider.startAutoCycle();
                                mSlider.setCustomIndicator(customPagerIndicator);
                                mSlider.setCurrentPosition(1, false);
                                mSlider.setCurrentPosition(0, false);

                            } else {
                                Log.v(TAG,"onFailure: just one image");
                                try {
                                    mSlider.setCurrentPosition(1, false);
                                }catch (Exception e)  {

                                }

                                mSlider.setCurrentPosition(0, false);
                                mSlider.setPagerTransformer(false, new BaseTransformer() {

                                    @Override
                                    protected void onTransform(View view, float v) {

                                    }
                                });
                            }
                        }
                    }


                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }
            };

            // The controller loads getUrl(), plays animated images automatically, and passes the
            // final outcome to the listener above.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setAutoPlayAnimations(true)
                    .setImageRequest(ImageRequest.fromUri(getUrl()))
                    .build();
            target.setController(controller);

            return v;

        }

    }

    /**
     * startSlider registers these page-change callbacks, but they take no action.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Implemented by the host activity: show is called with the accept button as target once the
     * fragment is ready, and hide on each tap of that button.
     */
    public interface AcceptButtonWalkthroughListener {
        void hideAcceptWalkthrough();
        void showAcceptWalkthrough(View target);
    }

    //endregion
}
