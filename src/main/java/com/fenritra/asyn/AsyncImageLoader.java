/*
 * Loads drawables from URLs on background threads and keeps each result in a map of soft
 * references keyed by URL, so repeat calls can return it at once while the collector may still
 * reclaim it. A cache hit returns the drawable; a miss returns null and hands the result to the
 * ImageCallback later.
 */
package com.fenritra.asyn;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fenritra.until.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache;

	public AsyncImageLoader() {
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	}

	@SuppressLint("HandlerLeak")
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback){
		if(imageCache.containsKey(imageUrl)){
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if(drawable != null){
				return drawable;
			}
		}
		
		// new Handler() binds to the calling thread's Looper, so loadDrawable must be called from
		// a thread that has one; the callback then runs on that thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message) {
				Drawable imageDrawable = (Drawable) message.obj;
				imageCallback.imageLoaded(imageDrawable, imageView, imageUrl);
			}
		};
		
		new Thread(){
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					drawable = ImageUtil.loadImageFromUrl(imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A failed load caches a reference to null; the next call finds the key, gets null
				// and fetches again, and this callback receives null.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		
		return null;
	}
	
	public interface ImageCallback{
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
