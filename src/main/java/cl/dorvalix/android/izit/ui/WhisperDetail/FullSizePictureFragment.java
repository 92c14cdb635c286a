/*
 * Shows a full-screen image slider built from a map of names to image URLs, passed in the intent
 * extra "IMG", and closes when the user drags the pictures vertically and flings. Touches on the
 * slider go to a GestureDetector: a drag moves the slider view up or down, and on release a
 * qualifying fling finishes the activity with a slide transition, while anything else snaps the
 * view back. Each slide loads its picture through Fresco and records success or failure by its
 * index in a shared TreeMap. Once every slide has reported, failed slides are removed and the
 * slider either auto-cycles or stays on one image.
 */
package cl.dorvalix.android.izit.ui.WhisperDetail;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.utils.Log;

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
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Activity to show full size picture.
 * Has support both for swipe down or on top to return
 */
public class FullSizePictureFragment extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * Log tag for every message in this activity and its inner listeners.
     */
    private static final String TAG = FullSizePictureFragment.class.getSimpleName();
    private SliderLayout mFullSlider;
    private SliderLayout full_image;
    private FrameLayout main_frame;
    private HashMap<String, String> url_maps;
    private HashMap<String, String> url_intent;
    private PagerIndicator customPagerIndicator;
    /**
     * These coordinates and the bar height keep their defaults; the drag code moves the touched
     * view directly instead.
     */
    private float final_y_position = 0;
    private float final_x_position = 0;
    private float nav_bar_height = 70;
    /**
     * Position and height of the source image, read from the intent in onCreate.
     */
    private float wd_image_Y = 0f;
    private float wd_image_X = 0f;
    private int wd_image_height = 0;

    /**
     * Holds one entry per slide index that has finished loading: true when the image arrived,
     * false when it failed. Keys are index strings, so the comparator parses them before
     * comparing.
     */
    private TreeMap<String, Boolean> loadedImageIndexes;
    /**
     * Number of slides expected to report. It is set from url_maps.size() before any slide loads.
     */
    private Integer sliderCounter = 0;
    /**
     * The loaded and failed tallies grow only in the one pass that runs when the last slide
     * reports.
     */
    private Integer sliderLoaded = 0;
    private Integer sliderFailed = 0;
    private Boolean customPagerVisible = false;
    /**
     * The slider view last touched, stored by the touch listener so onScroll can move it.
     */
    private View parentView;

    /**
     * Inflates the layout, reads the source-image extras, wires the swipe-to-close gesture onto
     * the slider, and then builds the slides.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_size_image);

        main_frame = findViewById(R.id.main_layout);
        full_image = mFullSlider;
        mFullSlider = findViewById(R.id.slider_full);

        customPagerIndicator = findViewById(R.id.custom_indicator_full);

        // Each extra falls back to 0 when there is no intent or the key is absent.
        wd_image_Y = getIntent() == null ? 0f : getIntent().getFloatExtra("big_image_y_position", 0);
        wd_image_X = getIntent() == null ? 0f : getIntent().getFloatExtra("big_image_x_position", 0);
        wd_image_height = getIntent() == null ? 0 : getIntent().getIntExtra("big_image_height", 0);

        final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            // Added to the fling velocity. Once onScroll sets it to 100 it stays 100 for later
            // gestures too, because nothing resets it.
            private int sensitive = 0;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.i(TAG, "onFling: has been called!");
                // Example: a finger that goes down at raw Y 200 and flings upward to raw Y 60
                // covers 140 px, which passes the 120 px distance check.
                final int SWIPE_MIN_DISTANCE = 120;
                final int SWIPE_THRESHOLD_VELOCITY = 200;
                try {
                    // After any drag sensitive is 100, so a vertical move of more than 120 px then
                    // needs only more than 100 of vertical velocity; before a drag it needs more
                    // than 200. Returning true here is what makes the release close the screen.
                    if (e1.getRawY() - e2.getRawY() > SWIPE_MIN_DISTANCE && sensitive + Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        Log.i(TAG, "swipe up");
                        return true;
                    }
                    else if (e2.getRawY() - e1.getRawY() > SWIPE_MIN_DISTANCE && sensitive + Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        Log.i(TAG, "swipe down");
                        return true;
                    } else {
                        Log.i(TAG, "onFling: no action excecuted");
                        Log.i(TAG, "onFling: velocity: " + Math.abs(velocityY) + " > SWIPE_THRESHOLD_VELOCITY(" + SWIPE_THRESHOLD_VELOCITY + ")? = " + (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY));
                        Log.i(TAG, "onFling: distance: " + (e1.getRawY() - e2.getRawY()) + " +o- SWIPE_MIN_DISTANCE(" + SWIPE_MIN_DISTANCE + ")");
                    }
                } catch (Exception e) {
                    Log.d("MOTION_EVENT", "problem: !=(");
                }
                // SimpleOnGestureListener returns false here, so the touch listener treats the
                // release as no close and puts the view back.
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // parentView is null until the first touch event has reached the slider's
                // listener.
                if (FullSizePictureFragment.this.parentView != null) {
                    try {
                        sensitive = 100;
                        // Uses the total offset from the first touch, not the step since the last
                        // event. A finger down at raw Y 300 and now at 450 puts the view at Y 150,
                        // so it follows the finger.
                        FullSizePictureFragment.this.parentView.setY(e2.getRawY() - e1.getRawY());
                    } catch (Exception e) {}
                }
                // Returning false leaves the scroll unconsumed, so the slider's own paging still
                // works.
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector keep tracking the gesture, so
                // onScroll and onFling can fire later.
                return true;
            }

        });

        SliderLayout slider = findViewById(R.id.slider_full);
        slider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                Log.d(TAG, "getAction(): " + event.getAction());
                Log.d(TAG, "getX(): " + event.getX());
                Log.d(TAG, "getY(): " + event.getY());
                Log.d(TAG, "view.getY(): " + view.getY());
                Log.d(TAG, "view.getX(): " + view.getX());
                // Stores the touched view for onScroll, which reads it through the outer instance.
                FullSizePictureFragment.this.parentView = view;

                // Moves feed the detector so onScroll can drag the view. The release is checked
                // separately because its result decides between closing and snapping back.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    gesture.onTouchEvent(event);
                } else if (event.getAction() == MotionEvent.ACTION_UP ) {
                    // On ACTION_UP the detector returns what onFling returned. False means the
                    // drag was too short or too slow, so the view goes back to its origin.
                    if (!gesture.onTouchEvent(event)) {
                        Log.d(TAG, "Images released, restoring position");
                        view.setY(0);
                        view.setX(0);
                    } else {
                        onBackPressed();
                    }
                } else {
                    Log.d(TAG, "other action: " + event.getAction());
                    gesture.onTouchEvent(event);
                }
                // Returning false lets the slider keep receiving every event for its own
                // horizontal paging.
                return false;
            }
        });
        // Runs last, after mFullSlider has been found, because startSlider and the slide callbacks
        // use it.
        startSlider();
    }


    /**
     * Method to fill the slider.

     */
    public void fillSlider() {

        // Reads the map of slide names to image URLs. startSlider calls size() on it right after
        // this, so the intent must carry the map under "IMG".
        url_intent = (HashMap<String, String>) getIntent().getSerializableExtra("IMG");

        url_maps = new HashMap<String, String>();
        // url_maps then refers to the intent's map itself.
        url_maps = url_intent;

    }

    /**
     * Builds the slides from url_maps in one of three ways, chosen by the map's size: 0, 1, or 2
     * or more. Each slide gets the next index starting at 0, in the map's iteration order.
     */
    public void startSlider() {

        fillSlider();

        // Fixes how many results the image callbacks wait for before they tally the outcome.
        sliderCounter = url_maps.size();
        Integer extra_img_index = 0;
        // highest index first, so that each removal leaves the positions still to remove in place
        loadedImageIndexes = new TreeMap<>((a, b) -> Integer.valueOf(b).compareTo(Integer.valueOf(a)));

        Log.v(TAG,"url_maps size : " + url_maps.size());

        // With no URLs, a single text slide says there are no pictures. No CustomSliderView is
        // created, so the load tally never runs for it.
        if (url_maps.size() == 0) {
            mFullSlider.stopAutoCycle();
            mFullSlider.removeAllSliders();

            HashMap<String, Integer> file_maps1 = new HashMap<String, Integer>();

            file_maps1.put("Izit: No Pictures",R.drawable.upsslider);

            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description("Izit: No Pictures")
                    .image("http://")
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra","Izit: No Pictures" );

            mFullSlider.addSlider(textSliderView);
            mFullSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mFullSlider.setPresetIndicator(SliderLayout.PresetIndicators.Left_Top);
            mFullSlider.setCustomAnimation(new DescriptionAnimation());
            // Sets a 12-second duration on the slider.
            mFullSlider.setDuration(12000);
            mFullSlider.addOnPageChangeListener(this);

        }
        // The slides are added without starting the auto-cycle. Auto-cycling starts only in the
        // load callbacks, once more than one image has actually loaded.
        if (url_maps.size() >= 2){

            mFullSlider.stopAutoCycle();

            mFullSlider.removeAllSliders();

            for(String name : url_maps.keySet()){
                // The index passed here becomes the slide's key in loadedImageIndexes and the
                // position given to removeSliderAt.
                CustomSliderView textSliderView = new CustomSliderView(this, extra_img_index);
                textSliderView
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra",name );

                extra_img_index++;
                mFullSlider.addSlider(textSliderView);

            }

            mFullSlider.addOnPageChangeListener(this);

        }

        // This branch builds its one slide the same way as the branch above, so the load callbacks
        // still decide the final look.
        if (url_maps.size() == 1) {
            mFullSlider.stopAutoCycle();

            mFullSlider.removeAllSliders();

            for(String name : url_maps.keySet()){
                CustomSliderView textSliderView = new CustomSliderView(this, extra_img_index);
                textSliderView
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra",name );

                extra_img_index++;
                mFullSlider.addSlider(textSliderView);

            }

            mFullSlider.addOnPageChangeListener(this);

        }


    }

    /**
     * Its (View) signature fits a click handler. It goes through onBackPressed, so the same
     * slide-out transition applies.
     */
    public void onClose(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Closing the view with style");
        // The transition is set right after finish so that it applies to this activity's exit.
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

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
     * A default slider slide that knows its index and reports its Fresco load result into the
     * outer activity's shared map and counters.
     */
    public class CustomSliderView extends DefaultSliderView {

        /**
         * Position of this slide in the order it was added, starting at 0.
         */
        public Integer index;

        public CustomSliderView(Context context, int index) {
            super(context);
            this.index = index;
        }

        @Override
        public View getView() {
            // Inflates a fresh layout each time it is called, and attaches its own listener and
            // controller to that layout.
            final View root = LayoutInflater.from(getContext()).inflate(R.layout.render_type_default, null);
            SimpleDraweeView target = root.findViewById(R.id.daimajia_slider_image);
            // Lets the slider library bind its click handling to this layout before the image
            // request is attached.
            bindEventAndShow(root, target);
            BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    // The loading bar is hidden whether the load succeeded or not. The null check
                    // covers layouts that do not contain one.
                    if (root.findViewById(R.id.loading_bar) != null) {
                        root.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                    }
                    // A final callback with no image info records nothing, so this index still
                    // counts as pending.
                    if (imageInfo == null) {
                        Log.v(TAG, "Image info null");
                        return;
                    }

                    // The containsKey guard records each index only once, even if the view is
                    // inflated again and reloads. The map size therefore passes sliderCounter only
                    // once, and the tally below runs a single time.
                    if (!loadedImageIndexes.containsKey(String.valueOf(index))) {
                        Log.v(TAG, "onFinalImageSet: loaded image index: " + index);
                        Log.v(TAG, "onFinalImageSet: loaded image url: " + getUrl());
                        loadedImageIndexes.put(String.valueOf(index), true);
                        if (loadedImageIndexes.size() == sliderCounter) {
                            Log.v(TAG, "onFinalImageSet: hiding failed images");
                            // Goes through keys in descending index order, so removing a failed
                            // slide never shifts one still to be checked. Example with 3 slides
                            // where index 1 failed: keys go 2 (loaded), 1 (removed), 0 (loaded),
                            // which leaves sliderLoaded at 2.
                            for (String key : loadedImageIndexes.keySet()) {
                                if (!loadedImageIndexes.get(key)) {
                                    sliderFailed++;
                                    mFullSlider.removeSliderAt(Integer.parseInt(key));
                                } else {
                                    sliderLoaded++;
                                }
                            }
                            if (sliderFailed == sliderCounter) {
                                Log.v(TAG, "onFinalImageSet: all images failed");
                                // The empty onTransform applies no per-page transform while
                                // paging.
                                mFullSlider.setPagerTransformer(false,
                                        new BaseTransformer() {
                                            @Override
                                            protected void onTransform(View view, float position) {

                                            }
                                        });
                            } else if (sliderLoaded > 1) {
                                Log.v(TAG, "onFinalImageSet: starting cycle");
                                Log.v(TAG, "onFinalImageSet: sliderCounter: " + String.valueOf(mFullSlider.getChildCount()));
                                // With two or more images left, the slider auto-cycles every 5
                                // seconds and uses the layout's custom indicator.
                                mFullSlider.setDuration(5000);
                                mFullSlider.startAutoCycle();
                                mFullSlider.setCustomIndicator(customPagerIndicator);
                                // Jumps to position 1 and back to 0 without animation, so the
                                // pager ends on the first remaining slide.
                                mFullSlider.setCurrentPosition(1,false);
                                mFullSlider.setCurrentPosition(0,false);
                            } else {
                                Log.v(TAG, "onFinalImageSet at position: " + index);
                                try {
                                    // With a single slide, position 1 may not exist. Any exception
                                    // is swallowed, and the next line still selects position 0.
                                    mFullSlider.setCurrentPosition(1, false);
                                } catch (Exception e) {

                                }
                                mFullSlider.setCurrentPosition(0, false);
                                Log.v(TAG, "onFinalImageSet: just one image");
                                mFullSlider.setPagerTransformer(false,
                                        new BaseTransformer() {
                                            @Override
                                            protected void onTransform(View view, float position) {

                                            }
                                        });

                            }
                        }

                    }

                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }
                @Override
                public void onFailure(String id, Throwable throwable) {
                    // Mirrors onFinalImageSet, except the index is recorded as false. Whichever of
                    // the two callbacks records the last index runs the tally.
                    Log.v(TAG, "Failed to load image index: " + index);
                    if (root.findViewById(R.id.loading_bar) != null) {
                        root.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                    }
                    if (!loadedImageIndexes.containsKey(String.valueOf(index))) {
                        Log.v(TAG, "onFailure: Failed to load image index: " + index);
                        Log.v(TAG, "onFailure: Failed to load image url: " + getUrl());
                        // A false entry marks this slide for removal in the tally pass.
                        loadedImageIndexes.put(String.valueOf(index), false);
                        if (loadedImageIndexes.size() == sliderCounter) {
                            if (root.findViewById(R.id.loading_bar) != null) {
                                root.findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
                            }
                            Log.v(TAG, "onFailure: hiding failed images");
                            // Same descending pass as in onFinalImageSet: failed positions are
                            // removed from the highest index down.
                            for (String key : loadedImageIndexes.keySet()) {
                                if (!loadedImageIndexes.get(key)) {
                                    sliderFailed++;
                                    mFullSlider.removeSliderAt(Integer.parseInt(key));
                                } else {
                                    sliderLoaded++;
                                }
                            }
                            // With every image failed, all slides have been removed in the loop
                            // above.
                            if (sliderFailed == sliderCounter) {
                                Log.v(TAG, "onFailure: all images failed");
                                mFullSlider.setPagerTransformer(false,
                                        new BaseTransformer() {
                                            @Override
                                            protected void onTransform(View view, float position) {

                                            }
                                        });
                            } else if (sliderLoaded > 1) {
                                Log.v(TAG, "onFailure: starting cycle");
                                // Same auto-cycle setup as the success path, used when this
                                // failure is the last result and at least two images loaded.
                                mFullSlider.setDuration(5000);
                                mFullSlider.startAutoCycle();
                                mFullSlider.setCustomIndicator(customPagerIndicator);
                                mFullSlider.setCurrentPosition(1,false);
                                mFullSlider.setCurrentPosition(0,false);
                            } else {
                                Log.v(TAG, "onFailure: just one image");
                                try {
                                    // Position 1 may not exist with one slide left. The exception
                                    // is ignored and position 0 is selected next.
                                    mFullSlider.setCurrentPosition(1, false);
                                } catch (Exception e) {

                                }
                                mFullSlider.setCurrentPosition(0, false);
                                mFullSlider.setPagerTransformer(false,
                                        new BaseTransformer() {
                                            @Override
                                            protected void onTransform(View view, float position) {

                                            }
                                        });

                            }
                        }
                    }
                }

            };

            // Starts the Fresco load for this slide's URL with the listener above attached.
            // Animated images play automatically.
            target.setController(Fresco.newDraweeControllerBuilder()
                    .setControllerListener(listener)
                    .setAutoPlayAnimations(true)
                    .setImageRequest(ImageRequest.fromUri(getUrl())).build());
            // Returns the inflated layout as this slide's view.
            return root;
        }

    }


}
