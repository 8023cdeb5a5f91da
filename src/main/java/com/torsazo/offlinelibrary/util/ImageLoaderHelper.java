/*
 * Wraps the Universal Image Loader singleton so callers can show a remote image with one call.
 * Each load builds its own options with one placeholder used while loading, for an empty URI and
 * on failure. Paths that are not http or https are prefixed with a fixed image server base. A
 * shared listener fades an image in only the first time its URI is shown by any helper, and
 * pauseOnScroll hooks the loader into a ListView's scrolling.
 */
package com.torsazo.offlinelibrary.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description:图片加载帮助类
 */
public class ImageLoaderHelper {

    /**
     * The library's singleton must have been set up with init before displayImage is called.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 显示图片时的时长
     */
    private static final int animationDuration = 600;

    private ImageLoadingListener animateFirstListener;


    public ImageLoaderHelper() {
        super();
        animateFirstListener = new AnimateFirstDisplayListener();
    }

    /**
     *
     * @param imageView
     * @param url
     * @param showDefaultIco
     * @param memory
     * @param disk
     */
    private void loadImage(ImageView imageView, String url, int showDefaultIco, boolean memory, boolean disk) {
        // A null view makes the call do nothing, without any placeholder or request.
        if (imageView != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(showDefaultIco) // resource or drawable
                    .showImageForEmptyUri(showDefaultIco) // resource or drawable
                    .showImageOnFail(showDefaultIco) // resource or drawable
                    .cacheInMemory(memory)
                    .cacheOnDisk(disk)
                    .build();
            String newUrl = addPre(url);
            imageLoader.displayImage(newUrl, imageView, options, animateFirstListener);
        }
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param url
     * @param showDefaultIco
     */
    public void loadImage(ImageView imageView, String url, int showDefaultIco, boolean disk) {
        // Both public forms always cache in memory; the three-argument form also turns disk
        // caching off.
        loadImage(imageView, url, showDefaultIco, true, disk);
    }

    public void loadImage(ImageView imageView, String url, int showDefaultIco) {
        loadImage(imageView, url, showDefaultIco, true, false);
    }

    /**
     * 设置ListView滑动时暂停下载，不用每次都在ListAdapter去实现滑动暂停
     *
     * @param listview
     */
    public void pauseOnScroll(ListView listview) {
        // With pauseOnScroll false and pauseOnFling true, loading goes on while the list is
        // dragged and stops only during a fling; this replaces any scroll listener already set on
        // the list.
        listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,
                true));
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every helper for the life of the process; it gains one entry
         * per distinct URI and is never cleared here.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null && view != null) {
                // The cast holds because displayImage is only called here with an ImageView.
                ImageView imageView = (ImageView) view;
                // The check is made before adding, so the fade runs once per URI, while later
                // loads of it just set the bitmap.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                imageView.setImageBitmap(loadedImage);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, animationDuration);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    private static String addPre(String url) {
        if (url == null) {
            // Null becomes an empty string, which the options map to the showImageForEmptyUri
            // placeholder.
            url = "";
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // A relative path such as "a/b.png" becomes the fixed base followed by "a/b.png".
            url = "http://images.example//resource/" + url;
        }
        return url;
    }
}
