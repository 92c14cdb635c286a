package cl.dorvalix.android.izit.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades an image in the first time its URI is shown; later displays of the same URI (for example
 * a recycled row) appear at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    private static final int FADE_IN_MILLIS = 500;

    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, FADE_IN_MILLIS);
                displayedImages.add(imageUri);
            }
        }
    }
}
