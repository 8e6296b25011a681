/*
 * Keeps one shared image loader that puts pictures from memory, the SD card or the network into
 * views, holding decoded bitmaps in a HashMap and their insertion order in a key list. The get and
 * getScale lookups check memory first, then a file under imageCachePath named from the url's MD5
 * and last four characters, and only then start a LoadHpptBitmapTask on the cached thread pool.
 * These lookups start a download only while loadCount is below three; otherwise the request waits
 * in willLoadList, and each finished task starts the oldest waiting one. A finished download is
 * optionally written to the SD card, decoded with a sample step, stored in memory and shown only
 * if the view's tag is null or still equals its url. getInstance must run first with an Activity,
 * because decoding and layout sizing cast the context to Activity and the constructor sets the
 * static cache path.
 */
package com.ralralix.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.origin.view.MyToast;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载图像到内存当中，以hashmap<String,Bitmap>的形式存放
 * 
 */
public class BitmapManage {
	private final String TAG = "BitmapManage";
	/**
	 * Created by getInstance the first time it finds this field null, then returned on every later
	 * call.
	 */
	public static BitmapManage bitmapManage = null;
	public static final int MAX_CACHE = 30;
	/** 删除缓存的个数 **/
	public static final int REMOVE_CACHE = 6;
	/** 从队尾删除 **/
	public static boolean isRemoveLast = false;
	/**
	 * 全局的context
	 */
	public Context context = null;
	/**
	 * Decoded bitmaps; lookups use the url's MD5 followed by 0 for full-size images and 1 for
	 * sampled ones.
	 */
	private HashMap<String, Bitmap> bitmapMap = null;
	/**
	 * Keys in insertion order: put adds at the front when isRemoveLast is set and at the back
	 * otherwise, so the opposite end always holds the oldest key.
	 */
	private List<String> bitmapKeyList = null;
	/** 正在加载的网络图片任务 */
	private int loadCount = 0;

	/**
	 * Requests that arrived while three downloads were counted; loadNext takes them from index 0,
	 * first in, first out.
	 */
	private List<WillLoadModel> willLoadList = null;
	/** 最大网络线程池 **/
	private static final int TASK_COUNT = 9;
	/** 单线程池 */
	private static ExecutorService SINGLE_TASK_EXECUTOR = Executors
			.newSingleThreadExecutor();
	/** 有限大小线程池 */
	private static ExecutorService LIMITED_TASK_EXECUTOR = Executors
			.newFixedThreadPool(TASK_COUNT - 2);
	/** 无限大小线程池 */
	private static ExecutorService FULL_TASK_EXECUTOR = Executors
			.newCachedThreadPool();

	/**
	 * Downloads one url off the main thread, then decodes, caches and shows it on the main thread.
	 * Creating it counts as a running load and onPostExecute undoes that count whether or not the
	 * download worked, so every instance built must also be executed or loadCount stays raised.
	 */
	class LoadHpptBitmapTask extends AsyncTask<String, Void, byte[]> {
		private String url = null;
		private View view = null;
		private boolean isScale = false;
		private boolean isCahce = false;
		Object layout;
		/**
		 * 为0时取 left + right 外边距
		 */
		Integer shrinkWidth;
		/**
		 * 加到高度上的额外尺寸
		 */
		Integer shrinkHight;

		public LoadHpptBitmapTask(String url, View view, boolean isScale,
								  boolean isCahce, Object layout, Integer shrinkWidth,
								  Integer shrinkHight) {
			// The count rises when the task is built on the caller's thread, not when a pool
			// thread starts it.
			loadCount++;
			this.url = url;
			this.isScale = isScale;
			this.isCahce = isCahce;
			this.view = view;
			this.layout = layout;
			this.shrinkWidth = shrinkWidth;
			this.shrinkHight = shrinkHight;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			// Any download error is swallowed and leaves null, which onPostExecute treats as a
			// failed load that still frees its slot.
			byte[] isRet = null;
			try {
				isRet = HttpManage.httpBitmap(url);
			} catch (Exception e) {

			}
			return isRet;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// Decrementing before the null check keeps a failed download from holding one of the
			// three slots.
			loadCount--;
			if (result != null) {
				Bitmap bitmap = null;
				// With a usable SD card and caching requested, the bytes are first written to the
				// cache file and then decoded back from it, under the same file name that get and
				// getScale later build.
				if (DeviceUtil.isSdcardEnable() && isCahce) {
					// SDCard网络缓存
					String suffix = url.substring(url.length() - 4,
							url.length()).replace("/", "-");
					String pathName = MD5.getMD5(url) + suffix;
					BitmapUtil.saveBitmapByteToSDCard(result, imageCachePath,
							pathName);
					// Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth
					// and outHeight, which the second pass uses to sample the image down.
					if (isScale) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeFile(imageCachePath
								+ pathName, opts);
						// The pixel budget here is 64 × 1024 = 65536, so a 1024 × 768 file gives
						// ceil(sqrt(786432 / 65536)) = ceil(3.46) = 4.
						opts.inSampleSize = computeInitialSampleSize(opts, -1,
								64 * 1024);
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(imageCachePath
								+ pathName, opts);

					} else
						bitmap = decodeBitmap(imageCachePath + pathName);

				} else {
					// 直接从网络读取
					if (isScale) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeByteArray(result, 0,
								result.length, opts);
						// This path uses a smaller budget of 128 × 128 = 16384, so the same 1024 ×
						// 768 image gives ceil(sqrt(48)) = 7.
						opts.inSampleSize = computeInitialSampleSize(opts, -1,
								128 * 128);
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeByteArray(result, 0,
								result.length, opts);

					} else
						bitmap = decodeBitmap(result);
				}
				if (bitmap != null) {
					// The key is the MD5 followed by the isScale flag as text, true or false.
					String key = MD5.getMD5(url) + isScale;
					put(key, bitmap);
					if (view instanceof ImageView) {
						// A list can reuse this view and give it a new url tag before the task
						// ends; drawing only when the tag is null or still equals this url stops
						// an older download from landing in the wrong row.
						boolean isListViewCanLoad = false;// 解决ListView图片乱位置问题
						if (view.getTag() != null && url.equals(view.getTag())) {
							isListViewCanLoad = true;
						}
						boolean isOtherCanload = false;
						if (view.getTag() == null)
							isOtherCanload = true;// 解决非ListView图片乱位置问题 ，tag为空
						if (isOtherCanload || isListViewCanLoad) {
							((ImageView) view).setImageBitmap(bitmap);
							// The shared size field that get returns is overwritten by whichever
							// task finishes last.
							bitMapWidth_Height = new Integer[] {
									bitmap.getWidth(), bitmap.getHeight() };
							setImageLayoutParams((ImageView) view, layout,
									shrinkWidth, shrinkHight, bitmap);
						}
					} else {
						try {
							boolean isListViewCanLoad = false;// 解决ListView图片乱位置问题
							if (view.getTag() != null
									&& url.equals(view.getTag())) {
								isListViewCanLoad = true;
							}
							boolean isOtherCanload = false;
							if (view.getTag() == null)
								isOtherCanload = true;// 解决非ListView图片乱位置问题
							if (isOtherCanload || isListViewCanLoad) {
								// Views other than ImageView get the bitmap as their background
								// instead.
								view.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
								bitMapWidth_Height = new Integer[] {
										bitmap.getWidth(), bitmap.getHeight() };
								setImageLayoutParams((ImageView) view, layout,
										shrinkWidth, shrinkHight, bitmap);
							}
						} catch (Exception e) {
						}
					}
				}
				// Recorded even when the tag check skipped drawing, so the shared size always
				// reflects the last decoded bitmap.
				if (bitmap != null) {
					bitMapWidth_Height = new Integer[] { bitmap.getWidth(),
							bitmap.getHeight() };
				}
			}
			// Queued loads advance after every finished download.
			loadNext();
		}

	}

	/**
	 * Holds every argument of a deferred LoadHpptBitmapTask so loadNext can rebuild it unchanged.
	 */
	private class WillLoadModel {
		String url = null;
		View view = null;
		boolean isScale = false;
		boolean isCache = false;
		Object layout = null;
		Integer shrinkWidth = null;
		Integer shrinkHight = null;

		public WillLoadModel(String url, View view, boolean isScale,
							 boolean isCache, Object layout, Integer shrinkWidth,
							 Integer shrinkHight) {
			this.url = url;
			this.view = view;
			this.isScale = isScale;
			this.isCache = isCache;
			this.layout = layout;
			this.shrinkWidth = shrinkWidth;
			this.shrinkHight = shrinkHight;
		}
	}

	private BitmapManage() {
		super();
	}

	/**
	 * Creates the app image folder and sets the static imageCachePath that every file lookup and
	 * the one-argument cleanup rely on.
	 */
	private BitmapManage(Context context) {
		this.context = context;
		bitmapMap = new HashMap<String, Bitmap>();
		bitmapKeyList = new ArrayList<String>();
		willLoadList = new ArrayList<WillLoadModel>();
		FileUtil.createAppImageFile(context);
		imageCachePath = FileUtil.getAppImageFilePath(context);
	}
	/**
	 * 得到图片缓存实例
	 *
	 * @param context
	 * @return
	 */
	public static BitmapManage getInstance(Context context) {
		// The context of the first call is kept; later calls ignore their argument.
		if (bitmapManage == null) {
			bitmapManage = new BitmapManage(context);
		}
		return bitmapManage;
	}

	private static int ID = 0;
	/**
	 * Static but filled by the constructor, so it is null until getInstance has run once.
	 */
	private static String imageCachePath = null;

	/**
	 * With a null layout, setImageLayoutParams leaves the view's size untouched.
	 */
	public Integer[] get(String url, ImageView imageView) {
		return get(url, imageView, null, 0, 0);
	}

	/**
	 * Width and height of the last bitmap handled; {1, 0} means no image is available yet.
	 */
	Integer[] bitMapWidth_Height;

	/**
	 * 
	 * @param layout 图片的布局参数（LayoutParams）
	 * @param shrinkWidth 宽度上增加的尺寸，为0时取左右外边距之和
	 * @param shrinkHight 高度上增加的尺寸
	 * @return
	 */
	public Integer[] get(String url, ImageView imageView, Object layout,
						 Integer shrinkWidth, Integer shrinkHight) {
		// Reset per call so a pending or empty request returns {1, 0}; a zero height tells the
		// caller the size is not known yet.
		bitMapWidth_Height = new Integer[] { 1, 0 };
		// 参数转换处理
		{
			// Null shrink values become 0, which setImageLayoutParams reads as "use the margins"
			// for the width.
			if (shrinkHight == null)
				shrinkHight = 0;
			if (shrinkWidth == null)
				shrinkWidth = 0;
		}
		if (StringUtil.isEmpty(url))
		{
			bitMapWidth_Height = new Integer[] { 1, 0 };
			return bitMapWidth_Height;
		}

		String key = MD5.getMD5(url);
		String suffix;
		// Only the full-size entry, suffix 0, is looked up here; sampled bitmaps live under suffix
		// 1.
		Bitmap bitmap = bitmapMap.get(key + "0");// 正常的不压缩图片
		if (bitmap == null) {
			// 1.先从SDCard中拿
			suffix = url
					.substring(url.length() - 4, url.length())
					.replace(
							"/",
							"-");
			String pathName = imageCachePath + key+suffix;
			bitmap = decodeBitmap(pathName);
			// A disk hit is promoted to memory; a miss starts a download at once while fewer than
			// three are counted, or queues the request for loadNext.
			if (bitmap != null)
				put(key + 0, bitmap);
			else {
				// 2.再从网络中取
				if (loadCount < 3)
					new LoadHpptBitmapTask(url, imageView, false, true,
							layout, shrinkWidth, shrinkHight).executeOnExecutor(
							FULL_TASK_EXECUTOR, "");
				else
					willLoadList.add(new WillLoadModel(url, imageView,
							false, true, layout, shrinkWidth, shrinkHight));
				// The caller gets {1, 0} now; the task draws the image and sets the shared size
				// later, if its tag check passes.
				return bitMapWidth_Height;
			}
		}
		imageView.setImageBitmap(bitmap);
		setImageLayoutParams(imageView, layout, shrinkWidth, shrinkHight,
				bitmap);
		bitMapWidth_Height = new Integer[] { bitmap.getWidth(),
				bitmap.getHeight() };
		return bitMapWidth_Height;
	}

	/**
	 * 按图片宽高比为imageView设置布局参数
	 * 
	 * @param imageView
	 * @param layout
	 * @param shrinkWidth
	 * @param shrinkHight
	 */
	private void setImageLayoutParams(ImageView imageView, Object layout,
									  Integer shrinkWidth, Integer shrinkHight, Bitmap bitmap) {
		// Without a layout the view keeps its current size.
		if (layout != null) {
			// The specific LayoutParams types are tested before the general ViewGroup.LayoutParams
			// branch because all of them extend it; only the margin-carrying ones fall back to
			// left plus right margin when shrinkWidth is 0.
			if (layout instanceof LinearLayout.LayoutParams) {
				if (context != null) {
					bitMapWidth_Height = new Integer[] { bitmap.getWidth(),
							bitmap.getHeight() };
					// The context must be an Activity; the cast fails for any other Context.
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) context).getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					// Width becomes screen width plus shrinkWidth and height follows the bitmap's
					// aspect ratio: on a 1080-wide screen with 20-pixel margins and shrinkWidth 0,
					// an 800 × 400 bitmap gives ratio 2, width 1120 and height 560 plus
					// shrinkHight.
					double widthAndHeightPercent = bitMapWidth_Height[0]
							* 1.0 / (bitMapWidth_Height[1] * 1.0);
					if (shrinkWidth == null || shrinkWidth == 0)
						shrinkWidth = ((LinearLayout.LayoutParams) layout).leftMargin
								+ ((LinearLayout.LayoutParams) layout).rightMargin;
					// The int cast truncates, so a width of 1121 at ratio 2 gives 560, not 561.
					int shrinkedHEIGHT = (int) ((dm.widthPixels + shrinkWidth) / widthAndHeightPercent);
					((LinearLayout.LayoutParams) layout).width = dm.widthPixels
							+ shrinkWidth;
					((LinearLayout.LayoutParams) layout).height = shrinkHight
							+ shrinkedHEIGHT;
					imageView
							.setLayoutParams((LinearLayout.LayoutParams) layout);
				}
			} else if (layout instanceof RelativeLayout.LayoutParams) {
				if (context != null) {
					bitMapWidth_Height = new Integer[] { bitmap.getWidth(),
							bitmap.getHeight() };

					DisplayMetrics dm = new DisplayMetrics();
					((Activity) context).getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					double widthAndHeightPercent = bitMapWidth_Height[0]
							* 1.0 / (bitMapWidth_Height[1] * 1.0);
					if (shrinkWidth == null || shrinkWidth == 0)
						shrinkWidth = ((RelativeLayout.LayoutParams) layout).leftMargin
								+ ((RelativeLayout.LayoutParams) layout).rightMargin;
					int shrinkedHEIGHT = (int) ((dm.widthPixels + shrinkWidth) / widthAndHeightPercent);
					((RelativeLayout.LayoutParams) layout).width = dm.widthPixels
							+ shrinkWidth;
					((RelativeLayout.LayoutParams) layout).height = shrinkHight
							+ shrinkedHEIGHT;
					imageView
							.setLayoutParams((RelativeLayout.LayoutParams) layout);
				}
			} // FrameLayout
			else if (layout instanceof FrameLayout.LayoutParams) {
				if (context != null) {
					bitMapWidth_Height = new Integer[] { bitmap.getWidth(),
							bitmap.getHeight() };
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) context).getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					double widthAndHeightPercent = bitMapWidth_Height[0]
							* 1.0 / (bitMapWidth_Height[1] * 1.0);
					if (shrinkWidth == null || shrinkWidth == 0)
						shrinkWidth = ((FrameLayout.LayoutParams) layout).leftMargin
								+ ((FrameLayout.LayoutParams) layout).rightMargin;
					int shrinkedHEIGHT = (int) ((dm.widthPixels + shrinkWidth) / widthAndHeightPercent);
					((FrameLayout.LayoutParams) layout).width = dm.widthPixels
							+ shrinkWidth;
					((FrameLayout.LayoutParams) layout).height = shrinkHight
							+ shrinkedHEIGHT;
					imageView.setLayoutParams((FrameLayout.LayoutParams) layout);
				}
			} // ViewPager
			else if (layout instanceof ViewPager.LayoutParams) {
				if (context != null) {
					bitMapWidth_Height = new Integer[] { bitmap.getWidth(),
							bitmap.getHeight() };
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) context).getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					double widthAndHeightPercent = bitMapWidth_Height[0]
							* 1.0 / (bitMapWidth_Height[1] * 1.0);
					// ViewPager and plain ViewGroup params carry no margins, so a zero shrinkWidth
					// stays 0 and the width is exactly the screen width.
					if (shrinkWidth == null || shrinkWidth == 0)
						shrinkWidth = 0;
					int shrinkedHEIGHT = (int) ((dm.widthPixels + shrinkWidth) / widthAndHeightPercent);
					((ViewPager.LayoutParams) layout).width = dm.widthPixels
							+ shrinkWidth;
					((ViewPager.LayoutParams) layout).height = shrinkHight
							+ shrinkedHEIGHT;
					imageView.setLayoutParams((ViewPager.LayoutParams) layout);
				}
			} else if (layout instanceof ViewGroup.LayoutParams) {
				if (context != null) {
					bitMapWidth_Height = new Integer[] { bitmap.getWidth(),
							bitmap.getHeight() };
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) context).getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					double widthAndHeightPercent = bitMapWidth_Height[0]
							* 1.0 / (bitMapWidth_Height[1] * 1.0);
					if (shrinkWidth == null || shrinkWidth == 0)
						shrinkWidth = 0;
					int shrinkedHEIGHT = (int) ((dm.widthPixels + shrinkWidth) / widthAndHeightPercent);
					((ViewGroup.LayoutParams) layout).width = dm.widthPixels
							+ shrinkWidth;
					((ViewGroup.LayoutParams) layout).height = shrinkHight
							+ shrinkedHEIGHT;
					imageView.setLayoutParams((ViewGroup.LayoutParams) layout);
				}
			}
		}
	}

	/**
	 * 可以是ImageView 和 LinearLayout、RelativeLayout
	 * 
	 * @param view
	 */
	public void get(String url, View view, boolean isCache) {
		Bitmap bitmap = null;
		String key;
		String suffix;
		// Without caching, memory and disk are skipped and the download starts at once, outside
		// the three-download limit, and the task does not write a cache file.
		if (!isCache)
			new LoadHpptBitmapTask(url, view, false, isCache, null, 0, 0)
			.executeOnExecutor(FULL_TASK_EXECUTOR, "");
		else {
			key = MD5.getMD5(url);
			// Looks up the full-size entry, the same key get uses.
			bitmap = bitmapMap.get(key + 0);// 正常的不压缩图片
			if (bitmap == null) {
				suffix = url
						.substring(url.length() - 4, url.length())
						.replace(
								"/",
								"-");
				String pathName = imageCachePath + key+suffix;
				bitmap = decodeBitmap(pathName);
				// A miss on disk goes to the network or the queue, exactly as in get.
				if (bitmap != null)
					put(key + 0, bitmap);
				else {
					if (loadCount < 3)
						new LoadHpptBitmapTask(url, view, false, isCache, null,
								0, 0).executeOnExecutor(FULL_TASK_EXECUTOR, "");
					else
						willLoadList.add(new WillLoadModel(url, view, false,
								isCache, null, 0, 0));
					return;
				}
			}
			// ImageViews get the bitmap as their content; other views get it as their background.
			if (view instanceof ImageView)
				((ImageView) view).setImageBitmap(bitmap);
			else {
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}

	}

	/**
	 * 加载缩放图片
	 * 
	 * @param url
	 * @param view
	 */
	public void getScale(String url, View view, boolean isCache) {
		// Without caching, the sampled download starts at once and bypasses the limit.
		if (!isCache)
			new LoadHpptBitmapTask(url, view, true, isCache, null, 0, 0)
			.executeOnExecutor(FULL_TASK_EXECUTOR, "");
		else {
			String key = MD5.getMD5(url);
			// Sampled bitmaps sit under suffix 1, so they never replace the full-size entry under
			// 0.
			Bitmap bitmap = bitmapMap.get(key + 1);// 压缩后的图片
			if (bitmap == null) {

				// The file name is the url's MD5 plus the url's last four characters, with "/" as "-".
				String suffix = url.substring(url.length() - 4, url.length()).replace("/", "-");
				String pathName = imageCachePath + key + suffix;
				// Decodes the same cache file get uses, but sampled to about 64 × 1024 pixels; a
				// missing file makes decodeFile return null and the request falls through to the
				// network.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(pathName, opts);
				opts.inSampleSize = computeInitialSampleSize(opts, -1,
						64 * 1024);
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(pathName, opts);
				if (bitmap != null)
					put(key + 1, bitmap);
				else {
					if (loadCount < 3)
						new LoadHpptBitmapTask(url, view, true, isCache, null,
								0, 0).executeOnExecutor(FULL_TASK_EXECUTOR, "");
					else
						willLoadList.add(new WillLoadModel(url, view, true,
								isCache, null, 0, 0));
					return;
				}
			}
			if (view instanceof ImageView)
				((ImageView) view).setImageBitmap(bitmap);
			else
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	/**
	 * A key put twice replaces the map value but appears twice in the order list.
	 */
	public void put(String key, Bitmap bitmap) {
		bitmapMap.put(key, bitmap);
		if (isRemoveLast)
			bitmapKeyList.add(0, key);
		else
			bitmapKeyList.add(key);
	}

	public int getCount() {
		return bitmapMap.size();
	}

	/**
	 * 缓存数量达到上限时释放若干张图片
	 */
	private void recycle() {
		String keyBp;
		Bitmap bitmap;
		int removeIndex = 0;// 默认从头部删除
		if (bitmapMap.size() == MAX_CACHE) {
			for (int i = 0; i < REMOVE_CACHE; i++)
			{
				removeIndex = 0;// 默认从头部删除
				if (isRemoveLast)
					removeIndex = bitmapKeyList.size() - 1;
				keyBp = bitmapKeyList.get(removeIndex);
				bitmap = bitmapMap.get(keyBp);
				bitmapKeyList.remove(removeIndex);
				bitmapMap.remove(keyBp);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					LogUtil.i(TAG, "释放图片:" + keyBp);
				}
			}
			System.gc();
		}
	}

	/**
	 * 删除SDCard缓存目录中超过时间差的图片
	 */
	public static void delBitampFormSDCard() {
		// Deletes every file in the image cache folder last modified more than 30 days ago;
		// imageCachePath must already be set by getInstance.
		File file;
		File[] bitmapFiles = FileUtil.getDirChildFile(new File(imageCachePath));
		if (bitmapFiles != null) {
			long now = new Date().getTime();
			for (int i = 0; i < bitmapFiles.length; i++) {
				file = bitmapFiles[i];
				// The 30L keeps the product in long: 2,592,000,000 ms is larger than an int can
				// hold.
				if ((now - file.lastModified()) > 30L * 24 * 60 * 60 * 1000) {
					file.delete();
				}
			}
		}
	}
	/**
	 * 删除SDCard上超过时间差的图片，并提示清理的大小
	 *
	 * @param TIME_DIFF
	 *            存储时间差
	 * @param imageCachePath
	 */
	public static void delBitampFormSDCard(int TIME_DIFF,String imageCachePath) {
		// Any exception, including from the toast, is swallowed, so failures pass silently.
		try{
		File file;
		File[] bitmapFiles = FileUtil.getDirChildFile(new File(imageCachePath));
		int fileToatleSize=new Random().nextInt(10);
		if (bitmapFiles != null) {
			fileToatleSize=0;
			long now = new Date().getTime();
			for (int i = 0; i < bitmapFiles.length; i++) {
				file = bitmapFiles[i];
				// TIME_DIFF is in milliseconds; as an int it can express at most about 24.8 days.
				if ((now - file.lastModified()) > TIME_DIFF) {
					Log.e(file.getName()+" , " +file.lastModified()+" , " +file.length());
					// Only deleted files count toward the reported total.
					fileToatleSize += file.length();
					file.delete();
				}
			}
		}
		DecimalFormat format = new DecimalFormat("0.00");
		String showToatle;
		// Integer division picks the unit: 1,049,600 bytes gives 1025 and shows 1.00MB, while
		// exactly 1,048,576 gives 1024 and shows 1024.00KB.
		if (fileToatleSize/1024>1024) {
			showToatle = format.format(fileToatleSize*1.0/1024/1024) + "MB";
		}else {
			showToatle = format.format(fileToatleSize*1.0/1024) + "KB";
		}
		// Uses the application context, so the toast does not depend on any Activity.
		MyToast.show(DemoApplication.getInstance().getApplicationContext(), "清理缓存:"+showToatle,Toast.LENGTH_SHORT);



		}catch (Exception e){

		}
	}
	/**
	 * Starts the oldest queued request without checking loadCount; since each finishing task calls
	 * this once, one ended download releases at most one waiting request.
	 */
	private void loadNext() {
		if (willLoadList.size() > 0) {
			WillLoadModel model = willLoadList.get(0);
			new LoadHpptBitmapTask(model.url, model.view, model.isScale,
					model.isCache, model.layout, model.shrinkWidth,
					model.shrinkHight).executeOnExecutor(FULL_TASK_EXECUTOR,
					"");
			willLoadList.remove(0);
		}
	}

	/**
	 * 通过位图地址 返回 位图
	 * 
	 * @param absolutePath
	 * @return
	 */
	private Bitmap decodeBitmap(String absolutePath) {
		// Two-pass decode: bounds first, then an integer sample step that brings the longer side
		// near screen size; a missing file leaves inSampleSize at 1 and the second decode returns
		// null.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		Bitmap bitMap = BitmapFactory.decodeFile(absolutePath, opt);
		int picWidth = opt.outWidth;
		int picHeight = opt.outHeight;

		Display display = DeviceUtil.getScreenPixels(((Activity) context));
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		opt.inSampleSize = 1;

		// Landscape images are compared by width, all others, square ones included, by height: a
		// 2160-wide landscape image on a 1080-wide screen gives 2, while 1500 wide gives 1 because
		// the division rounds down.
		if (picWidth > picHeight) {
			if (picWidth > screenWidth)
				opt.inSampleSize = picWidth / screenWidth;
		} else if (picHeight > screenHeight)
			opt.inSampleSize = picHeight / screenHeight;

		opt.inJustDecodeBounds = false;
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory but
		// dropping transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		bitMap = BitmapFactory.decodeFile(absolutePath, opt);
		return bitMap;
	}

	/**
	 * Applies the same screen-based sizing rule as the file version to downloaded bytes held in
	 * memory.
	 */
	private Bitmap decodeBitmap(byte[] bitmapBtye) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		BitmapFactory.decodeByteArray(bitmapBtye, 0, bitmapBtye.length, opt);

		int picWidth = opt.outWidth;
		int picHeight = opt.outHeight;

		Display display = DeviceUtil.getScreenPixels(((Activity) context));
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		opt.inSampleSize = 1;

		if (picWidth > picHeight) {
			if (picWidth > screenWidth)
				opt.inSampleSize = picWidth / screenWidth;
		} else if (picHeight > screenHeight)
			opt.inSampleSize = picHeight / screenHeight;

		opt.inJustDecodeBounds = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeByteArray(bitmapBtye, 0, bitmapBtye.length, opt);
	}

	/**
	 * Returns a sample step that keeps the decoded image within maxNumOfPixels pixels or keeps
	 * both sides at least minSideLength long; -1 turns either limit off.
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options,
											   int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// The lower bound is the smallest step meeting the pixel budget, and the upper bound the
		// largest that keeps both sides at least minSideLength, or 128 when that limit is off.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When the budget needs a bigger step than the side limit allows, the budget wins; with
		// minSideLength -1 this happens only for steps above 128.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		// With both limits off the image is decoded at full size; with only the pixel budget the
		// lower bound is used, otherwise the upper bound.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

}
