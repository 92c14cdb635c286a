/*
 * Shows a whisper's header, built from the fragment arguments, above a list of friends it can be
 * rewhispered to, and sends it to a friend when their row is tapped. getData starts
 * MyRewhisperFriendsListTask. On success the task replaces facebookFriends and rebuilds the
 * adapter and click listener together. On failure responseNok shows a snackbar and returns the
 * host to the whisper detail screen. The host activity must be WhisperDetail: onActivityCreated
 * stores it in thisActivity, which is null until then.
 */
package cl.dorvalix.android.izit.ui.WhisperDetail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.BananaTask;
import cl.dorvalix.android.izit.download.RewhisperFriendsListTask;
import cl.dorvalix.android.izit.object.FacebookFriend;
import cl.dorvalix.android.izit.ui.fragment.FacebookFriendAbstractFragment;
import cl.dorvalix.android.izit.utils.Log;

import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReWhisperFragment extends FacebookFriendAbstractFragment {

    protected static final String TAG = ReWhisperFragment.class.getSimpleName();

    private CircleImageView img_cir;

    private TextView tv_title;

    private TextView tv_name;

    private WhisperDetail thisActivity;

    /**
     * Stores all seven values as string arguments under fixed keys. setTopData and getData read
     * them back by the same literal keys, so a renamed key must change on both sides.
     */
    public static ReWhisperFragment newInstance(String title, String img, String name, String brandImg, String id, String time, String place) {
        ReWhisperFragment izitFragment = new ReWhisperFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("IMG", img);
        bundle.putString("NAME", name);
        bundle.putString("BRAND_IMG", brandImg);
        bundle.putString("ID", id);
        bundle.putString("TIME", time);
        bundle.putString("PLACE", place);
        izitFragment.setArguments(bundle);
        return izitFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException under any other host. responseNok and the click
        // listener use thisActivity without a null check, so they rely on this having run first.
        thisActivity = (WhisperDetail) getActivity();
    }

    private ImageView img;
    private TextView time, user_name;
    private EditText et;
    private View iv_time;

    @Override
    protected void setView(View v) {
        v.findViewById(R.id.fl).setVisibility(View.VISIBLE);
        tv_title = v.findViewById(R.id.title);
        tv_name = v.findViewById(R.id.name);
        img = v.findViewById(R.id.img_b1);
        img_cir = v.findViewById(R.id.img_brand);
        user_name = v.findViewById(R.id.user_name);
        time = v.findViewById(R.id.time);
        et = v.findViewById(R.id.et);
        iv_time = v.findViewById(R.id.iv_time);
    }

    @Override
    protected void setTopData() {

        // Each read falls back to "" only when no arguments bundle exists. An absent key still
        // gives null from getString.
        tv_name.setText(getArguments() == null ? "" : getArguments().getString("NAME"));
        tv_title.setText(getArguments() == null ? "" : getArguments().getString("TITLE"));
        user_name.setText(getArguments() == null ? "" : getArguments().getString("PLACE"));
        String string = getArguments() == null ? "" : getArguments().getString("TIME");
        // A null or empty time hides iv_time and leaves the time view's text unchanged.
        if (TextUtils.isEmpty(string))
            iv_time.setVisibility(View.GONE);
        else
            time.setText(string);

        // Each image load is wrapped on its own, so a failure on the main image is logged and the
        // brand image is still attempted.
        try {
            glide.load(getArguments() == null ? "" : getArguments().getString("IMG")).into(img);
        } catch (Exception e) {
            Log.e(TAG, "img: error: ", e);
        }
        try {
            glide.load(getArguments() == null ? "" : getArguments().getString("BRAND_IMG")).into(img_cir);
        } catch (Exception e) {
            Log.e(TAG, "brand image: error: ", e);
        }
    }

    @Override
    protected void getData(String newText) {
        // Passes the search text, the whisper ID argument and the current text of et. The task's
        // constructor names these productId, imgId and text.
        new MyRewhisperFriendsListTask(getActivity(), newText, getArguments() == null ? "" : getArguments().getString("ID"), et.getText().toString()).execute(new Void[0]);

    }

    @Override
    protected void responseNok(String msg) {

        // The check asks whether msg is contained in the no-internet text. Matching messages get
        // an indefinite snackbar, all others a long one, and both cases then leave this fragment.
        if ("No internet, please check the Wi-Fi or 3G connection.".contains(msg))
            thisActivity.showSnack(msg, Snackbar.LENGTH_INDEFINITE);
        else
            thisActivity.showSnack(msg, Snackbar.LENGTH_LONG);

        thisActivity.goBackToWhisperDetailFragment();
    }

    @Override
    protected AdapterView.OnItemClickListener getListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                // The sent flag makes a second tap on the same row do nothing. The row's icon
                // switches to the check and sent becomes true as soon as the task is started,
                // without waiting for its result.
                if (!facebookFriends[pos].sent) {
                    thisActivity.onRewhisperFriend(facebookFriends[pos].izit_email).execute(new Void[0]);
                    ((ImageView) view.findViewById(android.R.id.icon2)).setImageResource(R.drawable.check_izit_content);
                    facebookFriends[pos].sent = true;
                }
            }
        };
    }

    @Override
    protected SimpleAdapter getAdapter() {
        // Builds one map per friend. The values are strings, so bananas and sent are turned into
        // text such as "3" or "false".
        List<Map<String, String>> fillMaps = new ArrayList<>();
        for (FacebookFriend.Response response : facebookFriends) {
            Map<String, String> map;
            map = new HashMap<>();
            map.put("col_1", response.name);
            map.put("col_0", response.izit_email);
            map.put("col_2", response.picture);
            map.put("col_3", response.bananas + "");
            map.put("col_4", response.sent + "");
            fillMaps.add(map);
        }
        SimpleAdapter simpleAdpt;
        // The from and to arrays pair by index: col_1 name to text1, col_2 picture to icon, col_3
        // bananas to text2, and col_4 sent to icon2.
        simpleAdpt = new SimpleAdapter(getActivity(), fillMaps, R.layout.simple_list_img_2, new String[]{"col_1", "col_2", "col_3", "col_4"}, new int[]{android.R.id.text1, android.R.id.icon, android.R.id.text2, android.R.id.icon2});
        simpleAdpt.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View v, Object o, String textRepresentation) {

                // For image views, "true" (any case) shows the check and "false" shows the
                // send-gift icon. Any other value is loaded as a picture URL, so an unsent
                // friend's icon2 gets send_gift while icon gets the picture. Returning true skips
                // SimpleAdapter's own binding, and returning false lets it set text views itself.
                if (v instanceof ImageView) {

                    Log.v(TAG, "textRepresentation: " + textRepresentation);

                    if (Boolean.parseBoolean(textRepresentation)) {

                        ((ImageView) v).setImageResource(R.drawable.check_izit_content);
                    } else if ("false".equalsIgnoreCase(textRepresentation)) {
                        ((ImageView) v).setImageResource(R.drawable.send_gift);
                    } else
                        glide.load(textRepresentation).into((ImageView) v);
                    return true;
                }
                return false;
            }
        });
        return simpleAdpt;
    }

    public class MyRewhisperFriendsListTask extends RewhisperFriendsListTask {

        public MyRewhisperFriendsListTask(Context context, String productId, String imgId, String text) {
            super(context, productId, imgId, text);
        }

        @Override
        protected void onPostExecute(FacebookFriend response) {
            super.onPostExecute(response);

            // Stops before touching views or starting BananaTask if the host is gone, finishing or
            // destroyed, or if the fragment is detached.
            if (thisActivity == null) return;

            if (thisActivity.isFinishing() || thisActivity.isDestroyed()) return;

            if (! isAdded()) return;

            new BananaTask(thisActivity).execute(new Void[0]);

            showProgress(false);
            Log.v(TAG, "MyIzitFriendsListTask: onPostExecute: ");

            if (response != null && response.isOk()) {
                Log.v(TAG, "MyIzitFriendsListTask: onPostExecute: ok");
                // The listener indexes facebookFriends by row position, so the array and the
                // adapter must be replaced together to stay in step.
                facebookFriends = response.response;


                if (getActivity() != null) {
                    lv.setAdapter(getAdapter());
                    lv.setOnItemClickListener(getListener());
                }
            } else if (response != null && !response.isOk()) {
                Log.v(TAG, "MyIzitFriendsListTask: onPostExecute: nok: false");
                // A response that is present but not ok shows the server's error message. A null
                // response falls through to the generic error string.
                responseNok(response.getErrorObj().getErrorMessage());
            } else {
                Log.w(TAG, "MyIzitFriendsListTask: onPostExecute: nok");
                responseNok(getString(R.string.msg_error_general_1));
            }
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            showProgress(false);
        }
    }
}
