/*
 * Shows terms text whose trailing part can be tapped to open WebViewActivity with the terms URL,
 * plus Agree and Decline buttons that report to the host through OnUserResponseListener. The host
 * shows and hides the progress bar with progress(...) while it handles the response. Button clicks
 * are ignored while the bar is visible, so no second response is sent during that time.
 */
package cl.dorvalix.android.izit.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.ui.WebViewActivity;

public class TermsAndConditionsFragment extends Fragment implements View.OnClickListener{

    /**
     * Argument key for the terms URL; newInstance writes it and onCreate reads it.
     */
    private static final String ARG_TERMS_CONDITION_URL = "TERMS_CONDITION_URL";
    private OnUserResponseListener listener;
    private ProgressBar progressBar;
    private String termsAndConditionURL;

    public static TermsAndConditionsFragment newInstance(String termsAndConditionURL) {
        Bundle args = new Bundle();
        args.putString(ARG_TERMS_CONDITION_URL, termsAndConditionURL);
        TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null){
            // Bundle.getString with a default falls back to the string resource when the key is
            // missing or holds null, so termsAndConditionURL is never null after onCreate.
            termsAndConditionURL = args.getString(ARG_TERMS_CONDITION_URL, getString(R.string.service_t_c));
        } else {
            termsAndConditionURL = getString(R.string.service_t_c);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnUserResponseListener.
        listener = (OnUserResponseListener) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (OnUserResponseListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btnAgree = view.findViewById(R.id.btnAgree);
        Button btnDecline = view.findViewById(R.id.btnDecline);
        TextView txtTandCDetail = view.findViewById(R.id.txtTermsAndConditionsDetail);
        progressBar = view.findViewById(R.id.progressBar);

        btnAgree.setOnClickListener(this);
        btnDecline.setOnClickListener(this);

        // Without LinkMovementMethod the ClickableSpan would not receive taps; the transparent
        // highlight removes the tap flash on the link text.
        txtTandCDetail.setMovementMethod(LinkMovementMethod.getInstance());
        txtTandCDetail.setText(getSpannableText(), TextView.BufferType.SPANNABLE);
        txtTandCDetail.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAgree) {
            // The visible progress bar works as a busy flag: while the host is processing a
            // response, further Agree or Decline taps are dropped.
            if(progressBar.getVisibility() != View.VISIBLE && isAdded() && listener != null){
                listener.onAgreed();
            }
        } else if (id == R.id.btnDecline) {
            if(progressBar.getVisibility() != View.VISIBLE && isAdded() && listener != null){
                listener.onDeclined();
            }
        }
    }

    /**
     * Builds detail1 + " " + detail2 and puts both spans only on detail2. Example: lengths 10 and
     * 5 give a builder of length 16 and a span range of 11 to 16. Returns null when detached, and
     * setText then shows nothing.
     */
    private SpannableStringBuilder getSpannableText() {
        if(getActivity() == null){
            return null;
        }
        String newPolicyDetail1 = getString(R.string.terms_and_conditions_detail1);
        String newPolicyDetail2 = getString(R.string.terms_and_conditions_detail2);
        SpannableStringBuilder builder = new SpannableStringBuilder(newPolicyDetail1);

        builder.append(" ");
        builder.append(newPolicyDetail2);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default link underline; the colour comes from the
                // ForegroundColorSpan added below.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // The span can be tapped after the fragment is detached, so the activity is
                // checked before building the intent.
                if(isAdded() && getActivity() != null){
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", termsAndConditionURL);
                    intent.putExtra("title", getString(R.string.set_tec));
                    startActivity(intent);
                }
            }
        };
        builder.setSpan(clickableSpan, (builder.length() - newPolicyDetail2.length()), builder.length(), 0);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorPrimary)), (builder.length() - newPolicyDetail2.length()), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Does nothing when the fragment is not added; otherwise it needs progressBar, which
     * onViewCreated sets.
     */
    public void progress(boolean isShow){
        if(!isAdded()){
            return;
        }
        if(isShow){
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public interface OnUserResponseListener{
        void onAgreed();
        void onDeclined();
    }

    /**
     * Returns false when the fragment is not added, instead of reading the view.
     */
    public boolean isProgressShown() {
        if(!isAdded()){
            return false;
        }
        return progressBar.getVisibility() == View.VISIBLE;
    }
}
