/*
 * Base activity that lets a screen pick an image by camera or gallery, optionally crop it, and
 * upload it with progress shown on ProcessImageView widgets. There are two upload paths. In
 * single-slot uploads, setPhoto chooses slot 1 to 3, the bitmap waits in uploadBitmaps, and an
 * UploadAsyncTask posts it and hands the returned URL to fillInUploadImgsHandler. In batch
 * uploads, work is keyed by image path and tracked in batchTaskList, hasStarMapTask and
 * saveImgPathMap. Both paths compress to at most 256 KB, post one multipart file part and, on
 * failure, re-login through the shared static js object before retrying. setPhoto must run before
 * a pick result arrives, because the single-slot code indexes the arrays it stores with whichPic.
 */
package com.ralralix.origin.activity.correcting.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.ralralix.applib.controller.HXSDKHelper;
import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.activity.hxchat.ChatAllHistoryFragment;
import com.ralralix.chatuidemo.activity.hxchat.ContactlistFragment;
import com.ralralix.frame.httpUtils.HTTPHeaderUtils;
import com.ralralix.frame.utils.BitmapUtil;
import com.ralralix.origin.activity.base_activity.RalraLixBaseActivity;
import com.ralralix.origin.activity.correcting.C_My1Info;
import com.ralralix.origin.activity.correcting.C_SubmitBlackListNameActivity;
import com.ralralix.origin.activity.correcting3.C3_MimeShopFileManageActivity;
import com.ralralix.origin.activity.correcting3.C3_MimeShopFileMngUpImgsActivity;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.LoadingDialog;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.upload_progress_image.ProcessImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class C_BaseActivity extends RalraLixBaseActivity implements View.OnClickListener {
	
	/**
	 * Log prefix built from the runtime subclass's simple name, so each subclass logs under its
	 * own name.
	 */
	private final String Tag = this.getClass().getSimpleName()+"-图片上传- : ";
	
	
	protected static final String KEY_PHOTO_PATH = "photo_path";
	protected ContactlistFragment contactListFragment;
	protected ChatAllHistoryFragment chatHistoryFragment;
	protected Intent lastIntent;
	protected TextView unreadLabel;

	protected boolean isConflict = false;
	protected boolean isCurrentAccountRemoved = false;
	protected String picPath;

	/**
	 * Static, so it is shared by every instance: each onCreate replaces it, and both re-login
	 * methods recreate it when it is null.
	 */
	public static JavascriptInterfaceFunction js = null;

	/**
	 * One-based slot number, 1 to 3, set by setPhoto; every array access uses whichPic - 1, so 0
	 * or 4 would index out of range.
	 */
	protected int whichPic;// 第几张图片

	protected Uri photoUri;// 图片地址

	/**
	 * Request codes for the camera and the gallery; the crop screen uses the literal code 3, which
	 * onActivityResult checks before these.
	 */
	protected static final int SELECT_PIC_BY_TACK_PHOTO = 1;// 拍照返回
	protected static final int SELECT_PIC_BY_PICK_PHOTO = 2;// 相册返回
	protected SharedPreferences userSettings = null;
	protected DemoApplication application = null;
	protected boolean autoLogin = false;
	protected Thread unReadThread;
	protected boolean isRun;
	protected ProgressDialog uploadProgressDialog = null;
	/**
	 * Holds the literal two quote characters until init overwrites it with the "query" extra.
	 */
	protected String query = "''";
	protected String urlPath = null;
	protected boolean isLoad = true;
	protected ActivityManage activityManage = null;

	/**
	 * When true, batch uploads use the Transfer.Upload method instead of Demand.Upload; set
	 * through setTransfer.
	 */
	private boolean isTransfer = false;
	
	/**
	 * Every single-slot task started by uploadImageToJsCallback is kept here so finish can cancel
	 * them all.
	 */
	protected List<UploadAsyncTask> mTaskList;
	
	
	protected static final int TASK_COUNT = 9;
	protected static int ID = 0;
	/**
	 * The pools are static and shared by all instances; single-slot uploads run on
	 * FULL_TASK_EXECUTOR, a cached pool, so uploads for different slots proceed in parallel.
	 */
	protected static ExecutorService SINGLE_TASK_EXECUTOR = Executors.newSingleThreadExecutor();
	//只开启有限个工作线程的线程池
	protected static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(7);
	//没有上限的线程池
	protected static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	
	protected boolean progressShow;//加载是否还在显示中
	
	/**
	 * Index 0 to 2 matches slot 1 to 3. A slot is non-null from the pick until a successful upload
	 * clears it, so non-null means pending or failed; the re-login code reads this to decide
	 * whether to retry and whether to mark -99.
	 */
	protected Bitmap[] uploadBitmaps = {null , null , null};
	// Slots whose upload is being retried after a re-login.
	private final boolean[] reloginRetrying = {false, false, false};
	// Batch image paths whose upload is being retried after a re-login.
	private final Set<String> batchReloginRetrying = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Each element is a one-entry map from image path to its task; processingImgBatch adds at most
	 * one per path.
	 */
	public List<Map<String, ProcessingImgBatchAsyncTask>> batchTaskList;
	/**
	 * Path to progress as a string: "0" when started, 100 when done, -99 when failed, anything
	 * between while running.
	 */
	public LinkedHashMap<String, String> hasStarMapTask;
	/**
	 * Path to the URL returned by the server, filled only after a successful batch upload of a
	 * path still being tracked.
	 */
	public LinkedHashMap<String, String> saveImgPathMap;
	protected List<ProcessingImgBatchAsyncTask> mImgBatchTaskList;
	protected String IMG_URI1;// 第一张图片上传返回的url
	protected String IMG_URI2;// 第二张图片上传返回的url
	protected String IMG_URI3;// 第三张图片上传返回的url
	/**
	 * Receives what 100181, 100182 or 100183 with the returned URL in obj for slots 1, 2 and 3;
	 * when it is null the upload is treated as failed.
	 */
	protected Handler fillInUploadImgsHandler;  //专门用于上传图片的handler

	protected Button btn_cancel;
	protected Button btn_pick_photo;
	protected Button btn_take_photo;
	protected int currentTabIndex;
	/**
	 * Set by both onCreate and init.
	 */
	protected boolean isOncreateLoaded;
	
	/**
	 * Registers with ActivityManage, builds a new JavascriptInterfaceFunction around a fresh
	 * WebView and stores it in the static js, then records this activity in the application
	 * object.
	 */
	@Override
	@TargetApi(16)
	protected void onCreate(final Bundle loadData) {
		super.onCreate(loadData);
		
		// 添加activity 到activity管理类
		activityManage = ActivityManage.getInstance();
		activityManage.addActivity(C_BaseActivity.this);
		js = new JavascriptInterfaceFunction(getApplicationContext(), new WebView(C_BaseActivity.this), C_BaseActivity.this,null);
		application = (DemoApplication) this.getApplication();
		DemoApplication.getInstance().setMineActivity(C_BaseActivity.this);
		isOncreateLoaded = true;
	}

	
	@TargetApi(16)
	protected void init(boolean isShowPathHeadUri) {
		// 取得url path
		urlPath = getIntent().getExtras().getString("path");
		query = getIntent().getExtras().getString("query");
		if(isShowPathHeadUri == true){
			urlPath = "file:///android_asset/ralralix/" + urlPath + "?"
					+ query;
		} 

		application = (DemoApplication) this.getApplication();
		DemoApplication.getInstance().setMineActivity(C_BaseActivity.this);
		isOncreateLoaded = true;
	}


	/**
	 * Dismisses any loading dialog before finishing and always reports the event as handled.
	 */
	public boolean toGoBack(View arg0) {
		complete();
		finish();
		return true;
	}

	/**
	 * isLoad starts true, so the first resume always runs the body; later resumes run it only when
	 * the application's MINE_URL contains the login page and a stored o2OSetSession value exists.
	 */
	@Override
	@TargetApi(16)
	protected void onResume() {
		super.onResume();
		
		if(isLoad || (DemoApplication.MINE_URL.indexOf("file:///android_asset/ralralix/8_Login.html")!= -1 
				&& getSharedPreferences("LOGIN_INFO",
						MODE_PRIVATE).getString("o2OSetSession", null) != null)){
			isLoad = false;
		
			// The chat manager is told about the resume only while the account is neither in
			// conflict nor removed.
			if (!isConflict && !isCurrentAccountRemoved) {
				EMChatManager.getInstance().activityResumed();
			}
			// 清空通知栏显示
			HXSDKHelper.getInstance().getNotifier().reset();

			MobclickAgent.onResume(this);
		}
	}

	/**
	 * complete() runs for every key. Back finishes and consumes the event; any other key returns
	 * false without passing through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		complete();
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	};

	/**
	 * Empty page-change callbacks with no behaviour here.
	 */
	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	public void onPageSelected(int arg0) {

	}
	
	/**
	 * If unReadThread is null, the NullPointerException is caught and js.uploadThread is not
	 * stopped either; super.onDestroy runs in every case.
	 */
	@Override
	protected void onDestroy() {
		complete();
		try {
			isRun = false;
			unReadThread.stop();
			if(js.uploadThread != null){
				js.uploadThread.stop();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	
	
	// 拍照获取
	public void takePhoto() {
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues CV = new ContentValues();
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, CV);
			newIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(newIntent, SELECT_PIC_BY_TACK_PHOTO);
		} else{
			MyToast.show(getApplicationContext(), "内存卡不存在", Toast.LENGTH_SHORT);
		}
	}

	// 从相册获取
	public void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


	/**
	 * Branches on the runtime class: C_My1Info by exact name, or any class whose name contains the
	 * C3_MimeShopFileManageActivity name, goes through the crop flow; every other class handles
	 * only camera results, through doPhoto.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(C_My1Info.class.getName().equals(this.getClass().getName()) || 
				(this.getClass().getName().indexOf(C3_MimeShopFileManageActivity.class.getName())!= -1)){//上传头像
			if (resultCode == RESULT_OK) {
				// Code 3 is the crop result from startPhotoZoom; the cropped bitmap arrives in the
				// "data" extra because the crop intent asked for return-data.
				if (requestCode == 3) { 
					Bundle extras = data.getExtras();
					if(extras != null){
						Bitmap bitmap = extras.getParcelable("data");
						if (bitmap == null) {
							return;
						}
						uploadToServer(bitmap);
						
						try{
							// Message 852 goes to the application's mine handler after the upload
							// starts; failures there are only logged.
							DemoApplication.getInstance().getHandlerMine().sendEmptyMessage(852);
						}catch(Exception e){
							Log.e("刷新我的页面出错", "");
						}
					}

				} else {

					try {

						// Gallery picks are turned into a file URI before cropping; a null path
						// from Utils.getImageAbsolutePath throws inside File and lands in the
						// catch, which shows the pick-failed toast.
						if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
							photoUri = data.getData();
							String photoAbsolutURI = Utils.getImageAbsolutePath(this, photoUri); 
							Uri uri = Uri.fromFile(new File(photoAbsolutURI));
							startPhotoZoom(uri);
						} else {
							/* 取得相片地址来进行更新 */
							String[] pojo = { MediaStore.Images.Media.DATA };
							// Reads the file path column for the URI the camera wrote to. If no
							// row comes back, picPath keeps whatever an earlier call left in it.
							Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
							if (cursor != null) {
								int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
								if (cursor.moveToFirst()) {
									picPath = cursor.getString(columnIndex);
								}
							}
							// The test is case-insensitive and accepts only .png and .jpg, so
							// "IMG.JPG" passes while "photo.jpeg" is rejected with a toast.
							if (picPath != null
									&& (picPath.toLowerCase().endsWith(".png") || picPath.toLowerCase().endsWith(".png")
											|| picPath.toLowerCase().endsWith(".jpg") || picPath.toLowerCase().endsWith(
													".jpg"))) {
								startPhotoZoom(Uri.fromFile(new File(picPath)));
							} else {
								MyToast.show(getApplicationContext(), "选择图片文件不正确", Toast.LENGTH_SHORT);
							}
						}

					} catch (Exception e) {
						MyToast.show(getApplicationContext(), "温馨提示:拾取照片失败，请重新选择！", Toast.LENGTH_SHORT);
					}
				}
			}
		} else{

			if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
				doPhoto(requestCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both branches end in uploadToServer: a gallery pick is decoded from its absolute path, and a
	 * camera shot from the path read off photoUri; any exception shows the pick-failed toast.
	 */
	protected void doPhoto(int requestCode, Intent data) {
		try {
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				if (data == null) {
					MyToast.show(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_SHORT);
				} else {
					photoUri = data.getData();
					if (photoUri == null) {
						MyToast.show(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_SHORT);
						return;
					}
					LogUtils.i("上传回调结果onActivityResult URI：", photoUri.toString());

					try {
						String photoAbsolutURI = Utils.getImageAbsolutePath(this, photoUri); 

						BitmapFactory.Options options = new BitmapFactory.Options();
						// Two-pass decode: the first pass fills only the width and height into
						// options, Utils.calculateInSampleSize derives a sample size from them
						// against 480 by 800, and the second pass decodes the pixels at that size.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(photoAbsolutURI, options);
						options.inSampleSize = Utils.calculateInSampleSize(options, 480, 800);
						// Decode bitmap with inSampleSize set
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory.decodeFile(photoAbsolutURI, options);

						// A file BitmapFactory cannot decode yields null, and nothing is uploaded.
						if (bitmap != null) {
							uploadToServer(bitmap);
						}
					} catch (Exception ex) {
						LogUtils.e("[Android]", ex.getMessage());
						LogUtils.e("[Android]", "目录为：" + photoUri);
					}
				}
			} else {

				/* 取得相片地址来进行更新 */
				String[] pojo = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
					if (cursor.moveToFirst()) {
						picPath = cursor.getString(columnIndex);
					}

				}
				// Same extension test as in onActivityResult: only .png or .jpg, in any letter
				// case.
				if (picPath != null
						&& (picPath.toLowerCase().endsWith(".png") || picPath.toLowerCase().endsWith(".png")
								|| picPath.toLowerCase().endsWith(".jpg") || picPath.toLowerCase().endsWith(".jpg"))) {
					try {
						Bitmap bitmap = getAllBitmapFromImgPath(picPath);
						if (bitmap != null) {
							uploadToServer(bitmap);
						}
					} catch (Exception ex) {
						LogUtils.e("[Android]", ex.getMessage());
						LogUtils.e("[Android]", "目录为：" + photoUri);
					}

				} else {
					MyToast.show(getApplicationContext(), "选择图片文件不正确", Toast.LENGTH_SHORT);
				}

			}
		} catch (Exception e) {
			MyToast.show(getApplicationContext(), "温馨提示:拾取照片失败，请重新选择！", Toast.LENGTH_SHORT);
		}
	}
	
	
	/**
	 * Shows the new bitmap on the current slot's ProcessImageView at progress 1, hides that slot's
	 * hint and tip views, stretches the view to fill its LinearLayout parent and pads the parent
	 * by 3. It then stores the bitmap in the slot and starts the background upload. With whichPic
	 * outside 1 to 3, the array access throws, the catch swallows it and nothing is uploaded.
	 */
	private void uploadToServer(Bitmap bitmap) {
		try {

			if(imgProgress != null){
				if(imgsHints != null && imgsHints[whichPic - 1] != null){
					imgsHints[whichPic - 1].setVisibility(View.GONE);
				}
				if(tipImgs != null && tipImgs[whichPic - 1] != null){
					tipImgs[whichPic - 1].setVisibility(View.GONE);
				}

				// 在图片上显示正在上传..........
				if(imgProgress != null && imgProgress[whichPic - 1] != null){
					imgProgress[whichPic - 1].setImageBitmap(bitmap);
				}
				if(imgProgress != null && imgProgress[whichPic - 1] != null){
					imgProgress[whichPic - 1].setProgress(1);
				}
				if(imgProgress != null && imgProgress[whichPic - 1] != null && imgProgress[whichPic - 1].getLayoutParams() instanceof LinearLayout.LayoutParams){
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
					imgProgress[whichPic - 1].setLayoutParams(ll);
				}
				if(imgProgress != null && imgProgress[whichPic - 1] != null){
					((ViewGroup)imgProgress[whichPic - 1].getParent()).setPadding(3, 3, 3, 3);
				}
				if(imgProgress != null && imgProgress[whichPic - 1] != null){
					imgProgress[whichPic - 1].setVisibility(View.VISIBLE);
				}
				
			}


			// The UI step is skipped when imgProgress is null, but the bitmap is still stored and
			// the upload still started.
			uploadBitmaps[whichPic - 1] = bitmap;
			uploadImageToJsCallback();
		} catch (Exception e) {
		}
	}

	// 裁剪头像的绘图程序
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Same two-pass sampled decode as doPhoto, bounded by 480 by 800; returns null when the file
	 * cannot be decoded.
	 */
	public Bitmap getAllBitmapFromImgPath(String paths) {

		// Get the dimensions of the bitmap 
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(paths, options);

		// Calculate inSampleSize
		options.inSampleSize = Utils.calculateInSampleSize(options, 480, 800);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(paths, options);
	}


	/**
	 * Slot views handed in by setPhoto, indexed by whichPic - 1.
	 */
	TextView[] imgsHints;
	ProcessImageView[] imgProgress;
	ImageView[] tipImgs;

	//多图上传
	public void processingImgBatch(final String imagePath, String position, ProcessImageView processImageView) {
		if(imagePath != null && processImageView != null){
			boolean isContainTask = isContainTask(imagePath);
			if(isContainTask){//已经有异步任务处理那张图片（isContainTask()）
				// The stored string may be -99 for a path that failed, and that value is painted
				// as is.
				processImageView.setProgress(Integer.valueOf(hasStarMapTask.get(imagePath)));
			}else{
				Bitmap bitmap = getAllBitmapFromImgPath(imagePath);
				ProcessingImgBatchAsyncTask task = new ProcessingImgBatchAsyncTask(bitmap ,processImageView ,imagePath);
				if(batchTaskList == null){
					batchTaskList = new ArrayList<Map<String, ProcessingImgBatchAsyncTask>>();
				}
				if(hasStarMapTask == null){
					hasStarMapTask = new LinkedHashMap<String, String>();
				}
				hasStarMapTask.put(imagePath, String.valueOf(0));
				Map<String, ProcessingImgBatchAsyncTask> tastMap = new HashMap<String, ProcessingImgBatchAsyncTask>();
				tastMap.put(imagePath, task);
				batchTaskList.add(tastMap);
				task.execute();	
			}	
		}		
	}
	
	//判断是否已经在处理任务当中
	public boolean isContainTask(String imagePath) {
		if(batchTaskList != null){//有在处理的图片任务
			for (int i = 0; i < batchTaskList.size(); i++) {
				Map<String, ProcessingImgBatchAsyncTask> pathMap = batchTaskList.get(i);
				if(pathMap.containsKey(imagePath)){
					return true;	
				}
			}
		}
		return false;
	}
	
	//图片是否执行完毕
	public boolean isAllSuccess() {
		if(hasStarMapTask != null){
			Iterator<Map.Entry<String, String>> iterator = hasStarMapTask.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, String> entry = iterator.next();
				// Progress is stored as a string. 100 means done, -99 means failed, and anything
				// else means still running or never started. Entries at 100 or -99 are skipped, and
				// any other entry makes the result false. A null or empty map counts as finished.
				int progress = Integer.parseInt(entry.getValue());
				if(progress == 100 || progress == -99){
					continue;
				}
				return false;
			}
		}
		return true;	
	}
	
	//图片是否有删除操作
	public void checkImageSetOrDelete(String[] imgPaths) {
		if(batchTaskList != null && imgPaths != null && imgPaths.length != 0){
			for (int i = batchTaskList.size() - 1; i >= 0; i--) {
				Map<String, ProcessingImgBatchAsyncTask> pathMap = batchTaskList.get(i);
				Iterator<Map.Entry<String, ProcessingImgBatchAsyncTask>> iterator = pathMap.entrySet().iterator();
				// Each map holds exactly one entry, so only its first key is checked.
				if(iterator.hasNext()){
					Map.Entry<String, ProcessingImgBatchAsyncTask> entry = iterator.next();
					boolean isContain = isPathsContainThisPath(imgPaths ,entry.getKey().toString());
					if(!isContain){//不见原图里面找到这个处理任务的图片, 该干掉此任务 -- 可能删除了某个图片
						cancleTask(entry.getKey().toString());
					}
				}
			}
		}else{
			if(batchTaskList != null){
				batchTaskList.clear();	
			}
			if(hasStarMapTask != null){
				hasStarMapTask.clear();	
			}
			if(saveImgPathMap != null){
				saveImgPathMap.clear();	
			}
		}
	}

	//图片处理任务的图片是否在原图里面找的到
	public boolean isPathsContainThisPath(String[] paths, String imgPath) {
		// Compares with equals, so a null element in paths throws NullPointerException.
		for (int j = 0; j < paths.length; j++) {
			if(paths[j].equals(imgPath)){
				return true;
			}
		}
		return false;
	}
	
	//给定某张图片的路径取消对应的后台异步线程任务
	public void cancleTask(String imagePath) {
		if(batchTaskList != null){
			for (int i = 0; i < batchTaskList.size(); i++) {
				Map<String, ProcessingImgBatchAsyncTask> map = batchTaskList.get(i);
				if(map.containsKey(imagePath)){
					ProcessingImgBatchAsyncTask task = map.get(imagePath);
					if(task != null){
						map.get(imagePath).cancel(true);
					}
					// The progress and saved URL entries go too, so isAllSuccess no longer waits
					// on this path and the URL is not kept.
					hasStarMapTask.remove(imagePath);
					if(saveImgPathMap != null && saveImgPathMap.containsKey(imagePath)){
						saveImgPathMap.remove(imagePath);
					}
					batchTaskList.remove(i);
				}
			}
		}
	}
	
	
	 
	//异步先执行完成，页面设置imgProgress的Progress的 showProgress() task手动管理
	public void setProcessValue( String imgPath , ProcessImageView processView , int value){
		// Needs hasStarMapTask to exist; processingImgBatch creates it before any task can call
		// this. A path no longer tracked is not written back, and a path at 100 stays at 100.
		if(!hasStarMapTask.containsKey(imgPath) || "100".equals(hasStarMapTask.get(imgPath))){
			return;
		}
		processView.setProgress(value);
		hasStarMapTask.put(imgPath, String.valueOf(value));
	}
	
	
/**
 * Runs one batch upload off the main thread. It has no result handling of its own: everything,
 * including progress and saving the URL, happens inside uploadImgBatchToServer, and exceptions are
 * dropped.
 */
public class ProcessingImgBatchAsyncTask extends AsyncTask<Void, Void, String> {

		ProcessImageView processImageView;
		String imgPath;
		Bitmap bitmap;

		public ProcessingImgBatchAsyncTask( Bitmap bitmap , ProcessImageView processImageView , String imgPath) {
			this.processImageView = processImageView;
			this.imgPath = imgPath;
			this.bitmap = bitmap;
		}

		@Override
		public String doInBackground(Void... params) {
			try {
            if(bitmap != null){
            	uploadImgBatchToServer(bitmap, processImageView, imgPath); //上传图片服务器，有出错重新登录机制
            }
			} catch (Exception e) {
			}
			return null;
		}

}
	
	/**
	 * Runs on the task's background thread. The URL starts as Demand.Upload, becomes
	 * Transfer.Upload when isTransfer is set, and is overridden for
	 * C3_MimeShopFileMngUpImgsActivity by its upLoadMethodName, or by StoreMgr.UploadImage when
	 * that is null. Progress values are staged, not measured: 3 to 12 before encoding, 63 to 72,
	 * 71 to 80 and 81 to 90 around the request, and 91 to 99 on a 200 reply, so only the success
	 * branch in finally reaches 100.
	 */
	public void uploadImgBatchToServer(Bitmap bitmap, ProcessImageView processImageView, String imgPath) {
		
		
		String url = Utils.getGetRequestURI(
				"Demand.Upload",
				"userUUID" + "="
						+ Properties.getUserUUID());
		
		if(isTransfer){
			url = Utils.getGetRequestURI(
					"Transfer.Upload",
					"userUUID" + "="
							+ Properties.getUserUUID());
		}
		
		if(this instanceof C3_MimeShopFileMngUpImgsActivity){
			if(((C3_MimeShopFileMngUpImgsActivity)this).upLoadMethodName != null){
				url = Utils.getGetRequestURI(
						((C3_MimeShopFileMngUpImgsActivity)this).upLoadMethodName,
						"userUUID" + "="
								+ Properties.getUserUUID());
			}else{
			url = Utils.getGetRequestURI(
					"StoreMgr.UploadImage",
					"userUUID" + "="
							+ Properties.getUserUUID());
			}
		}
		
		LogUtils.i("TAG", "===ENTER");
		setProcessValue(imgPath, processImageView, new Random().nextInt(10) + 3);
		HttpClient httpclient = new DefaultHttpClient();
		String reslutStr = null;
		try {
			//压缩到<256k
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG at quality 100 is tried first. While the output exceeds 256 KB, it is
			// re-encoded at 100, 95, 90 and so on; for example, a shot that is still 300 KB at 95
			// is tried again at 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int i = 100;
			while (baos.toByteArray().length / 1024 > 256) {// 如果图片大于256k,则循环压缩
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
				i -= 5;
			}
			
			Log.e("开始上传时间:",System.currentTimeMillis()+"");

			HttpPost httppost = new HttpPost(url);
			HTTPHeaderUtils.setRequestHeader(httppost);

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// The file part is always named "file.png" with a generic binary content type,
			// whatever the encoding.
			builder.addBinaryBody("file", baos.toByteArray(), ContentType.DEFAULT_BINARY, "file.png");// 文件流
			HttpEntity entity = builder.build();

			// 设置参数到请求对象中
			httppost.setEntity(entity);

			setProcessValue(imgPath, processImageView, new Random().nextInt(10) + 63);
			// 发送请求并获得响应对象
			HttpResponse response = httpclient.execute(httppost);
			setProcessValue(imgPath, processImageView, new Random().nextInt(10) + 71);
			// 获得响应的状态码
			int statusCode = response.getStatusLine().getStatusCode();
			setProcessValue(imgPath, processImageView, new Random().nextInt(10) + 81);

			// 如果状态码为200，则说明请求数据成功，可以对请求到的数据进行相应的操作
			if (statusCode == 200) {
				LogUtils.i("上传文件", "服务器正常响应.....");

				// 获得响应对象
				HttpEntity resEntity = response.getEntity();
				// 将响应内容转换为字符串
				reslutStr = EntityUtils.toString(resEntity);
				LogUtils.i("上传文件", reslutStr);
				setProcessValue(imgPath, processImageView, new Random().nextInt(9) + 91);
			}

		} catch (Exception e) {
			uploadImgBatchRelogin(bitmap, processImageView, imgPath);
			setProcessValue(imgPath, processImageView, -99);
		} finally {
			try {
				Log.e("结束上传时间:",System.currentTimeMillis()+"");
				// 关闭连接 ,释放资源
				
				httpclient.getConnectionManager().shutdown();
				// On a non-200 reply reslutStr stays null, so the outcome is decided here; any
				// exception from parsing lands in the inner catch and marks the path -99.
				if(!isUploadSuccess(reslutStr)){
					uploadImgBatchRelogin(bitmap, processImageView, imgPath);
					setProcessValue(imgPath, processImageView, -99);
				}else{
					// 上传成功，回收bitmap
					bitmap.recycle();
					if(saveImgPathMap == null){
						saveImgPathMap = new LinkedHashMap<String, String>();
					}
					// A path removed by cancleTask or checkImageSetOrDelete while uploading does
					// not get its URL saved.
					if(hasStarMapTask.containsKey(imgPath)){
						saveImgPathMap.put(imgPath, getUploadSuccessImgUri(reslutStr));
					}
					// done only once the path is kept: a submit at 100 must find it
					setProcessValue(imgPath, processImageView, 100);
				}
			} catch (Exception ignore) {
				setProcessValue(imgPath, processImageView, -99);
				Log.e(Tag, "上传服务关闭出现异常 : " + ignore.getStackTrace());
				ignore.printStackTrace();
			}
		}
	}

	/**
	 * Expects {"error":{"err_code":...}}. The error object is read as text and parsed again, and
	 * org.json's getString turns a numeric code into text, so {"error":{"err_code":1}} gives "1"
	 * and returns true. Only "0" and "1" count as success, and missing fields throw JSONException.
	 */
	public boolean isUploadSuccess(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		String error = jsonObject.getString("error");
		JSONObject errorJson = new JSONObject(error);
		String code = errorJson.getString("err_code");
		
		return (code.equals("0") || code.equals("1"));
	}
	
	/**
	 * Reads obj.Url from the same reply shape; throws JSONException when either field is missing.
	 */
	public String getUploadSuccessImgUri(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		String obj = jsonObject.getString("obj");
		JSONObject objJson = new JSONObject(obj);
		String IMG_URI = objJson.getString("Url");
		
		return IMG_URI;
	}

	
	/**
	 * Calls js.reLogin with a prepared error object whose err_code is -1 and parses the reply's
	 * error.err_code. When it is "0" or "1" after trimming, the bitmap is present and the path is
	 * not already retrying, it uploads again on the same thread. Failures show a toast through
	 * runOnUiThread because this runs off the main thread.
	 */
	public void uploadImgBatchRelogin(final Bitmap uploadBitmap ,final ProcessImageView processImageView, final String imgPath){
		// 会话重新登录，成功后再次上传

		Log.e(Tag, "尝试进行会话重连开始");
		try {
			String phone = "10000000000";
			String addressUrl = "https://api.shop.example/api.ashx?method=User.IM&phone=" + phone;

			JSONObject errorJson = new JSONObject();
			JSONObject errCode = new JSONObject();
			errCode.put("err_code", -1);
			errorJson.put("error", errCode);
			String resultRelogin;
			if(js != null){
				resultRelogin = js.reLogin(null, addressUrl, "get", null, errorJson);
			}else{
				// js is static and may have been cleared elsewhere, so it is rebuilt around a
				// fresh WebView before use.
				js = new JavascriptInterfaceFunction(getApplicationContext(), new WebView(C_BaseActivity.this), C_BaseActivity.this,null);
				resultRelogin = js.reLogin(null, addressUrl, "get", null, errorJson);
			}
			Log.e(Tag, "会话重新登录完成，返回结果 : " + resultRelogin);

			if(resultRelogin != null){
				try{
					JSONObject jRpcResult = new JSONObject(resultRelogin);
					String error = jRpcResult.getString("error");  //先取出error字段串
					JSONObject errorObject = new JSONObject(error);//根据错误字段Str建Json对象
					String loginCodeLater = errorObject.getString("err_code");//错误Json对象中含错误码 --success = 0
					Log.e(Tag, "会话重新登录完成，返回code : " + loginCodeLater);
					Log.e(Tag, "会话重新登录完成，尝试二次进行上传 ");

					boolean reupload = false;
					if(uploadBitmap != null && 
							(loginCodeLater.trim().equals("0") || loginCodeLater.trim().equals("1"))){//01表示登入成功
						reupload = true;
					}
					// Set.add returns false when the path is already in the set, which allows only
					// one nested retry per path at a time; finally removes the path even if the
					// retry throws.
					if(reupload && batchReloginRetrying.add(imgPath)){
						try {
							uploadImgBatchToServer(uploadBitmap, processImageView, imgPath);
						} finally {
							batchReloginRetrying.remove(imgPath);
						}
					}

				}catch(Exception e){
					Log.e(Tag, "会话重新登录完成，但是还是失败了,出现异常 : " + e.getStackTrace());
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							MyToast.show(getApplicationContext()
									, "服务器繁忙，请稍后再试!"
									, Toast.LENGTH_SHORT);
						}
					});
				}
			}

		} catch (Exception e) {
			Log.e(Tag, "会话重新登录出现异常,自动登录失败 : " + e.getStackTrace());
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					MyToast.show(getApplicationContext()
							, "服务器繁忙，请稍后再试!"
							, Toast.LENGTH_SHORT);
				}
			});
		}
		//处理图片不显示loading
		setProcessValue(imgPath, processImageView, -99);
	}

	/**
	 * The current slot number is copied into the task now, so a later setPhoto that changes
	 * whichPic does not redirect this upload.
	 */
	public void uploadImageToJsCallback() {
		UploadAsyncTask task = new UploadAsyncTask(whichPic + 0);
		if(mTaskList == null){
			mTaskList = new ArrayList<C_BaseActivity.UploadAsyncTask>();
		}
		mTaskList.add(task);
		task.executeOnExecutor(FULL_TASK_EXECUTOR);
			
	}

	/**
	 * index is the one-based slot number; exceptions from the upload are dropped.
	 */
	protected class UploadAsyncTask extends AsyncTask<Void, Void, String> {
	
		int index;
	
		public UploadAsyncTask(int index) {
			Log.e(Tag,"当前第"+ index + "张进入UploadAsyncTask( int index)构造方法中");
			this.index = index;
		}
	
		@Override
		protected String doInBackground(Void... params) {
			Log.e(Tag,"当前第"+ index + "张进入doInBackground任务中");
			try {
				uploadBitmapToServer(index);
			} catch (Exception e1) {
			}
			return null;
		}
		
	}
	
	/**
	 * Converts the slot to a zero-based index and returns at once when the slot holds no bitmap,
	 * which also ends a retry for a slot already uploaded. The method name is chosen by runtime
	 * class: an exact match for C_SubmitBlackListNameActivity or C_My1Info, a name containing
	 * C3_MimeShopFileManageActivity, and Demand.Upload otherwise. userUUID defaults to an empty
	 * value when it has not been stored.
	 */
	private void uploadBitmapToServer(int index) {
		index = index - 1;
		if(uploadBitmaps == null || 
				(uploadBitmaps != null && uploadBitmaps[index]== null)){
			return;
		}
		
		String USER_UUID = getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("userUUID", "");
		
		String url ;
		if(this.getClass().getName().equals(C_SubmitBlackListNameActivity.class.getName())){
			url = "https://api.shop.example/api.ashx?method=Blacklist.Upload&userUUID=" + USER_UUID;
		}else if(this.getClass().getName().equals(C_My1Info.class.getName())){//判断是否是     点击我的头像--修改       页面   
			url = "https://api.shop.example/api.ashx?method=User.Upload&userUUID=" + USER_UUID;
		}else if(this.getClass().getName().indexOf(C3_MimeShopFileManageActivity.class.getName())!= -1){
			url = "https://api.shop.example/api.ashx?method=StoreMgr.UploadLogo&userUUID=" + USER_UUID;
		}else {
			url = "https://api.shop.example/api.ashx?method=Demand.Upload&userUUID=" + USER_UUID;
		}
		
		LogUtils.i("TAG", "===ENTER");
		// imgProgress must still hold the slot views from setPhoto; progress values are staged the
		// same way as in the batch upload.
		imgProgress[index].setProgress(new Random().nextInt(10) + 3);
		int whichChoice = index + 1;
		HttpClient httpclient = new DefaultHttpClient();
		String reslutStr = null;
		try {
			// 创建HTTP请求
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			//压缩到<256k
			int i = 100;
			
			Log.e(Tag,(index+1)+"_张压缩前的照片质量:"+BitmapUtil.getBitmapsize(uploadBitmaps[index]) + ","+"baos:"+baos.toByteArray().length);
			Log.e(Tag,(index+1)+"_张图片引用地址:"+uploadBitmaps[index]);
			// The first attempt is PNG, whose encoder ignores the quality value. Only when that
			// exceeds 256 KB does the loop switch to JPEG, starting at quality 100 and dropping 5
			// each pass.
			uploadBitmaps[index].compress(Bitmap.CompressFormat.PNG, i, baos);
			while (baos.toByteArray().length / 1024 > 256) {// 如果图片大于256k,则循环压缩
				baos.reset();
				uploadBitmaps[index].compress(Bitmap.CompressFormat.JPEG, i, baos);
				i -= 5;
			}
			Log.e(Tag,(index+1)+"_张压缩hou后的照片质量:"+ baos.toByteArray().length );
            
			HttpPost httppost = new HttpPost(url);
			HTTPHeaderUtils.setRequestHeader(httppost);

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.addBinaryBody("file", baos.toByteArray(), ContentType.DEFAULT_BINARY, "file.png");// 文件流
			HttpEntity entity = builder.build();

			// 设置参数到请求对象中
			httppost.setEntity(entity);

			imgProgress[index].setProgress(new Random().nextInt(10) + 63);
			// 发送请求并获得响应对象
			HttpResponse response = httpclient.execute(httppost);
			imgProgress[index].setProgress(new Random().nextInt(10) + 71);
			// 获得响应的状态码
			int statusCode = response.getStatusLine().getStatusCode();
			imgProgress[index].setProgress(new Random().nextInt(10) + 81);

			// 如果状态码为200，则说明请求数据成功，可以对请求到的数据进行相应的操作
			if (statusCode == 200) {
				LogUtils.i("上传文件", "服务器正常响应.....");

				// 获得响应对象
				HttpEntity resEntity = response.getEntity();
				// 将响应内容转换为字符串
				reslutStr = EntityUtils.toString(resEntity);
				Log.e(Tag, "上传图片成功 ： "+"第"+(index+1)+"张");
				LogUtils.i("上传文件", reslutStr);
				imgProgress[index].setProgress(new Random().nextInt(9) + 91);
			} else {
				imgProgress[index].setProgress(-99);
			}
        	
		} catch (Exception e) {
			// The re-login may retry and clear the slot on success; the slot is then null, so -99
			// is not written over the 100 the retry set.
			uploadRelogin(index ,uploadBitmaps[index] ,e);
			if(uploadBitmaps[index] != null){
				imgProgress[index].setProgress(-99);
			}
		} finally {
			try {
				// 关闭连接 ,释放资源
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
				imgProgress[index].setProgress(-99);
				Log.e(Tag, "上传服务关闭出现异常 : " + ignore.getStackTrace());
				ignore.printStackTrace();
			}
		}
		
		Log.e(Tag, "上传成功，返回的result字符串:" + reslutStr);
		uploadResultDealWith(index, whichChoice, reslutStr);
	}

	/**
	 * Does nothing for a null result. An error code other than "0" or "1", or an unreadable error
	 * field, triggers a re-login. The URL step below still runs afterwards, and a missing obj or
	 * Url lands in the last catch, which starts another re-login.
	 */
	private void uploadResultDealWith(int index, int whichChoice,
			String reslutStr) {
			if (reslutStr != null) {
				try {

					String error = new JSONObject(reslutStr).getString("error");  //先取出error字段串

					JSONObject errorObject = new JSONObject(error);//根据错误字段Str建Json对象
					String code = errorObject.getString("err_code");//错误Json对象中含错误码 --success = 0

					boolean reupload = false;

					if(code.equals("1") || code.equals("0")){
						reupload = true;
					}
					if(!reupload){
						uploadRelogin(index ,uploadBitmaps[index] , new Exception("上传异常"));
					}


				} catch (JSONException e1) {
					uploadRelogin(index ,uploadBitmaps[index] , new Exception("上传异常"));
					e1.printStackTrace();
					
				}
				//  Json字符串解析Json对象
				try {
					JSONObject obj = new JSONObject(reslutStr);
					JSONObject objData = new JSONObject(obj.getString("obj"));
					// whichChoice is the one-based slot. Each case stores the URL in its IMG_URI
					// field and posts it to the handler with 100181 for slot 1, 100182 for slot 2
					// and 100183 for slot 3.
					switch (whichChoice) {
					case 1:
						IMG_URI1 = objData.getString("Url");
				
						Log.e(Tag, "第一张图片地址" + IMG_URI1);
						if(fillInUploadImgsHandler != null){
							Message msg = new Message();
							msg.what = 100181;
							msg.obj = IMG_URI1;
							fillInUploadImgsHandler.sendMessage(msg);
						}else{
							runOnUiThread(new Runnable() {
								public void run() {
									MyToast.show(getApplicationContext()
											, "图片上传失败，请稍后再试!"
											, Toast.LENGTH_SHORT);
								}
							});
							imgProgress[index].setProgress(-99);
							return;
						}
								


						break;

					case 2:
						IMG_URI2 = objData.getString("Url");
	
						Log.e(Tag, "第2张图片地址" + IMG_URI2);
						if(fillInUploadImgsHandler != null){
							Message msg = new Message();
							msg.what = 100182;
							msg.obj = IMG_URI2;
							fillInUploadImgsHandler.sendMessage(msg);
						}else{
							runOnUiThread(new Runnable() {
								public void run() {
									MyToast.show(getApplicationContext()
											, "图片上传失败，请稍后再试!"
											, Toast.LENGTH_SHORT);
								}
							});
							imgProgress[index].setProgress(-99);
							return;
						}
						

						break;

					case 3:
						IMG_URI3 = objData.getString("Url");

						Log.e(Tag, "第3张图片地址" + IMG_URI3);
						if(fillInUploadImgsHandler != null){
							Message msg = new Message();
							msg.what = 100183;
							msg.obj = IMG_URI3;
							fillInUploadImgsHandler.sendMessage(msg);
						}else{
							runOnUiThread(new Runnable() {
								public void run() {
									MyToast.show(getApplicationContext()
											, "图片上传失败，请稍后再试!"
											, Toast.LENGTH_SHORT);
								}
							});
							imgProgress[index].setProgress(-99);
							return;
						}
						

						break;
			
					default:
						break;
					}

					// Reached only after the URL was posted. Clearing the slot marks it done, and
					// the re-login paths test for exactly that.
					imgProgress[index].setProgress(100);
					uploadBitmaps[index] = null; //上传成功要置为null

				} catch (Exception e) {
					uploadRelogin(index ,uploadBitmaps[index] , e);
				}
			}
	}

	/**
	 * Same re-login flow as uploadImgBatchRelogin, guarded per slot by reloginRetrying instead of
	 * per path; index is zero-based here.
	 */
	private void uploadRelogin(int index ,Bitmap uploadBitmap, Exception e1) {
		Log.e(Tag, "上传失败捕捉到异常"+ e1.getMessage() + "/n" + e1.getStackTrace());
		e1.printStackTrace();
		
		// 会话重新登录，成功后再次上传

		Log.e(Tag, "尝试进行会话重连开始");
		try {
			String phone = "10000000000";
			String addressUrl = "https://api.shop.example/api.ashx?method=User.IM&phone=" + phone;

			JSONObject errorJson = new JSONObject();
			JSONObject errCode = new JSONObject();
			errCode.put("err_code", -1);
			errorJson.put("error", errCode);
			String resultRelogin;
			if(js != null){
				resultRelogin = js.reLogin(null, addressUrl, "get", null, errorJson);
			}else{
				js = new JavascriptInterfaceFunction(getApplicationContext(), new WebView(C_BaseActivity.this), C_BaseActivity.this,null);
				resultRelogin = js.reLogin(null, addressUrl, "get", null, errorJson);
			}
			Log.e(Tag, "会话重新登录完成，返回结果 : " + resultRelogin);

			if(resultRelogin != null){
				try{
					JSONObject jRpcResult = new JSONObject(resultRelogin);
					String error = jRpcResult.getString("error");  //先取出error字段串
					JSONObject errorObject = new JSONObject(error);//根据错误字段Str建Json对象
					String loginCodeLater = errorObject.getString("err_code");//错误Json对象中含错误码 --success = 0
					Log.e(Tag, "会话重新登录完成，返回code : " + loginCodeLater);
					Log.e(Tag, "会话重新登录完成，尝试二次进行上传 ");

					boolean reupload = false;
					if(uploadBitmap != null && 
							(loginCodeLater.trim().equals("0") || loginCodeLater.trim().equals("1"))){//01表示登入成功
						reupload = true;
					}
					if(reupload && !reloginRetrying[index]){
						// uploadBitmapToServer takes a 1-based slot, hence index + 1. The retry is
						// skipped when the slot's bitmap is already null, which happens after a
						// successful upload, or while this slot is already retrying.
						reloginRetrying[index] = true;
						try {
							uploadBitmapToServer(index + 1);
						} finally {
							reloginRetrying[index] = false;
						}
					}

				}catch(Exception e){
					Log.e(Tag, "会话重新登录完成，但是还是失败了,出现异常 : " + e.getStackTrace());
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							MyToast.show(getApplicationContext()
									, "服务器繁忙，请稍后再试!"
									, Toast.LENGTH_SHORT);
						}
					});
				}
			}

		} catch (Exception e) {
			Log.e(Tag, "会话重新登录出现异常,自动登录失败 : " + e.getStackTrace());
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					MyToast.show(getApplicationContext()
							, "服务器繁忙，请稍后再试!"
							, Toast.LENGTH_SHORT);
				}
			});
		}
		//处理图片不显示loading
		if(uploadBitmaps[index] != null){
			imgProgress[index].setProgress(-99);
		}
	}

	/**
	 * Refuses while the current slot's progress is above 0 and below 100, that is, while an upload
	 * is running. For example, 72 gives a toast, while 0, -99 or 100 allow a new pick. The check
	 * reads the arrays from the previous call, before they are replaced with the new ones.
	 */
	public void setPhoto(int whichPic, ProcessImageView[] imgs, TextView[] imgsHints, final ImageView[] tipImgs) {

		if(imgProgress != null && imgProgress[whichPic - 1] != null && imgProgress[whichPic - 1].getProgress()>0 && imgProgress[whichPic - 1].getProgress() < 100){
			MyToast.show(this, "图片还未上传完成，请耐心等候！", Toast.LENGTH_SHORT);
		}else{
			this.imgsHints = imgsHints;
			this.imgProgress = imgs;
			this.whichPic = whichPic;
			this.tipImgs = tipImgs;
			String[] datas = { "拍照获取照片", "从相册中选择照片" };
			AlertDialog.Builder dataDialogBuidler = new AlertDialog.Builder(this).setTitle("选择图片");
			dataDialogBuidler.setItems(datas, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int pos) {

					// Item 0 is the camera and item 1 the gallery, matching the order of datas.
					if (pos == 0) {
						takePhoto();
					} else {
						pickPhoto();
					}
					dialog.dismiss();
				}
			});
			dataDialogBuidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});

			final AlertDialog dialog = dataDialogBuidler.create();
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	/**
	 * Cancels every single-slot task; batch tasks are not cancelled here. A null js or a failed
	 * removal is only logged, and super.finish still runs.
	 */
	public void finish() {
		//处理图片结束所有任务
		if(mTaskList != null){
			for (int i = 0; i < mTaskList.size(); i++) {
				mTaskList.get(i).cancel(true);
			}
		}
		complete();
		try {
			activityManage.removeActivity(C_BaseActivity.this);
			// Removes every child of the decor view before the activity goes away.
			ViewGroup view = (ViewGroup)C_BaseActivity.this.getWindow().getDecorView();
			view.removeAllViews();
			if(js.uploadThread != null){
				js.uploadThread.stop();
			}
		} catch (Exception e) {
			LogUtils.e("关闭" + this.getClass().getName(), "出现异常");
		}
		super.finish();
	}
	
	/**
	 * Any exception from the superclass's detach handling is logged and swallowed.
	 */
	@Override
	public void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (Exception e) {
			Log.e("Dev test", "IllegalArgumentException:Receiver not registered");
		}
	}
	
	@Override
	public void onClick(View v) {
		
		
	}

	/**
	 * Public holder for a no-data view; getTipWhenNoData does not assign it.
	 */
	public View no_data_tip;
	
	/**
	 * 无数据时的TIP页面
	 * @return
	 */
	public View getTipWhenNoData(){
		// Inflates a new view on each call; with a null root, the layout's root parameters are not
		// applied until a parent adds it.
		return LayoutInflater.from(this).inflate(R.layout.correcting_no_data_tip, null);
	}
	

	public LoadingDialog progressDialog = null;
	/**
	 * 显示loading动画
	 */
	@Override
	public void loading(){

		// One dialog is created lazily and reused until complete() discards it.
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
			progressDialog.setMessage("");
		}
		progressDialog.show();

	}

	/**
	 * 停止loading
	 */
	@Override
	public void complete(){
		// Does nothing when no dialog is showing; nulling the field makes the next loading()
		// create a fresh dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	
	}

	/**
	 * Affects only the URL chosen in uploadImgBatchToServer, and is overridden there for
	 * C3_MimeShopFileMngUpImgsActivity.
	 */
	public void setTransfer(boolean isTransfer) {
		this.isTransfer = isTransfer;
	}

}
