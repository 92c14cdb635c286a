/*
 * Shows a multiple-choice list of interests downloaded from the server, with an extra first row
 * standing for all of them, and reports the checked ids as text. onStart shows the spinner and
 * starts the download. When the download returns, the list is filled, the signed-in user's
 * categories are pre-checked through setSelectedItems, and a click listener keeps the first row in
 * step with the rest. Row i+1 of the list always maps to allInterests[i], because row 0 is the
 * extra row. getSelectedItems reads the check state back and returns null until a download has
 * filled allInterests.
 */
package cl.dorvalix.android.izit.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.InterestsGetCompleteListTask;
import cl.dorvalix.android.izit.object.Interests;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.ui.start.register.Register;
import cl.dorvalix.android.izit.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterestsFragment extends Fragment{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    protected static final String TAG = "Register2Fragment";

    private ListView lv;
    private View mLoginFormView;
    private View mProgressView;
    /**
     * Set only by a successful download and null until then, which getSelectedItems treats as
     * nothing to report.
     */
    private Interests.Interest[] allInterests;
    /**
     * Built from the signed-in user's categories; each entry carries only an id, which is all
     * setSelectedItems compares.
     */
    private Interests.Interest[] userInterests;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain login_form, login_progress and a ListView with
        // android.R.id.list, since later methods use these views without null checks.
        View view = inflater.inflate(R.layout.fragment_interests, container,false);

        mLoginFormView = view.findViewById(R.id.login_form);
        mProgressView = view.findViewById(R.id.login_progress);


        lv = view.findViewById(android.R.id.list);
        return view;
    }

    /**
     * Visibility is set at once so that the shown view is laid out while its alpha fades over the
     * platform short animation time, and each end listener reapplies the same visibility when its
     * fade finishes.
     */
    public void showProgress(final boolean show) {

        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(duration).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });


        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(duration).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs each time the fragment is started, so the list is downloaded and rebuilt again
        // after the screen returns from the background.
        showProgress(true);
        new DownloadTaskInterestsGetCompleteList(getActivity()).execute();
    }

    public class DownloadTaskInterestsGetCompleteList extends InterestsGetCompleteListTask {

        public DownloadTaskInterestsGetCompleteList(Context mContext) {
            super(mContext);
        }

        @Override
        protected void onPostExecute(Interests result) {
            super.onPostExecute(result);
            // do nothing once the user has left the screen
            if (!isAdded()) {
                return;
            }
            showProgress(false);
            Log.d(TAG, "DownloadTaskInterests: onPostExecute: result: " + result);

            // A null, failed or empty response skips the list entirely and calls onNext2 on the
            // host, which must then be a Register activity for the cast to succeed.
            if (result != null && result.isOk() && result.response != null){
                allInterests = result.response.interests;

                List<Map<String, String>> list = new ArrayList<Map<String, String>>();

                // Row 0 holds only its label and has no col_0 id. Each interest row after it
                // stores the name under col_1 and the id under col_0, but only col_1 is bound to
                // the row text.
                Map<String, String> map = new HashMap<String, String>();
                map.put("col_1", getString(R.string.interests_all));
                list.add(map);
                for (Interests.Interest ite : result.response.interests) {
                    map = new HashMap<String, String>();
                    map.put("col_1", ite.name);
                    map.put("col_0", ite.id);
                    list.add(map);
                }

                SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.simple_list_item_multiple_choice, new String[] { "col_1" }, new int[] { android.R.id.text1 });

                // In multiple choice mode the ListView tracks checks by position in a
                // SparseBooleanArray, which the helper methods and getSelectedItems read and
                // write.
                lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lv.setAdapter(adapter);

                // The ListView has already toggled the clicked row before this runs, so isChecked
                // gives the new state. Checking row 0 checks every row, and unchecking row 0
                // clears rows 1 to n. Unchecking any other row clears row 0. Checking the last
                // unchecked ordinary row does not check row 0.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (position == 0 && ((Checkable) view).isChecked()){
                            selectAllItems();
                        }else if(position == 0 && !((Checkable) view).isChecked()){
                            unselectAllItems();
                        }else if(position != 0 && !((Checkable) view).isChecked()){
                            unselectFirstItems();
                        }

                    }});

                // The signed-in user's categories start checked (nobody is signed in while
                // registering).
                User user = IzitApp.getLoggedUser();
                if (user != null && user.getCategories() != null) {
                    userInterests = new Interests.Interest[user.getCategories().length];
                    for (int i = 0; i < userInterests.length; i++) {
                        // The qualified result.new form is required because Interest is an inner
                        // class of Interests. Only the id is copied from the user's category.
                        userInterests[i] = result.new Interest();
                        userInterests[i].id = user.getCategories()[i].getCategoryid();
                    }
                    setSelectedItems();
                }

            }else{
                ((Register)getActivity()).onNext2();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            showProgress(false);
        }
    }

    /**
     * Row 0 is checked as well, so a later getSelectedItems takes its all branch.
     */
    private void selectAllItems(){
        for (int i=0; i<lv.getCount(); i++){
            lv.setItemChecked(i, true);
        }
    }

    /**
     * The loop starts at 1 because row 0 was already unchecked by the click itself.
     */
    private void unselectAllItems(){
        for (int i=1; i<lv.getCount(); i++){
            lv.setItemChecked(i, false);
        }

    }

    private void unselectFirstItems(){
        lv.setItemChecked(0, false);
    }

    /**
     * Needs allInterests and userInterests set and the list filled. Any exception in the loop
     * is swallowed, and count keeps what was matched so far.
     */
    public void setSelectedItems(){
        int count = 0;
        try {
            // For each allInterests[i] that matches a user id, row i+1 is checked. A user id
            // missing from allInterests checks nothing. For example, with 5 interests and 3
            // matching user ids, count ends at 3 and row 0 stays unchecked.
            for (int i = 0; i < allInterests.length; i++) {
                for (Interests.Interest itemUser : userInterests) {
                    if (itemUser.id.equals(allInterests[i].id)) {
                        lv.setItemChecked(i + 1, true);
                        count = count + 1;
                    }
                }
            }
        } catch (Exception e) {
        }

        // The "all" row is checked only when count equals the interest total. A
        // duplicate id in userInterests adds to count twice.
        if (count == allInterests.length){ //todos los internses seleccionados
            lv.setItemChecked(0, true);
        }
    }

    /**
     * Returns the checked ids in List.toString form, such as [3, 7], or null when nothing is
     * checked or the list was never filled. When row 0 is checked, every id is returned whatever
     * the other rows show.
     */
    public String getSelectedItems(){

        if (lv != null && allInterests != null){
            List<Interests.Interest> allInterestList = Arrays.asList(allInterests);
            List<String> list = new ArrayList<String>();

            SparseBooleanArray checked = lv.getCheckedItemPositions();
            if (checked.get(0)){ //todos estan seleccionados
                Log.v(TAG,"getSelectedItems: todos was selected");
                for (int i=0; i<allInterestList.size(); i++){
                    list.add(allInterestList.get(i).id);
                }
            }else{
                for (int i = 0; i < checked.size(); i++) {
                    int position = checked.keyAt(i);
                    if (position != ListView.INVALID_POSITION && position != 0) {
                        // The array keeps entries for positions that were checked and then
                        // cleared, with the value false, so each key is tested before use. Row p
                        // then maps to allInterests[p - 1].
                        if (checked.get(position)) {
                            try {
                                Log.d(TAG, "getSelectedItems: add ");
                                list.add(allInterestList.get(position - 1).id);
                            }catch(Exception e){
                                //mal armado
                            }
                        }
                    }
                }
            }

            if (list.size() == 0){
                return null;
            }
            Log.v(TAG, "list = " + list.toString());
            return list.toString();
        }
        Log.v(TAG, "getSelectedItems: lv is null");
        return null;
    }
}
