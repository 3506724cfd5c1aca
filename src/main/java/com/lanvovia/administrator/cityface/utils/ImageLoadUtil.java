/*
 * Wraps the shared Universal Image Loader singleton with five fixed display presets: circular
 * avatars and large images, each cached and uncached, plus one more cached preset.
 * init_imageLoader must run first. Each load method then picks a preset, often by whether the URI
 * contains "file:", and some skip the request when the view's tag already holds the same URI. The
 * list and detail loaders add a size parameter and, once the bitmap arrives, post a runnable that
 * resizes the view to the bitmap's aspect ratio. clear and getCache empty and measure the caches.
 */
package com.lanvovia.administrator.cityface.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvovia.administrator.cityface.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.DecimalFormat;

public class ImageLoadUtil {
	/**
	 * Avatar preset for remote images: cached in memory and on disk, scaled down exactly to the
	 * view's size, decoded as RGB_565 (no alpha, two bytes per pixel) and drawn as a circle. The
	 * default avatar shows while loading, on failure and for an empty URI. resetViewBeforeLoading
	 * clears a recycled view so it does not keep the previous avatar.
	 */
	private static DisplayImageOptions options_head_cach= new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.defaul_headimg)
		.showImageOnFail(R.mipmap.defaul_headimg)
		.showImageOnLoading(R.mipmap.defaul_headimg)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new CircleBitmapDisplayer())
		.build();
	/**
	 * Same avatar look with no caching and the library's default scale type. It is used for
	 * "file:" URIs and forced reloads, so the image is read again each time.
	 */
	private static DisplayImageOptions options_head= new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.defaul_headimg)
		.showImageOnFail(R.mipmap.defaul_headimg)
		.showImageOnLoading(R.mipmap.defaul_headimg)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(false)
		.cacheInMemory(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new CircleBitmapDisplayer())
		.build();
	/**
	 * Large-image preset with loading and error placeholders, cached in memory and on disk. The
	 * view is not reset, so the old image stays visible until the new one is shown.
	 */
	private static DisplayImageOptions options_big_cach= new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.img_load_error)
		.showImageOnFail(R.mipmap.img_load_error)
		.showImageOnLoading(R.mipmap.img_loading)
		.resetViewBeforeLoading(false)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	/**
	 * Uncached twin of options_big_cach, used for local files and reloads.
	 */
	private static DisplayImageOptions options_big= new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.img_load_error)
		.showImageOnFail(R.mipmap.img_load_error)
		.showImageOnLoading(R.mipmap.img_loading)
		.resetViewBeforeLoading(false)
		.cacheOnDisc(false)
		.cacheInMemory(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	/**
	 * Same settings as options_big_cach. No displayer is set, so the bitmap is shown as decoded.
	 */
	private static DisplayImageOptions options_round = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.img_load_error)
		.showImageOnFail(R.mipmap.img_load_error)
		.showImageOnLoading(R.mipmap.img_loading)
		.resetViewBeforeLoading(false)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	/**
	 * Every method goes through this singleton, and ImageLoader refuses displayImage until it has
	 * a configuration, so init_imageLoader must have run before any load.
	 */
	public static ImageLoader imageLoader=ImageLoader.getInstance() ;
	/**
	 * Formats MB values with at least one integer digit and exactly two decimals, e.g. 1.5 becomes
	 * "1.50".
	 */
	static DecimalFormat df = new DecimalFormat("######0.00");
	
	/**
	 * Applies the library's default configuration. Call once, before any other method here.
	 */
	public static void init_imageLoader(Context mContext){
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}
	/**
	 * Forces CENTER_CROP before loading. Local "file:" URIs skip both caches. Anything else,
	 * including null, uses the cached preset, and a null URI shows the default avatar.
	 */
	public static void load_img_head(String imageUri,ImageView image){
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(imageUri!=null&&imageUri.contains("file:")){
			imageLoader.displayImage(imageUri, image,
					options_head);
		}else{
			imageLoader.displayImage(imageUri, image,
					options_head_cach);
		}
		
	}
	/**
	 * The suffix is concatenated as-is, so imageUri must already carry a query string for
	 * "&size=Small" to form a valid URL.
	 */
	public static void load_img_head_small(String imageUri,ImageView image){
		imageLoader.displayImage(imageUri+"&size=Small", image,
				options_head_cach);
	}
	/**
	 * The view's tag remembers the last URI requested, so rebinding the same URI, as a scrolling
	 * list does, is a no-op. A null URI leaves the view untouched.
	 */
	public static void load_img_head_cach(String imageUri,ImageView image){
		if(imageUri!=null&&!imageUri.equals(image.getTag())){
			imageLoader.displayImage(imageUri, image,
					options_head_cach);
			image.setTag(imageUri);
		}
			
	}
	
	/**
	 * Always bypasses the caches, so an avatar that changed at its source is fetched again.
	 */
	public static void load_img_head_reload(String imageUri,ImageView image){
		imageLoader.displayImage(imageUri, image,
				options_head);
	}
	
	/**
	 * Makes the same local-versus-remote choice as load_img_head. listCorp switches the view to
	 * CENTER_CROP once the bitmap is shown.
	 */
	public static void load_img_big(String imageUri,ImageView image){
		if(imageUri!=null&&imageUri.contains("file:")){
			imageLoader.displayImage(imageUri, image,options_big, 
					listCorp);
		}else{
			imageLoader.displayImage(imageUri, image,options_big_cach, 
					listCorp);
		}
		
	}
	
	public static void load_img_big_reload(String imageUri,ImageView image){
		imageLoader.displayImage(imageUri, image,
				options_big);
	}
	/**
	 * Tag-guarded like load_img_head_cach, but never caches and reports progress to the caller's
	 * listener. A null view or URI does nothing.
	 */
	public static void load_img_big(String imageUri,ImageView image, 
			ImageLoadingListener listten){
		if(image!=null&&imageUri!=null&&!imageUri.equals(image.getTag())){
			imageLoader.displayImage(imageUri, image,options_big, 
					listten);
			image.setTag(imageUri);
		}
		
	}
	/**
	 * Requests the middle size. The tag stores the URI without the suffix.
	 */
	public static void load_img_mid(String imageUri,ImageView image){
		imageLoader.displayImage(imageUri+"&size=Middle", image,options_big, 
				listCorp);
		image.setTag(imageUri);
	}
	
	
	public static void load_img_round(String imageUri,ImageView image){
		imageLoader.displayImage(imageUri, image,options_round);
	}
	
	
	/**
	 * Small-size variant of the cached large-image load. The tag again holds the unsuffixed URI.
	 */
	public static void load_img_small(String imageUri,ImageView image){
		imageLoader.displayImage(imageUri+"&size=Small", image,options_big_cach, 
				listCorp);
		image.setTag(imageUri);
	}
	
		/**
		 * Skips the request when the tag already equals the URI. ImgRunnable later replaces the
		 * tag with the computed height (an Integer), so a later call with the same URI passes this
		 * check again.
		 */
		public static void load_img_list(String imageUri,final ImageView image){
			if(image!=null&&imageUri!=null&&!imageUri.equals(image.getTag())){
				load_img_list_helf(imageUri, image);
				image.setTag(imageUri);
			}
	    }
		/**
		 * The completion callback posts ImgRunnable to the view's message queue, so the resize
		 * runs in a later pass on the UI thread rather than inside the loader callback.
		 */
		public static void load_img_list_helf(String imageUri,final ImageView image){
			MyLog.i("imageload "+imageUri);
			imageLoader.displayImage(imageUri+"&size=Middle", image,options_big_cach,  new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String uri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String uri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, final View image, final Bitmap bitmap) {
					image.post(new ImgRunnable(image, bitmap));
				}
				
				@Override
				public void onLoadingCancelled(String uri, View view) {
					
				}
			});
	        
	    
	    }
		/**
		 * Same as load_img_list_helf, but resizes with ImgRunnableDetail, which has no 667dp cap
		 * and leaves the tag and scale type alone.
		 */
		public static void load_img_list_detail(String imageUri,final ImageView image){
			MyLog.i("imageload "+imageUri);
			imageLoader.displayImage(imageUri+"&size=Middle", image,options_big_cach, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String uri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String uri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, final View image, final Bitmap bitmap) {
					image.post(new ImgRunnableDetail(image,bitmap));
				}
				
				@Override
				public void onLoadingCancelled(String uri, View view) {
					
				}
			});
	        
	    }	
	/**
	 * Shared listener for the big, mid and small loads. The cast assumes every target view is an
	 * ImageView.
	 */
	private static ImageLoadingListener listCorp = 
			new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String uri, View view) {
			
		}
		
		@Override
		public void onLoadingFailed(String uri, View view, FailReason failReason) {
			
		}
		
		@Override
		public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
			ImageView image = (ImageView)view;
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		@Override
		public void onLoadingCancelled(String uri, View view) {
			
		}
	};
	     
	    // Resizes the view to the bitmap's aspect ratio, capped at 667dp
	    private static class ImgRunnable implements Runnable {
			private  View image;
			private  Bitmap bitmap;
			
			public ImgRunnable(View image, Bitmap bitmap) {
				super();
				this.image = image;
				this.bitmap = bitmap;
			}
			@Override
			public void run() {
				RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) image.getLayoutParams();
				// Height follows the bitmap's aspect ratio at the view's current width, in integer
				// arithmetic: an 800x600 bitmap in a 1080 px wide view gives 600*1080/800 = 810
				// px. The layout params must be RelativeLayout.LayoutParams, or the cast throws.
				linearParams.height = bitmap.getHeight()*image.getWidth()/bitmap.getWidth();
				if(linearParams.height>LocalDisplay.dp2px(667.0F))
				{
					linearParams.height=LocalDisplay.dp2px(667.0F);
				}

				// A view not yet laid out has width 0, which gives height 0. Skipping that case
				// keeps the view from collapsing.
				if(linearParams.height!=0)
				{
					// The height replaces the URI tag that load_img_list set.
					image.setTag(linearParams.height);
					image.setLayoutParams(linearParams);
					((ImageView) image).setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		}
	    // Resizes the view to the bitmap's aspect ratio
	    private static class ImgRunnableDetail implements Runnable {
			private  View image;
			private  Bitmap bitmap;
			
			public ImgRunnableDetail(View image, Bitmap bitmap) {
				super();
				this.image = image;
				this.bitmap = bitmap;
			}
			@Override
			public void run() {
				RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) image.getLayoutParams();
				// Same calculation as ImgRunnable, e.g. 600*1080/800 = 810 px, but with no upper
				// cap.
				linearParams.height = bitmap.getHeight()*image.getWidth()/bitmap.getWidth();
				if(linearParams.height!=0)
				{
					image.setLayoutParams(linearParams);
				}
			}
		}
	    
	    /**
	     * Empties the disk cache and then the memory cache of the shared loader.
	     */
	    public static void clear(){
	    	imageLoader.clearDiskCache();
	    	imageLoader.clearMemoryCache();
	    }

	    public static String getCache(){
	    	// Sums the disk cache directory recursively. For example, 1,572,864 bytes gives 1.5,
	    	// which is returned as "1.50MB".
	    	double cache= getDirSize(imageLoader.getDiskCache().getDirectory());
	    	return df.format(cache)+"MB";
	    }
	    
	    // Size in MB
	    public static double getDirSize(File file) {
    	    // A missing path counts as 0 MB after printing a message. Each file's byte length is
    	    // divided by 1024 twice before summing, so 1,048,576 bytes adds 1.0.
    	    if (file.exists()) {
    	        if (file.isDirectory()) {
    	            File[] children = file.listFiles();
    	            double size = 0;
    	            for (File f : children)
    	                size += getDirSize(f);
    	            return size;
    	        } else {
    	        	
    	            return (double) file.length() / 1024 / 1024;
    	        }
    	        
    	    } else {
    	        System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
    	        return 0.0;
    	    }
    	 }
}
