/*
 * Displays a single drawable resource passed in as an argument, one fragment per onboarding page.
 * newInstance stores the resource id in the arguments bundle, and onCreate reads it back.
 * onViewCreated finds the image view, and onActivityCreated sets the image on it.
 */
package cl.dorvalix.android.izit.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.R;

/**
 * Fragment which shows an onboarding image.
 */
public class OnboardingFragment extends Fragment{

    private static final String ARGS_ONBOARDING = "ONBOARDING";
    private ImageView imgOnboarding;

    private int image;

    public OnboardingFragment() {
        // Empty constructor.
    }

    /**
     * Passing the id through arguments keeps it when the system recreates the fragment through the
     * empty constructor.
     */
    public static OnboardingFragment newInstance(final int imageRes){
        final Bundle args = new Bundle();
        args.putInt(ARGS_ONBOARDING, imageRes);
        final OnboardingFragment f = new OnboardingFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            // A missing key gives 0, and setImageResource with 0 leaves the view without a
            // drawable.
            image  = args.getInt(ARGS_ONBOARDING, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_onboarding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        imgOnboarding = view.findViewById(R.id.imgOnboarding);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        imgOnboarding.setImageResource(image);
    }
}
