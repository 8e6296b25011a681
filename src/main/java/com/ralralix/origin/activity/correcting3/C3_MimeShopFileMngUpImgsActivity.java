/*
 * Edits the image list of a product or of a shop, chosen by the launching intent. After the views
 * are bound, the existing server images are downloaded one at a time by chained LoadHpptBitmapTask
 * instances. Each one is decoded scaled to the screen and collected in saveParamBimps in URL
 * order. When the last one arrives, they are saved to files, added to the shared
 * Bimp.tempSelectBitmap list and registered in saveImgPathMap. Submitting, from the button or from
 * finish(), waits for isAllSuccess(): product mode returns the joined image paths to the caller,
 * while shop mode posts the whole shop record with the new list, guarded by isSubmitting.
 */
package com.ralralix.origin.activity.correcting3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.BitmapUtil;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.FileUtil;
import com.ralralix.frame.utils.MD5;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting3.model.ShopObj;
import com.ralralix.origin.activity.correcting3.upload_img.base.UpLoadActivity;
import com.ralralix.origin.activity.correcting3.upload_img.util.Bimp;
import com.ralralix.origin.activity.correcting3.upload_img.util.FileUtils;
import com.ralralix.origin.activity.correcting3.upload_img.util.ImageItem;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class C3_MimeShopFileMngUpImgsActivity extends UpLoadActivity {

	/**
	 * 修改label
	 */
	@ViewById
	TextView topbanner_showtext;
	/**
	 * 环境图ViewGroup
	 */
	@ViewById
	LinearLayout imgViewGroup1, imgViewGroup2;

	/**
	 * Reassigned in initAll for each mode: "ProductMgr.UploadLogo" for a product,
	 * "StoreMgr.UploadImage" for a shop.
	 */
	public String upLoadMethodName = "StoreMgr.UploadImage";

	/**
	 * Set only in shop mode, so product mode leaves it null. Outside initAll it is read only by
	 * onPreExcuteAction, which runs only from the shop branch of submitDrump.
	 */
	private ShopObj shopObj;

	/**
	 * 服务器存储图片 is Marked
	 */
	private String[] uploadImgs;

	/**
	 * To tag goods upload img ? and store upLoad img ?
	 */
	private boolean isGoodsUpload = false;

	/**
	 * 存储从服务器中生成的Bitmap，等待全部加载完后初始化显示
	 */
	private List<Bitmap> saveParamBimps = new ArrayList<Bitmap>();

	/**
	 * Set while a shop-mode submit is on its way; its success calls finish(), which then only closes.
	 */
	private boolean isSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in parentView because initAll hands it to initAllView along
		// with the image groups.
		parentView = getLayoutInflater().inflate(
				R.layout.activity_c3__mime_shop_file_mng_up_imgs, null);
		setContentView(parentView);
	}

	@AfterInject
	@Override
	public void initAllInject() {
		super.initAllInject();
	}

	@AfterViews
	void initAll() {
		initAllView(this, imgViewGroup1, imgViewGroup2, leatherPr, metalPr,
				leatherIV, leatherTV, metalIV, metalTV, parentView);

		// Only the presence of the "GOODS_UPLODAD" key selects product mode; its value is never
		// read. The shop branch expects a ShopObj parcelable under "SHOPOBJ".
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("GOODS_UPLODAD")) {
			topbanner_showtext.setText("修改商品图片");
			isGoodsUpload = true;
			upLoadMethodName = "ProductMgr.UploadLogo";
			// In product mode the existing image paths come straight from the "UPLOAD_IMAGE"
			// string array, the same key the result intent uses for the joined paths.
			uploadImgs = getIntent().getExtras().getStringArray("UPLOAD_IMAGE");
		} else {
			topbanner_showtext.setText("修改店铺图片");
			isGoodsUpload = false;
			upLoadMethodName = "StoreMgr.UploadImage";
			shopObj = getIntent().getExtras().getParcelable("SHOPOBJ");
			uploadImgs = shopObj.getPropImages();
		}
		init();
		initUploadImgs();
		loadServerStoreImgs();
	}

	/**
	 * Server images load one at a time, starting at index 0. When uploadImgs is null, or only the
	 * empty path the shop profile passes for a shop without images, there is no loading state and
	 * nothing is shown.
	 */
	private void loadServerStoreImgs() {
		String[] urls = uploadImgs;

		if (urls != null && !StringUtil.isEmpty(urls[0])) {
			loading();
			new LoadHpptBitmapTask(urls, 0)
					.execute(new String[] {});
		}
	}

	/**
	 * Downloads and decodes the image at one index. On success its onPostExecute starts the task
	 * for the next index, so downloads never overlap and saveParamBimps ends up in the same order
	 * as the URL array.
	 */
	class LoadHpptBitmapTask extends AsyncTask<String, Void, byte[]> {

		private String[] urls = null;
		private int index;
		private String urlAddHttp;

		public LoadHpptBitmapTask(String[] urls, int index) {
			this.urls = urls;
			this.index = index;
			// The host is prepended only when "http" appears nowhere in the path. A relative path
			// such as "/img/a.jpg" becomes an absolute URL, while full URLs pass unchanged.
			urlAddHttp = urls[index].indexOf("http") != -1 ? urls[index]
					: "https://api.mall.example" + urls[index];
		}

		@Override
		protected byte[] doInBackground(String... params) {
			byte[] isRet = null;
			try {
				// Any exception becomes a null result, which onPostExecute shows as a failed load.
				isRet = HttpManage.httpBitmap(urlAddHttp);
			} catch (Exception e) {
			}
			return isRet;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// With both flags false, control skips the cache and scale branches and reaches
			// decodeBitmap(byte[]) in the last else.
			boolean isCahce = false;
			boolean isScale = false;
			String imageCachePath = FileUtil
					.getAppImageFilePath(C3_MimeShopFileMngUpImgsActivity.this.context);
			if (result != null) {
				Bitmap bitmap;
				if (DeviceUtil.isSdcardEnable() && isCahce) {
					// The cache name is the URL's MD5 plus its last four characters with "/"
					// replaced by "-", for example ".jpg" for a path ending in "a.jpg".
					String suffix = urlAddHttp.substring(
							urlAddHttp.length() - 4, urlAddHttp.length())
							.replace("/", "-");
					String pathName = MD5.getMD5(urlAddHttp) + suffix;
					BitmapUtil.saveBitmapByteToSDCard(result, imageCachePath,
							pathName);
					if (isScale) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imageCachePath + pathName,
								opts);
						opts.inSampleSize = BitmapManage
								.computeInitialSampleSize(opts, -1, 256 * 256);
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(imageCachePath
								+ pathName, opts);
					} else {
						bitmap = decodeBitmap(imageCachePath + pathName);
					}

				} else if (isScale) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(result, 0, result.length,
							opts);
					opts.inSampleSize = BitmapManage.computeInitialSampleSize(
							opts, -1, 128 * 128);
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeByteArray(result, 0,
							result.length, opts);
				} else {

					bitmap = decodeBitmap(result);
				}
				if (null != bitmap) {
					saveParamBimps.add(bitmap);
					// Example with three URLs: index 0 starts index 1, index 1 starts index 2, and
					// index 2, being last, calls afterGetAllBitmap.
					if ((index + 1) < urls.length) {
						loadNext(urls, ++index);
					} else {
						afterGetAllBitmap();
					}
				} else {
					// A failed decode is not downloaded again.
					loadFailed();
				}
			} else {
				loadFailed();
			}

		}
	}

	/**
	 * A server image that did not download or decode ends the load: the loading state clears, the
	 * failure shows and the screen closes without submitting (this class's finish() would post the
	 * images without the ones not loaded), so the shop or product keeps its images.
	 */
	private void loadFailed() {
		complete();
		MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
		super.finish();
	}

	private void afterGetAllBitmap() {
		complete();
		if (!saveParamBimps.isEmpty()) {
			for (int i = 0; i < saveParamBimps.size(); i++) {
				// Bimp.max is a static counter shared across the activity, advanced once per
				// server image as it joins the selection.
				Bimp.max += 1;
				Bitmap bitmap = saveParamBimps.get(i);
				if (bitmap == null) {
					return;
				}
				// Each bitmap is written to a file named by the current time, so the ImageItem
				// holds a local path next to the bitmap.
				String fileName = String.valueOf(System.currentTimeMillis());
				String imgPath = FileUtils.saveBitmap(bitmap, fileName);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bitmap);
				takePhoto.setImagePath(imgPath);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			// The map is created lazily as a LinkedHashMap so that insertion order, and thus the
			// submitted order of image paths, is preserved.
			if (saveImgPathMap == null) {
				saveImgPathMap = new LinkedHashMap<String, String>();
			}
			// Receives the original server paths along with the map; the bitmaps were added to
			// Bimp.tempSelectBitmap in that same order.
			addServerImgsToShow(saveImgPathMap, uploadImgs);
			// A failure in initData is only printed; the images stay in the shared lists and the
			// screen remains open.
			try {
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadNext(String[] urls, int index) {
		new LoadHpptBitmapTask(urls, index).execute();
	}

	/**
	 * 利用BitmapFactory.Options解析压缩图片,解决大尺寸图片载入OOM
	 * 
	 * @param absolutePath
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Bitmap decodeBitmap(String absolutePath) {
		// Two-pass decode: the first pass with inJustDecodeBounds reads only the size. The second
		// decodes with a sample size taken from the ratio of the image's longer side to the
		// matching screen dimension.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(absolutePath, opt);

		int picWidth = opt.outWidth;
		int picHeight = opt.outHeight;

		Display display = DeviceUtil.getScreenPixels((Activity) context);
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// Landscape images are compared with the screen width, portrait and square ones with the
		// screen height. Integer division truncates: a 4000x3000 image on a 1080-wide screen gives
		// 4000/1080 = 3, which BitmapFactory rounds down to 2, decoding at 2000x1500. A ratio
		// under 2 leaves the size unchanged.
		opt.inSampleSize = 1;
		if (picWidth > picHeight) {
			if (picWidth > screenWidth)
				opt.inSampleSize = picWidth / screenWidth;
		} else {
			if (picHeight > screenHeight)
				opt.inSampleSize = picHeight / screenHeight;
		}

		opt.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel instead of four and drops transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		return BitmapFactory.decodeFile(absolutePath, opt);
	}

	/**
	 * 利用BitmapFactory.Options解析压缩图片,解决大尺寸图片载入OOM
	 * 
	 * @param bitmapBtye
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Bitmap decodeBitmap(byte[] bitmapBtye) {
		// Same sizing rules as the file version, applied to the downloaded bytes; this is the
		// variant the download path uses.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bitmapBtye, 0, bitmapBtye.length, opt);

		int picWidth = opt.outWidth;
		int picHeight = opt.outHeight;

		Display display = DeviceUtil.getScreenPixels((Activity) context);
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		opt.inSampleSize = 1;
		if (picWidth > picHeight) {
			if (picWidth > screenWidth)
				opt.inSampleSize = picWidth / screenWidth;
		} else {
			if (picHeight > screenHeight)
				opt.inSampleSize = picHeight / screenHeight;
		}

		opt.inJustDecodeBounds = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		return BitmapFactory.decodeByteArray(bitmapBtye, 0,
				bitmapBtye.length, opt);
	}

	/**
	 * Submits only once every selected image has finished uploading, as reported by
	 * isAllSuccess(); otherwise it asks the user to wait.
	 */
	@Click
	void want_submit() {
		if (isAllSuccess()) {
			submitDrump();
		} else {
			MyToast.show(context, "图片上传中，请稍候！", Toast.LENGTH_SHORT);
		}
	}

	private void submitDrump() {
		// Product mode hands back the comma-joined paths with result code 100. Shop mode posts
		// StoreMgr.Update, and its success closes the screen.
		if (isGoodsUpload) {
			Intent it = new Intent();
			it.putExtra("UPLOAD_IMAGE", getSubmitImgParams());
			setResult(100, it);
			// super.finish() closes directly; calling this class's finish() here would run
			// submitDrump again.
			super.finish();
		} else {
			// If there is no context, no js or no session, nothing is posted and the screen stays
			// open with no message.
			if (context != null && js != null && Properties.getSession() != null) {
				HTTPSubmitDataAyscTask hsdt = new HTTPSubmitDataAyscTask(
						(Activity) context, js, false, true) {
					@Override
					protected void onPostExecute(String result) {
						// The flag is cleared only after the base handling, so a finish()
						// triggered from inside it still sees isSubmitting and closes. After that,
						// a later finish() submits again.
						super.onPostExecute(result);
						isSubmitting = false;
					}
				};
				// Set before execute so that a finish() while the request runs closes the screen
				// instead of posting a second update.
				isSubmitting = true;
				hsdt.execute(onPreExcuteAction());
			}
		}
	}

	/**
	 * Every close path but a failed load of the server images submits first, so the screen cannot
	 * close while an upload is still running.
	 */
	@Override
	public void finish() {

		// The in-flight case is checked first; otherwise the success callback's finish() would
		// loop back into submitDrump.
		if (isSubmitting) {
			super.finish();
		} else if (isAllSuccess()) {
			// 提交数据
			submitDrump();
		} else {
			MyToast.show(context, "图片上传中，请稍候！", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Sends every shop field from shopObj as it arrived, with only Images taken from the current
	 * selection.
	 */
	private String onPreExcuteAction() {
		return Utils.getPostRequestParams(
				"StoreMgr.Update",
				"fdShopImage=" + shopObj.getFdShopImage(),
				"fdShopLogo=" + shopObj.getFdShopLogo(),
				"fdShopName=" + shopObj.getFdShopName(),
				"fdShopProduct=" + shopObj.getFdShopProduct(),
				"fdShopSummary=" + shopObj.getFdShopSummary(),
				"ShopKeeper=" + shopObj.getShopkeeper(),
				"Phone=" + shopObj.getPhone(),
				"fdShopTelephone=" + shopObj.getFdShopTelephone(),
				"userUUID=" + Properties.getUserUUID(),
				"Images=" + getSubmitImgParams());
	}

	/**
	 * Joins saveImgPathMap values in insertion order with commas and strips the final comma, so
	 * values "a" and "b" give "a,b". A null or empty map gives an empty string.
	 */
	private String getSubmitImgParams() {
		StringBuilder imgParams = new StringBuilder();

		if (saveImgPathMap != null) {
			for (Iterator<Map.Entry<String, String>> it = saveImgPathMap
					.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				imgParams.append(entry.getValue() + ",");
			}
		}

		if (imgParams.lastIndexOf(",") != -1) {
			imgParams = new StringBuilder(imgParams.subSequence(0,
					imgParams.lastIndexOf(",")));
		}
		return imgParams.toString();
	}

}
