/*
 * Pager adapter that shows one ImageView per image URL. Each page starts blank while a new thread
 * opens the URL and decodes the image, and the bitmap is then posted back to the view. A tap
 * reports the page position to an optional listener.
 */
package com.tormerex.sdk.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.tormerex.sdk.utils.Alog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ViewPaperAdapter extends PagerAdapter {

    private static final String TAG = ViewPaperAdapter.class.getSimpleName();

    private final Context context;
    private List<String> images = new ArrayList<>();
    private clickOnBannerImage listener;

    public ViewPaperAdapter(Context context) {
        this.context = context;
    }

    public void setImages(List<String> images) {
        // The list must not be null, because getCount calls size on it; notifyDataSetChanged makes
        // the pager rebuild its pages.
        this.images = images;
        notifyDataSetChanged();
    }

    public void setListener(clickOnBannerImage listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ImageView itself as each page's key, so an identity check is
        // enough here.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The listener is read at tap time, so a listener set after the page was built still gets
        // the tap.
        imageView.setOnClickListener(v -> {
            if (listener != null) listener.onClickedImageBanner(position);
        });
        final String url = images.get(position);
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Views may only be changed on the main thread, so the bitmap is posted to it.
                imageView.post(() -> imageView.setImageBitmap(bitmap));
            } catch (IOException e) {
                // The page then stays blank.
                Alog.LogE(TAG, "load " + url + ": " + e);
            }
        }).start();
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public interface clickOnBannerImage {
        void onClickedImageBanner(int position);
    }
}
