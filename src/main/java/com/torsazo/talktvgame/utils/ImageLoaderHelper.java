/*
 * Displays remote images in ImageViews through the shared Universal Image Loader singleton, with
 * one placeholder drawable shown while loading, for empty URIs and on failure. The public
 * loadImage overloads always turn on memory caching and pass to the private overload, which turns
 * relative paths into full URLs before display. A listener fades each image in only the first time
 * its URI is shown. It tracks those URIs in a static list shared by all helper instances.
 */
package com.torsazo.talktvgame.utils;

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
import com.torsazo.talktvgame.entity.Constants;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderHelper {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so recorded URIs last for the whole process and across helper
		 * instances. Entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				imageView.setImageBitmap(loadedImage);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, animationDuration);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private static final int animationDuration = 600;
	/**
	 * Builds new options on each call. Example: url "a/b" gets the base resource prefix, then the
	 * Constants suffix because it ends in neither ".png" nor ".jpg". A null url becomes just that
	 * suffix.
	 */
	private void loadImage(ImageView imageView, String url, int defalutPic, boolean isMemoryCache,boolean isDiscache) {
		if (imageView != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defalutPic)
					.showImageForEmptyUri(defalutPic)
					.showImageOnFail(defalutPic).cacheInMemory(isMemoryCache)
					.cacheOnDisk(isDiscache).build();
			String newUrl= addPre(url);
			if(!newUrl.endsWith(".png")&&!newUrl.endsWith(".jpg")){
				newUrl  = newUrl+Constants.picSuf;
			}
			imageLoader.displayImage(newUrl,imageView, options, animateFirstListener);
		}
	}
	public void loadImage(ImageView imageView, String url, int defalutPic,boolean isDiskCache) {
		loadImage(imageView,url,defalutPic,true,isDiskCache);
	}

	public void loadImage(ImageView imageView, String url, int defalutPic) {
		loadImage(imageView,url,defalutPic,true,false);
	}
	
	/**
	 * Pauses loading during flings but not during ordinary scrolling. Replaces any scroll listener
	 * already set on the list.
	 */
	public void pauseOnScroll(ListView listview){
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
	}
	
	private static String addPre(String s) {
		if (s == null) {
			s = "";
		} else if (!s.startsWith("http://") && !s.startsWith("https://")) {
			s = "http://images.example//resource/" + s;
		}
		return s;
	}
}
