/*
 * Pages through the image URLs passed in the "image_pager_images" extra, starting at
 * "image_pager_position" or at the page saved in the instance state. ImagePagerAdapter inflates
 * each page, and the shared ImageLoader fills it asynchronously using displayOptions, with
 * ImageLoadingSpinnerListener handling the page's spinner. The current page is saved under
 * "STATE_POSITION" so that a recreated activity reopens on it.
 */
package com.siemens.siara.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.siemens.siara.R;

/**
 * Shows a set of images in a pager.
 */
public class ImagePagerActivity extends Activity {

    private ViewPager viewPager;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        String[] imageUrls = bundle.getStringArray("image_pager_images");
        int pagerPosition = bundle.getInt("image_pager_position", 0);
        if (savedInstanceState != null) {
            // A saved position wins over the intent's, so recreation, for example on rotation,
            // keeps the page the user was on.
            pagerPosition = savedInstanceState.getInt("STATE_POSITION");
        }

        // Empty URIs and failed loads show a plain colour. RGB_565 uses 2 bytes per pixel instead
        // of 4, EXACTLY scales the image to the view's size, EXIF orientation is applied, and
        // images fade in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.app_contentarea_bg_color)
                .showImageOnFail(R.color.siemens_natural_red_light)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new ImagePagerAdapter(imageUrls));
        viewPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    /**
     * One page per URL; each page's root view is also its key object, which is why
     * isViewFromObject compares the two directly.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private String[] imageUrls;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] imageUrls) {
            this.imageUrls = imageUrls;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page the pager no longer keeps.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            imageLoader.displayImage(imageUrls[position], imageView, displayOptions, new ImageLoadingSpinnerListener(this, spinner));

            // The page is added to the container before it is returned, as PagerAdapter expects
            // from instantiateItem.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * The adapter keeps no state of its own; the activity restores the current position
         * instead.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

}
