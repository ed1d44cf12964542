// Stand-in for the youth Banner library (not served by any registry here): only the members this app calls.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.loader.ImageLoader;

import java.util.Collections;
import java.util.List;

public class Banner extends FrameLayout {
    private List<?> mImages = Collections.emptyList();
    private ImageLoader mLoader;
    private Class<?> mTransformer;
    private int mIndicatorGravity;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setImages(List<?> images) {
        mImages = images != null ? images : Collections.emptyList();
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        mLoader = loader;
        return this;
    }

    /**
     * The images are laid side by side in a plain scroll row, with no paging, autoplay or
     * indicator as the Banner library gives, and the stored transformer and gravity are never
     * applied.
     */
    public Banner start() {
        removeAllViews();
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        scroll.addView(row);
        addView(scroll);
        if (mLoader == null) {
            return this;
        }
        for (Object path : mImages) {
            ImageView imageView = mLoader.createImageView(getContext());
            row.addView(imageView);
            mLoader.displayImage(getContext(), path, imageView);
        }
        return this;
    }

    public void setBannerAnimation(Class<?> transformer) {
        mTransformer = transformer;
    }

    public void setIndicatorGravity(int gravity) {
        mIndicatorGravity = gravity;
    }
}
