/*
 * Runs an image-upload screen: a grid of up to six photo slots plus an add button, a bottom popup
 * to take a photo or open an album, and a selector of up to three demand types. The shared static
 * list Bimp.tempSelectBitmap holds the chosen images, and initData rebuilds both rows from it
 * after a capture, a deletion or a restart, starting processingImgBatch for each path. Setup order
 * matters: initAllView must fill the view fields before initUploadImgs and initData run, and init
 * must build the popup before the add button is tapped. finish empties the shared list and deletes
 * the files under FileUtils.SDPATH.
 */
package com.ralralix.origin.activity.correcting3.upload_img.base;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.FileUtil;
import com.ralralix.frame.utils.TranslatingUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.correcting3.upload_img.activity.AlbumActivity_;
import com.ralralix.origin.activity.correcting3.upload_img.activity.GalleryActivity;
import com.ralralix.origin.activity.correcting3.upload_img.util.Bimp;
import com.ralralix.origin.activity.correcting3.upload_img.util.FileUtils;
import com.ralralix.origin.activity.correcting3.upload_img.util.ImageItem;
import com.ralralix.origin.activity.correcting3.upload_img.util.PublicWay;
import com.ralralix.origin.activity.correcting3.upload_img.util.Res;
import com.ralralix.origin.utils.LogUtils;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.upload_progress_image.ProcessImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen base that keeps the slot views, the popup and the chosen demand type as fields shared by
 * the listeners below.
 */
public class UpLoadActivity extends C_BaseActivity {

	public static final String UPLOAD_DEMAND_TYPE = "UPLOAD_DEMAND_TYPE";
	public static final String UPLOAD_DEMAND_NUM = "UPLOAD_DEMAND_NUM";
	public static final String UPLOAD_DEMAND_UNIT = "UPLOAD_DEMAND_UNIT";
	public static final String UPLOAD_DEMAND = "UPLOAD_DEMAND";
	public static final String UPLOAD_Transfer = "UPLOAD_Transfer";
	public static final String UPLOAD_DEMAND_DESC = "UPLOAD_DEMAND_DESC";
	/**
	 * Reads the saved demand type from the "UPLOAD_DEMAND" preferences file when isTransfer is
	 * false, otherwise from "UPLOAD_Transfer", with 0 when nothing is stored.
	 */
	public static int getUploadDemandType(boolean isTransfer) {
		return isTransfer == false ? DemoApplication.getInstance().getSharedPreferences(UPLOAD_DEMAND, 0).getInt(UPLOAD_DEMAND_TYPE, 0) : DemoApplication.getInstance().getSharedPreferences(UPLOAD_Transfer, 0).getInt(UPLOAD_DEMAND_TYPE, 0);
	}
	/**
	 * Uses the same choice of preferences file as the type getter and returns an empty string when
	 * no number is saved.
	 */
	public static String getUploadDemandNum(boolean isTransfer) {
		return isTransfer == false ? DemoApplication.getInstance().getSharedPreferences(UPLOAD_DEMAND, 0).getString(UPLOAD_DEMAND_NUM, "") : DemoApplication.getInstance().getSharedPreferences(UPLOAD_Transfer, 0).getString(UPLOAD_DEMAND_NUM, "");
	}
	/**
	 * Returns the saved unit, falling back to the placeholder prompt text when none is stored.
	 */
	public static String getUploadDemandUNIT(boolean isTransfer) {
		return isTransfer == false ? DemoApplication.getInstance().getSharedPreferences(UPLOAD_DEMAND, 0).getString(UPLOAD_DEMAND_UNIT, "请选择单位") : DemoApplication.getInstance().getSharedPreferences(UPLOAD_Transfer, 0).getString(UPLOAD_DEMAND_UNIT, "请选择单位");
	}
	/**
	 * Returns the saved description, or an empty string, from the file picked by isTransfer.
	 */
	public static String getUploadDemandDESC(boolean isTransfer) {
		return  isTransfer == false ? DemoApplication.getInstance().getSharedPreferences(UPLOAD_DEMAND, 0).getString(UPLOAD_DEMAND_DESC, "") : DemoApplication.getInstance().getSharedPreferences(UPLOAD_Transfer, 0).getString(UPLOAD_DEMAND_DESC, "");
	}

	/**
	 * Static, so the decoded bitmap is shared by every instance; initAllInject replaces it on each
	 * call.
	 */
	public static Bitmap bimap;
	/**
	 * Request code for the camera intent, matched in onActivityResult; the gallery viewer uses
	 * 1045 instead.
	 */
	public static final int TAKE_PICTURE = 1;
	public Context context;
	public LinearLayout leatherPr;
	public LinearLayout metalPr;
	public ImageView leatherIV;
	public TextView leatherTV;
	public TextView metalTV;
	public ImageView metalIV;
	public LinearLayout ll_popup;
	public PopupWindow pop = null;
	/**
	 * Mirrors the value given to setTransfer; the static getters take the flag as an argument and
	 * do not read this field.
	 */
	private boolean isTransfer = false;
	public View parentView;

	/**
	 * Sets up Res, the shared bitmap and the activity registry, then computes flPos so slots
	 * created later get their square size.
	 */
	public void initAllInject() {
		Res.init(this);
		bimap = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.icon_addpic_unfocused);
		PublicWay.activityList.add(this);

		init3PositionLinLyot();
	}
	
	/**
	 * @param context 传入this 进来
	 * @param inflate 此类的所有inflate 按顺序依次传输进来<br>
	 *   imgViewGroup1,   0 <br>
	 *   imgViewGroup2,   1 <br>
	 *   leatherPr,       2<br>
	 *   metalPr,         3<br>
	 *   leatherIV,       4<br>
	 *   leatherTV,       5<br>
	 *   metalIV,         6<br>
	 *   metalTV,         7<br>
	 *   parentView       8<br>
	 *   aserccoriPr, aserccoriIV, aserccoriTV   9-11（可选）<br>
	 */
	public void initAllView(Context context,View ... inflate) {	
		// Views are taken by position, so the caller must pass them in the documented order; a
		// wrong type fails the cast and fewer than nine views fails the array index.
		this.context = context;
		imgViewGroup1 = (LinearLayout) inflate[0];
		imgViewGroup2 = (LinearLayout) inflate[1];
		leatherPr = (LinearLayout) inflate[2];
		metalPr = (LinearLayout) inflate[3];
		leatherIV = (ImageView)  inflate[4];	
		leatherTV = (TextView)   inflate[5];
		metalIV = (ImageView) inflate[6];
		metalTV = (TextView)  inflate[7];
		
		parentView = inflate[8];

		//水泥MIN
		if (inflate.length > 9) {
			aserccoriPr = (LinearLayout)inflate[9];
			aserccoriIV = (ImageView)   inflate[10];
			aserccoriTV = (TextView)    inflate[11];
		}
	}

	// 定义三个的宽高
	public FrameLayout.LayoutParams flPos;
	/**
	 * Fits three square slots with four 11dp gaps into the screen width; for example a 1080px
	 * screen at 3x density gives p11 = 33, (1080 - 132) / 3 = 316px squares and 16px margins on
	 * each side.
	 */
	public void init3PositionLinLyot() {
		int op = DeviceUtil.getScreenPixels(this).getWidth();// 获取屏幕宽度
		int p11 = TranslatingUtil.Dp2Px(this, 11.0F);


		int op_p11_p11_p11 = op - p11 * 4;
		int perWidth = op_p11_p11_p11 / 3;

		flPos = new FrameLayout.LayoutParams(perWidth, perWidth);
		flPos.setMargins(p11/2, p11/2, p11/2, p11/2);
	}
	
	//服务器端图片和本地图片的对应关系
	public void addServerImgsToShow(LinkedHashMap<String, String> saveImgPathMap,
			String[] serverImgs){

		// Pairs local paths with server paths by index, only when both arrays have the same
		// length; otherwise nothing is recorded, and exceptions are printed, not thrown.
		try {
			if(Bimp.tempSelectBitmap != null && serverImgs != null 
					&& Bimp.tempSelectBitmap.size() == serverImgs.length){
				String[] paths = new String[Bimp.tempSelectBitmap.size()];
				for(int i = 0;i<Bimp.tempSelectBitmap.size();i++){
					paths[i] = Bimp.tempSelectBitmap.get(i).getImagePath();
					saveImgPathMap.put(paths[i], serverImgs[i]);
					// Both collections are created on first use so that this can run before any
					// processing has started.
					if(hasStarMapTask == null)
						hasStarMapTask = new LinkedHashMap<>();
					// Each local path is stored with the value "100" and given a task map whose
					// value is null.
					hasStarMapTask.put(paths[i], "100");
					if(batchTaskList == null)
						batchTaskList = new ArrayList<>();
					Map<String, ProcessingImgBatchAsyncTask> tastMap = new HashMap<String, ProcessingImgBatchAsyncTask>();
					tastMap.put(paths[i], null);
					batchTaskList.add(tastMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the grid from Bimp.tempSelectBitmap; it reuses the seven slot views made by
	 * initUploadImgs, so that must run first.
	 */
	public void initData() throws Exception {
		ArrayList<ImageItem> menu_list = new ArrayList<ImageItem>();
		String[] paths = new String[Bimp.tempSelectBitmap.size()];
		// Both rows are emptied so that the slot views can be added again in the current order.
		imgViewGroup1.removeAllViews();
		imgViewGroup2.removeAllViews();
		//初始化几个写好的img
		for(int i=0;i<6;i++){
			imgItems.get(i).setImageBitmap(null);
			imgItems.get(i).setProgress(0);
			imgItems.get(i).setOnClickListener(null);
			delBts.get(i).setOnClickListener(null);
		}

		for(int i=0;i<Bimp.tempSelectBitmap.size();i++){
			paths[i] = Bimp.tempSelectBitmap.get(i).getImagePath();
		}
		// The current list of paths goes to checkImageSetOrDelete before any new processing
		// starts.
		checkImageSetOrDelete(paths);
		// Listeners are created here with the index and path at this moment; since every change
		// reruns initData, they are rebuilt each time.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			menu_list.add(Bimp.tempSelectBitmap.get(i));	        	
			imgItems.get(i).setImageBitmap(menu_list.get(i).getBitmap());//设置到位置
			//放大展示
			imgItems.get(i).setOnClickListener(new ScanImgClickListener(i));
			delBts.get(i).setOnClickListener(new DelImgClickListener(menu_list.get(i).getImagePath()));
			//开始处理
			processingImgBatch(menu_list.get(i).getImagePath(), String.valueOf(i),imgItems.get(i));
			// Images 0 to 2 go in the first row and 3 to 5 in the second; the add button is then
			// appended to whichever row has fewer than three children, so with six images it is
			// not shown.
			if(i < 3)
				imgViewGroup1.addView(imgItemsViewGroups.get(i));
			else if (i>2){
				imgViewGroup2.addView(imgItemsViewGroups.get(i));
			}
		}


		//是否添加第7个图片
		if(imgViewGroup1.getChildCount() < 3)
			imgViewGroup1.addView(
					imgItemsViewGroups.get(6));
		else if(imgViewGroup2.getChildCount() < 3)
			imgViewGroup2.addView(
					imgItemsViewGroups.get(6));

	}

	/**
	 * Both onRestart and the 1045 result call this, so the flag set by ScanImgClickListener makes
	 * the first call skip the rebuild and the next one run it.
	 */
	public void restart() {
		if(isScanImgs){
			isScanImgs = false;
		}else {			
			try {
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	// 水泥,皮革,金属
	public LinearLayout aserccoriPr;
	public ImageView aserccoriIV;
	public TextView aserccoriTV;
	/**
	 * Marks option 1 as the chosen demand type and updates the highlight.
	 */
	public void leatherPr() {
		DEMAND_FLAG = 1;
		whichGetFocus(
				DEMAND_FLAG
				);
	}

	/**
	 * Marks option 2 as the chosen demand type and updates the highlight.
	 */
	public void metalPr() {
		DEMAND_FLAG = 2;
		whichGetFocus(
				DEMAND_FLAG
				);
	}
	
	/**
	 * Marks option 3; it is only highlighted when the optional views were passed to initAllView.
	 */
	public void aserccoriPr(){
		DEMAND_FLAG = 3;
		whichGetFocus(
		DEMAND_FLAG
		);
		
	}

	/**
	 * Clears every option, then highlights the one matching flag; a flag outside 1 to 3, such as
	 * the initial 0, leaves all of them cleared.
	 */
	public void whichGetFocus(int flag) {
		getUnFoucus( metalTV,  metalIV, metalPr); 
		getUnFoucus( leatherTV,  leatherIV,  leatherPr); 
		if(aserccoriIV != null) {
			getUnFoucus( aserccoriTV,  aserccoriIV,  aserccoriPr);
		}
		switch (flag) {
		case 3:
			if(aserccoriIV != null) {
				getFoucus( aserccoriTV,  aserccoriIV,  aserccoriPr);
			}
			break;

		case 1:
			getFoucus( leatherTV,  leatherIV,  leatherPr);
			break;

		case 2:
			getFoucus( metalTV,  metalIV, metalPr);
			break;
		}
	}
	
	/**
	 * Applies the selected icon, background and white text.
	 */
	public void getFoucus(TextView tv, ImageView iv, LinearLayout ll_toot) {

		iv.setImageResource(R.drawable.icon_check_selected);
		ll_toot.setBackgroundResource(R.drawable.shape_purches_type_selected);
		tv.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Applies the normal icon, text colour and background.
	 */
	public void getUnFoucus(TextView tv,ImageView iv, LinearLayout ll_toot) {
		iv.setImageResource(R.drawable.icon_check_normal);
		tv.setTextColor(getResources().getColor(R.color.title_text_desc_color));
		ll_toot.setBackgroundResource(R.drawable.shape_purches_type_normal);
	}


	// 拍照
	public void photo() {
		// The camera is only launched when external storage is mounted; otherwise a toast is
		// shown.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				// 判断SD卡是否插入，已插入才可以执行下面的操作
				// 已插入
				) {  
			// 利用系统自带的相机应用:拍照  
			Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );  
			// 这一句要记得写，将这个照片的 Uri 传过去  
			ContentValues values = new ContentValues();
			// Inserts an empty MediaStore row whose URI becomes the camera output;
			// onActivityResult later queries this photoUri for the file path.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
			startActivityForResult( intent, TAKE_PICTURE );
		}else{
			// 内存卡不存在时提示
			MyToast.show(getApplicationContext(), "内存卡不存在", Toast.LENGTH_SHORT);

		}
	}

	/**
	 * Opens GalleryActivity at the tapped index and sets isScanImgs so that the return path skips
	 * one rebuild.
	 */
	class ScanImgClickListener implements View.OnClickListener{

		int position;
		public ScanImgClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			isScanImgs = true;
			Intent intent = new Intent(context,
					GalleryActivity.class);
			intent.putExtra("position", "1");
			intent.putExtra("ID", position);
			startActivityForResult(intent,1045);
		}
	}

	/**
	 * Closes the keyboard, then slides the popup in at the bottom of parentView; pop, ll_popup and
	 * parentView must already be set by init and initAllView.
	 */
	class SelectPhotoClickListener implements View.OnClickListener{
		int position;
		public SelectPhotoClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// 每次上传图片的时候关闭键盘 [start]
			Utils.closeInputMethodWindows((Activity)context);
			// 每次上传图片的时候关闭键盘 [end]
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));					
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}
	/**
	 * Builds the picker popup: the camera button calls photo, the album button starts
	 * AlbumActivity_ without waiting for a result, and cancel or a tap on the parent area only
	 * dismisses it.
	 */
	public void init() {
		isScanImgs = false;
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup gets a background drawable and is made focusable and touchable outside, so a
		// tap outside it can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlbumActivity_.class);
				// No result comes back, so new album picks show up through onRestart, which calls
				// restart and then initData.
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}

	/**
	 * The three lists below are parallel and indexed by slot from 0 to 6, with slot 6 being the
	 * add button.
	 */
	public LinearLayout imgViewGroup1;
	public LinearLayout imgViewGroup2;
	public  List<FrameLayout> imgItemsViewGroups = new ArrayList<FrameLayout>();
	public List<ProcessImageView> imgItems = new ArrayList<ProcessImageView>();
	public List<ImageView> delBts = new ArrayList<ImageView>();

	/**
	 * Creates seven slot views; imgViewGroup1 must already be set by initAllView, since the add
	 * button is added to it here.
	 */
	public void 		initUploadImgs(){
		
		for(int i=0;i < 7;i++) {
			FrameLayout viewGroup = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.item_published_grida, null);
			ProcessImageView pImgView = (ProcessImageView) viewGroup.findViewById(R.id.item_grida_image);
			// Computes flPos if initAllInject has not yet done so, so every slot gets the same
			// square size.
			if(flPos == null) init3PositionLinLyot();
			pImgView.setLayoutParams(flPos);
			pImgView.setPadding(0, 0, 0, 0);

			ImageView delBt = (ImageView) viewGroup.findViewById(R.id.delBt);
			imgItemsViewGroups.add(viewGroup);
			imgItems.add(pImgView);
			delBts.add(delBt);
			// 第7个为添加图片按钮
			if(i == 6){
				// The add button shows the default image at progress 100, hides its delete icon
				// and opens the popup when tapped.
				imgItems.get(i).setImageBitmap(
						BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				imgItems.get(i).setProgress(100);
				imgItems.get(i).setOnClickListener(new SelectPhotoClickListener(i));
				delBts.get(i).setVisibility(View.GONE);
				imgViewGroup1.addView(imgItemsViewGroups.get(i));
			}
		}

	}
	public boolean isScanImgs = false;
	@Override
	public void onRestart() {
		super.onRestart();
		restart();
	}

	/**
	 * Current demand type: 1, 2 or 3 as set by the selector methods, and 0 before any choice is
	 * made.
	 */
	public int DEMAND_FLAG = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// A captured photo is used only when fewer than nine images are held and the camera
			// returned RESULT_OK.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				String[] pojo = { MediaStore.Images.Media.DATA };
				// Reads the file path for photoUri from the DATA column; if the cursor is null or
				// empty, picPath keeps its previous value.
				Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor
					.getColumnIndexOrThrow(pojo[0]);
					if (cursor.moveToFirst()) {
						picPath = cursor.getString(columnIndex);
					}
				}

				// Only paths ending in .png or .jpg in any letter case are accepted; anything else
				// shows a toast.
				if (picPath != null
						&& (picPath.toLowerCase().endsWith(".png")
								|| picPath.toLowerCase().endsWith(".png")
								|| picPath.toLowerCase().endsWith(".jpg") || picPath
								.toLowerCase().endsWith(".jpg"))) {
					try {
						Bitmap bitmap = getAllBitmapFromImgPath(picPath);
						if(bitmap != null) {
							// The current time in milliseconds names the saved copy; the new item
							// holds the bitmap and the saved path and is appended before the grid
							// is rebuilt.
							String fileName = String.valueOf(System
									.currentTimeMillis());
							String imgPath = FileUtils.saveBitmap(bitmap, fileName);
							ImageItem takePhoto = new ImageItem();
							takePhoto.setBitmap(bitmap);
							takePhoto.setImagePath(imgPath);
							Bimp.tempSelectBitmap.add(takePhoto);
							initData();
						}
					} catch (Exception e) {
						// Errors are logged together with photoUri, and the list is left unchanged
						// if the failure came before the add.
						LogUtils.e("[Android]", e.getMessage());
						LogUtils.e("[Android]", "目录为：" + photoUri);
					}
				}else{
					MyToast.show(getApplicationContext(), "选择图片文件不正确", Toast.LENGTH_SHORT);
				}
			}
			break;
		case 1045:
			// Returning from the gallery viewer goes through restart so the isScanImgs flag is
			// honoured.
			restart();
			break;
		}
	}
	@Override
	public void finish() {
		boolean isClear = Bimp.tempSelectBitmap  != null && !Bimp.tempSelectBitmap.isEmpty();
		if(isClear){
			Bimp.tempSelectBitmap.clear();
		}
		try {
			FileUtil.delAllFile(new File(FileUtils.SDPATH));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}

	/**
	 * Bound to one image path when initData creates it.
	 */
	class DelImgClickListener implements View.OnClickListener{

		String imgPath;
		public DelImgClickListener(String imgPath){
			this.imgPath = imgPath;
		}
		@Override
		public void onClick(View v) {
			// Bimp.max is decremented and the grid rebuilt after every tap, whether or not del
			// removed anything.
			del(imgPath,Bimp.tempSelectBitmap);
			Bimp.max -= 1;

			try {
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		private void del(String imgPath, ArrayList<ImageItem> list) {
			// While isAllSuccess returns false, deletion is refused with a toast and the list
			// stays as it is.
			if(!isAllSuccess()){
				MyToast.show(context, "图片上传中，请稍候！", Toast.LENGTH_SHORT);
			}else{
				if(imgPath != null && !list.isEmpty()){

					for (int i = 0; i < list.size(); i++) {
						// Entries are compared by image path, and a matching entry is removed from
						// the shared list.
						if (list.get(i).getImagePath().equals(imgPath)) {

							Bimp.tempSelectBitmap.remove(i);
						}
					}
				}
			}
		}
	}

	/**
	 * Shows each unit string in its own row, inflating a new view on every call instead of reusing
	 * convertView.
	 */
	class MyUnitGridAdapter extends BaseAdapter {
		String[] units;
		public MyUnitGridAdapter(String[] units) {
			this.units = units;
		}

		@Override
		public int getCount() {
			return units.length;
		}

		@Override
		public Object getItem(int position) {
			return units[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout llPr = (LinearLayout) getLayoutInflater().inflate(
					R.layout.correcting3_ralralix_publish_demand_unit_item, null);
			TextView tv = (TextView) llPr .findViewById(R.id.leather);

			tv.setText(units[position]);

			return llPr;
		}
	}
	@Override
	public void setTransfer(boolean isTransfer) {
		this.isTransfer = isTransfer;
		super.setTransfer(this.isTransfer);
	}

	/**
	 * Messages with what 44 cancel the task for the key given by msg.obj's string, so obj must not
	 * be null; the callback always returns false.
	 */
	public Handler handlerRefreshImg = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 44:
				cancleTask(msg.obj.toString());
				break;
			}

			return false;
		}
	});

}
