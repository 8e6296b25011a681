/*
 * Shows one shop's detail page, using the shop ID and name passed in the launching intent. After
 * the views are injected, initAll wires the widgets and starts two requests: a shop-detail load
 * and a hot-product list. Each response fills its own part of the screen, and each calls
 * complete() only when it succeeds. The detail response fills fields such as phone numbers, the QR
 * code URL and floor-map parameters. The click handlers for calling, sharing, saving the QR code,
 * opening the floor map and favouriting use those fields and do nothing until they are set.
 * Favourite state lives in isCollecting and is first read through a Favorites.Check request once
 * the detail has loaded.
 */
package com.ralralix.origin.activity.correcting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.adapter.CommonAdapter;
import com.ralralix.adapter.ViewHolder;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.frame.utils.TranslatingUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.domain.ContactStoreAsyncTask;
import com.ralralix.origin.domain.HttpGetAsyncTask;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.gridview.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详细
 */
@EActivity(R.layout.correcting3_pgg_shop_more)
public class C_E_Shop_moreActivity extends C_BaseActivity {

    private Context context = C_E_Shop_moreActivity.this;//Activity上下文
    
    private String shopLogo = null;//店铺Logo图标地址
    private String telphoneNum = null;//店铺电话号码
    private String shopErPicUrl = null;//店铺二维码图片地址
    private String propMobileUrl = null;
    private String floorURLPath = null;//店铺楼层URL地址
    private String floorURLQuery = null;//店铺楼层URL参数
    /**
     * Stays null when the detail JSON has no parseable propFloorMap, and then the floor URL fields
     * are never built.
     */
    private JSONObject propFloorMap = null;//楼层地图API对象
    private String PHONE_NUM = null;//店主手机号码
    private String SHOP_ID = null;//店铺ID
    private String SHOP_NAME = null;//店铺名称
    /**
     * Picks the next favourite action: true sends Favorites.Remove, false sends Favorites.Save.
     */
    private boolean isCollecting = false;//是否已收藏
    
    //所有控件初始化
    private ImageView iv_shop_logo,iv_qr_code;
    @ViewById ImageView collecting;
    private MyGridView gridview;
    @ViewById MyGridView goodGridView;
    private TextView tv_entity_authenticate;
    private ImageView iv_entity_authenticate;
    private TextView tv_business_number,tv_collecting;
    private TextView tv_shop_name,tv_share_qr_code;
    private TextView tv_main_sale,tv_address_desc,tv_owner;
    private TextView tv_mobile_phone,tv_phone,tv_shop_introduction_desc;
    private View view;
    private RelativeLayout rl_more,rl_share_wechat;
    private RelativeLayout rl_collecting,rl_share;

    //详细图片信息适配器
    private CommonAdapter<String> adapter;
    //商品表格适配器
    private CommonAdapter<Map<String, Object>> gridShopAdapter;
	
	//初始化
	@AfterViews
	void initAll(){
		
		Intent intent = getIntent();
    	// getExtras() must be non-null, so the launching intent has to carry these extras; a
    	// missing key just leaves the field null.
    	SHOP_ID = intent.getExtras().getString("SHOP_ID");
    	SHOP_NAME = intent.getExtras().getString("SHOP_NAME");
    	
    	//初始化控件与获得GRID焦点
    	initViews();
    	// Must follow initViews, because it touches gridview and iv_shop_logo, which are only
    	// looked up there; goodGridView is already injected before @AfterViews runs.
    	GetFocus();
    	
    	// Registers this activity as listener, so every view passed here has to be found first;
    	// onClick then tells the source apart by identity.
    	initEvents();
    	
		//加载效果
		loading();

		//获取店铺数据
    	new LoadDataAsyncTask().execute();
    	
    	//获取店铺内商品数据
    	(getShopGridData == null? new GetShopGridViewData() : getShopGridData).executeAction();
	}

    /**
     * 初始化所有控件
     */
    private void initViews(){

        //加载数据完成前隐藏范围控件内容
        rl_more = (RelativeLayout) findViewById(R.id.rl_more);
        rl_more.setVisibility(View.GONE);
    	
        //分割线
        view = findViewById(R.id.view);
        // The divider is one pixel high. The margin is set on the same LayoutParams instance
        // already given to the view, so it still takes effect. For example, at a density of 2,
        // 20dp becomes 40 px of top margin.
        LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(view_params);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
        view_params.setMargins(0, height, 0, 0);
        
        //收藏 + 分享
        rl_collecting  = (RelativeLayout) findViewById(R.id.rl_collecting);
        rl_share       = (RelativeLayout) findViewById(R.id.rl_share);
        //店铺LOGO图标  + 店铺名称 + 主营介绍
    	iv_shop_logo   = (ImageView)  findViewById(R.id.iv_shop_logo);
        tv_shop_name   = (TextView) findViewById(R.id.tv_shop_name);
        tv_main_sale   = (TextView) findViewById(R.id.tv_main_desc);
        //营业执照
        tv_business_number      = (TextView) findViewById(R.id.tv_business_number);
        iv_entity_authenticate  = (ImageView)  findViewById(R.id.iv_entity_authenticate);
        tv_entity_authenticate  = (TextView) findViewById(R.id.tv_entity_authenticate);
        //详细地址 + 收藏描述 
        tv_collecting  = (TextView) findViewById(R.id.tv_collecting);
        tv_address_desc  = (TextView) findViewById(R.id.tv_address_desc);
        //店铺联系信息
        tv_phone    = (TextView) findViewById(R.id.tv_phone);
        tv_owner    = (TextView) findViewById(R.id.tv_owner);
        tv_mobile_phone  = (TextView) findViewById(R.id.tv_mobile_phone);
        //店铺简介详细描述
        tv_shop_introduction_desc     = (TextView) findViewById(R.id.tv_shop_introduction_desc);
        //店铺二维码
        iv_qr_code                    = (ImageView) findViewById(R.id.iv_qr_code);
        rl_share_wechat               = (RelativeLayout) findViewById(R.id.rl_share_wechat);
        tv_share_qr_code              = (TextView) findViewById(R.id.tv_share_qr_code);
        //店铺照片展示
        gridview                      = (MyGridView) findViewById(R.id.gridview);
    }

    /**
     * 各个控件的事件处理
     */
    private void initEvents(){

        rl_collecting.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        tv_mobile_phone.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_share_qr_code.setOnClickListener(this);
    }
    
    /**
     * 初始化GRID焦点
     */
    private void GetFocus(){
    	
    	//禁止两个GridView获取焦点
    	gridview.setFocusable(false);
    	// Both grids are made non-focusable and the logo takes focus, so the page opens at the
    	// logo instead of scrolling to a grid when it lays out.
    	goodGridView.setFocusable(false);
    	iv_shop_logo.setFocusable(true);
    	iv_shop_logo.requestFocus();
    }
    
	/**
	 * 拨打店主手机
	 */
	@Click
	void callPhonePr(){
		// PHONE_NUM is only set by fillInDataToViews, so a tap before the detail arrives does
		// nothing. ACTION_CALL dials directly, which Android permits only with the CALL_PHONE
		// permission.
		if(PHONE_NUM != null){
			
			//拨打电话
    		Intent it = new Intent();
    		it.setAction(Intent.ACTION_CALL);
    		it.setData(Uri.parse("tel:"+PHONE_NUM.trim()));
    		startActivity(it);
		}
	}
	
	/**
	 * 下载二维码
	 */
	public void downloadQpic() {
        // Needs js to be non-null and the QR URL to be loaded from the detail response; otherwise
        // the call quietly does nothing.
        if(js != null) {
            if (!StringUtil.isEmpty(shopErPicUrl)) {
                js.o2osavefile(shopErPicUrl);
            }
        }
    }

    /**
     * 下载二维码 点击事件
     */
    @Click
    void rl_save_qr_code(){
        downloadQpic();
    }

	/**
     * 分享二维码
     */
    public void shareQrCode(View v) {
        // Returns early until the QR URL, mobile URL and shop name are all non-empty. All three
        // are filled by fillInDataToViews.
        if(StringUtil.isEmpty(shopErPicUrl) || StringUtil.isEmpty(propMobileUrl) || StringUtil.isEmpty(SHOP_NAME)){
            return;
        }
        //分享内容
        Intent it = new Intent(context,C_SelectSharePopupWindow.class);
        it.putExtra("share_icon",shopErPicUrl);//店铺icon图标
        it.putExtra("share_content",SHOP_NAME);//描述
        it.putExtra("share_url",shopErPicUrl);//链接
        startActivity(it);
    }
	
	/**
	 * OnClick事件监听器
	 */
	@Override
	public void onClick(View v) {

        //收藏 + 分享
        if(v == rl_collecting){
            // An empty userUUID in LOGIN_INFO counts as logged out. Then only a toast is shown and
            // no request is sent.
            String userUUID = getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("userUUID", "");
            if(StringUtil.isEmpty(userUUID)){
                MyToast.show(this,"请登录后再收藏！", Toast.LENGTH_SHORT);
            }else{
                String methodName ;
                if(isCollecting){
                    methodName = "Favorites.Remove";
                }else{
                    methodName = "Favorites.Save";
                }
                // The arguments are positional: method, user, shop ID, shop name.
                // CollectingAsyncTask reads them as params[0] to params[3].
                new CollectingAsyncTask().execute(methodName,userUUID,SHOP_ID, SHOP_NAME);
            }
        //店铺电话 + 二维码 + 分享
        }else if(v == tv_phone){
    		// telphoneNum stays null when the detail had no fdShopTelephone, so the tap is then
    		// ignored.
    		if(!StringUtil.isEmpty(telphoneNum)){
                //拨打电话
                Intent it = new Intent();
                it.setAction(Intent.ACTION_CALL);
                it.setData(Uri.parse("tel:"+telphoneNum.trim()));
                startActivity(it);
            }
		}else if(v == tv_share_qr_code){//保存
            downloadQpic();
        }else if(v == rl_share) {//其他平台
            //数据加载完毕后才能分享
            if (!StringUtil.isEmpty(shopLogo) && !StringUtil.isEmpty(propMobileUrl) && !StringUtil.isEmpty(SHOP_NAME)){
                //分享内容
                Intent it = new Intent(context, C_SelectSharePopupWindow.class);
                it.putExtra("share_icon", shopLogo);//店铺icon图标
                it.putExtra("share_content", SHOP_NAME);//描述
                it.putExtra("share_url", propMobileUrl);//链接
                startActivity(it);
            }
        }
	}
	
	/** 跳转到查看大图界面*/
    private void goingToShowImage(int position, List<String> photoSet) {
        if (photoSet == null || photoSet.isEmpty())
            return;
        
        // The list is copied into a String array so it can travel as an intent extra.
        String[] showingImagesURI = new String[photoSet.size()];
        for (int pi = 0; pi < photoSet.size(); pi++)
        	showingImagesURI[pi] = photoSet.get(pi);
        
        Intent intent = new Intent(this, C_SpaceImageDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("showingImagesURI", showingImagesURI);
        intent.putExtra("title", "店铺照片详情");
        startActivity(intent);
    }
	
	/**
	 * 获取店铺信息完毕后填充到Views中
	 * @param result 加载店铺的Json信息
	 */
	private void fillInDataToViews(String result){
        try {
        	JSONObject jsonObj = new JSONObject(result);
			// The "obj" member is read as a string and parsed again. A missing key throws
			// JSONException, which ends the whole fill in the outer catch.
			JSONObject obj = new JSONObject(jsonObj.getString("obj")); 
			try {
				// Any failure here, missing key or bad JSON, is caught and leaves propFloorMap
				// null. This does not abort the rest of the fill.
				propFloorMap = new JSONObject(obj.getString("propFloorMap"));
			} catch (Exception e) {
				propFloorMap = null;
			}
			
			if(propFloorMap != null){
				
				// For example, propFloorId "3" gives "1_daohang3.html", and fdFlmaMapId "12" gives
				// "location=12". floorInfo needs both fields.
				floorURLPath = "1_daohang"+obj.getString("propFloorId")+".html";
				floorURLQuery = "location="+propFloorMap.getString("fdFlmaMapId");
			}
			
			//分享链接
			propMobileUrl = obj.getString("propMobileUrl");
			//店铺LOGO
			shopLogo = obj.getString("fdShopLogo");
			if(!StringUtil.isEmpty(shopLogo)){
				BitmapManage.getInstance(context).get(shopLogo, iv_shop_logo);
			}
			//店铺名称
			SHOP_NAME = obj.getString("fdShopName");
			tv_shop_name.setText(obj.getString("fdShopName"));
			tv_main_sale.setText(obj.getString("fdShopProduct"));
			
			// With a non-empty shop number, the authentication badge shows and the number is shown
			// as floor name plus number, e.g. "F2" + "A01" gives "F2A01". Otherwise both badge
			// views are hidden.
			if(!StringUtil.isEmpty(obj.getString("fdShopNum"))){
				tv_entity_authenticate.setVisibility(View.VISIBLE);
				iv_entity_authenticate.setVisibility(View.VISIBLE);
				tv_business_number.setText(obj.getString("propFloorName")+obj.getString("fdShopNum"));
			}else{
				tv_entity_authenticate.setVisibility(View.GONE);
				iv_entity_authenticate.setVisibility(View.GONE);
				tv_business_number.setText("");
			}
			//店铺拥有者与手机
			tv_owner.setText("店主："+new JSONObject(obj.getString("propKeeper")).getString("fdShopName"));
			// propKeeper is a nested JSON string, parsed once for the owner name and again here
			// for the mobile number used by callPhonePr and inquiryPricePr.
			PHONE_NUM = new JSONObject(obj.getString("propKeeper")).getString("fdShopPhone");
			try {
				// fdShopTelephone is optional: if reading it throws, tv_phone keeps its layout
				// text and telphoneNum stays null.
				telphoneNum = obj.getString("fdShopTelephone");
				tv_phone.setText("电话："+telphoneNum);
			} catch (Exception e) {
				
			}
			tv_mobile_phone.setText("手机："+PHONE_NUM);
			//地址描述
			tv_address_desc.setText("示例省示例市示例路1号示例商城"+obj.getString("propFloorName")+obj.getString("fdShopNum"));
			//描述
			String summary = obj.getString("fdShopSummary");
            if(!StringUtil.isEmpty(summary)){
            	tv_shop_introduction_desc.setText(summary);
            }else{
            	tv_shop_introduction_desc.setText("无");
            }
			
			
			//店铺照片GridView图片
			 JSONArray jsonArray = obj.getJSONArray("propImages");
			 String fdShopQRCode = obj.getString("fdShopQRCode");
			 
			 String fdShopImage = obj.getString("fdShopImage");
             // With no shop photos, the single fdShopImage is added so the grid still shows one
             // picture.
             if(jsonArray != null && jsonArray.length() > 0){
                 //已有店铺照片
             }else{
                 jsonArray.put(fdShopImage);
             }
             if(jsonArray != null){
                 final List<String> mDatas = new ArrayList<>();
                 for (int i = 0; i < jsonArray.length(); ++i) {
                     String photoUrl = jsonArray.get(i).toString();
                     //地址存放
                     mDatas.add(photoUrl);
                 }
                 //图片适配
                 adapter = new CommonAdapter<String>(this, mDatas, R.layout.gridview_shop_photo, 0) {
                     @Override
                     public void convert(int position, ViewHolder helper, String item) {
                         //照片适配
                         ImageView iv_photo = helper.getView(R.id.iv_photo);
                         //获取ITEM大小
                         int rectLength = (DeviceUtil.getScreenPixels(C_E_Shop_moreActivity.this).getWidth()- TranslatingUtil.Dp2Px(C_E_Shop_moreActivity.this, 48))/3;
                         RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(rectLength, rectLength);
                         iv_photo.setLayoutParams(rl);
                         //店铺照片
                         BitmapManage.getInstance(C_E_Shop_moreActivity.this).get(mDatas.get(position).toString(), iv_photo);
                     }
                 };
                 //设置适配器并启动监听器
                 gridview.setAdapter(adapter);
                 gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     @Override
                     public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                         // The clicked item's id is passed as the starting index, together with
                         // the full photo list.
                         goingToShowImage((int) id, mDatas);
                     }
                 });
             }


			// The QR URL is stored only when present, which gates downloadQpic and both QR share
			// handlers.
			if(!StringUtil.isEmpty(fdShopQRCode)){
				shopErPicUrl = fdShopQRCode;
				System.out.println("二维码："+shopErPicUrl);
				BitmapManage.getInstance(context).get(shopErPicUrl, iv_qr_code);
			}

            //设置收藏
            String userUUID = getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("userUUID", "");
            // The favourite state is checked only for a logged-in user and after SHOP_NAME was
            // refreshed from the response.
            if(!StringUtil.isEmpty(userUUID) && !StringUtil.isEmpty(SHOP_NAME)){
                new CollectingAsyncTask().execute("Favorites.Check",userUUID,SHOP_ID,SHOP_NAME);
            }
        } catch (JSONException e) {

		}
	}
	
	@Click
	void inquiryPricePr(){
		try {
			// With a stored o2OSetSession the store contact runs at once. Without one, the login
			// screen opens and carries the phone number. Any exception becomes a network toast.
			if(PHONE_NUM != null){
				if(this.getSharedPreferences("LOGIN_INFO", MODE_PRIVATE)
						.getString("o2OSetSession", null) != null){
					new ContactStoreAsyncTask(this).execute(PHONE_NUM);
				}else{
					//去登录
					Intent it = new Intent(this,C_Login.class);
					it.putExtra("PHONE_NUM", PHONE_NUM);
					startActivity(it);
				}
			}
		} catch (Exception e) {
			MyToast.show(getApplicationContext(), "网络开小差了，稍后再试！", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 查看楼层信息
	 */
	@Click
	void floorInfo(){
		
		//转调APP JavaScript操作，使APP跳转到地图界面
		if(!StringUtil.isEmpty(floorURLPath) && !StringUtil.isEmpty(floorURLQuery)){
			// Both floor strings exist only after a detail response with a valid propFloorMap.
			js.o2oopen(floorURLPath, floorURLQuery);
		}
	}
	
	/**
	 * 点击返回时关闭当前界面
	 */
	@Click
	void shopPr(){
		finish();
	}

    /**
     * 分享给微信好友
     */
    @Click
    void rl_share_wechat(){
        // Unlike shareQrCode, this only needs the QR URL and shop name.
        if(StringUtil.isEmpty(shopErPicUrl) || StringUtil.isEmpty(SHOP_NAME)){
            return;
        }
        //分享内容
        Intent it = new Intent(context,C_SelectSharePopupWindow.class);
        it.putExtra("share_icon",shopErPicUrl);//店铺icon图标
        it.putExtra("share_content",SHOP_NAME);//描述
        it.putExtra("share_url",shopErPicUrl);//链接
        startActivity(it);
    }
	
	/** ########################此处为店铺准备内容######################## */
    
    /** 获取商品GridData */
    private GetShopGridViewData getShopGridData;
    /** GridView内容 */
    List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
    
    /** 获取店铺的商品GridView数据 */
	class GetShopGridViewData implements HttpGetAsyncTask.PostExcuteActionListern {
		
		public void executeAction(){
			// Requests Store.HotProducts, page 1, filtered by SHOP_ID.
			String apiURL = Utils.getGetRequestURI(
					"Store.HotProducts", 
					"PageSize=214748364", 
					"CurrentPageIndex="+ 1, 
					"shopId="+ SHOP_ID);
			
			// executeOnExecutor with FULL_TASK_EXECUTOR keeps this request off the default serial
			// queue that LoadDataAsyncTask's execute() uses.
			new HttpGetAsyncTask(this, 
					js, 
					context, 
					apiURL).executeOnExecutor(FULL_TASK_EXECUTOR);
		}
		
		@Override
		public void onPreExcuteAction() {
		}
		
		@Override
		public void onPostExcuteAction(String result) {
			// The raw response string goes straight to the grid refresh, which does its own
			// parsing and error handling.
			reflashShopGridViewData(result);
		}
	}
	
	/** 用店铺商品数据刷新商品表格 */
	private void reflashShopGridViewData(String result){
		
		JSONObject jb = null;
		try {
			jb = new JSONObject(result);
			String list = jb.getString("list");
			JSONArray lists = new JSONArray(list);
			final String[] title = new String[lists.length()];
			String[] icon = new String[lists.length()];
			final String[] per_data = new String[lists.length()];
			for (int i = 0; i < lists.length(); i++){
				try {
					// A product without fdProdImage gets "", so convert skips the image load. A
					// missing fdProdName instead throws to the outer catch and aborts the whole
					// refresh.
					icon[i] = lists.getJSONObject(i).getString("fdProdImage");
				} catch (Exception e) {
					icon[i] = "";
				}
				title[i] = lists.getJSONObject(i).getString("fdProdName");
				// Keeps each product's full JSON text so the detail screen can rebuild it without
				// another request.
				per_data[i] = lists.getJSONObject(i).toString();
			}
			
			// The three arrays are index-aligned with lists, so row i gets icon[i], title[i] and
			// per_data[i].
			addDataToList(icon, title, lists,per_data);
			
			gridShopAdapter = null;
			if(gridShopAdapter == null){
				gridShopAdapter = new CommonAdapter<Map<String, Object>>(this, mDatas, R.layout.gridview_shop, 0){
					@Override
					public void convert(int position, ViewHolder helper, Map<String, Object> item) {
						Map<String, Object> entity = mDatas.get(position);
						ImageView iv_photo = helper.getView(R.id.iv_photo);
						TextView tv_desc = helper.getView(R.id.tv_desc);
						// iconUri is never null here, because addDataToList stores "" for a
						// missing image.
						if(!StringUtil.isEmpty(entity.get("iconUri").toString())){
							BitmapManage.getInstance(C_E_Shop_moreActivity.this).get(entity.get("iconUri").toString(), iv_photo);
						}
						tv_desc.setText(entity.get("desc").toString());
					}
				};
				
				//GridView绑定适配器
				goodGridView.setAdapter(gridShopAdapter);
			}
			//点击商品进入商品详情
			goodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,final int position, final long id) {
					
					Intent it = new Intent(context,C_GoodsDetailActivity_.class);
					// per_data is indexed by grid position, which matches mDatas only while this
					// refresh's rows are the only ones in it.
					it.putExtra("per_data", per_data[position]);
					context.startActivity(it);
				}
			});
			
		} catch (Exception e) {
			// On any parse error the toast shows and complete() is skipped, so the loading state
			// is cleared only by the detail task.
			MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
			return;
		}
		
		// Reached only on success; the detail task also calls complete(), so it can run twice.
		complete();
	}
	
	/**
	 * 添加商品数据
	 * @param icon 图标组
	 * @param title 标题组
	 * @param lists  JsonArray
	 * @param per_data 每一条数据信息
	 */
	private void addDataToList(String[] icon,String[] title,JSONArray lists, String[] per_data){
		// One map per product, keyed iconUri, desc and per_data; these keys must match those read
		// in convert.
		for (int i = 0; i < lists.length(); i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("iconUri", icon[i]);
			map.put("desc",title[i]);
			map.put("per_data", per_data[i]);
			mDatas.add(map);
		}
	}

    /**
     * 收藏操作：检查、收藏、取消收藏
     */
    private class CollectingAsyncTask extends AsyncTask<String,Void,String> {
        /**
         * Remembers params[0] so onPostExecute, which only receives the response, knows which
         * branch to apply.
         */
        String methodName = "";
        @Override
        protected String doInBackground(String... params) {

            String isRet = null;
            String uri = "/api.ashx?method="+params[0];
            methodName = params[0];
            StringBuilder uriParams = new StringBuilder();
            // Only the title is URL-encoded. For example, shop name "A B" gives Title=A%20B, while
            // the ID and user UUID are sent as they are.
            uriParams.append("Type=Shop&Title="+Uri.encode(params[3])+"&Id="+params[2]+"&userUUID="+params[1]);
            try {
                isRet = HttpManage.httpPost(context, "https://api.mall.example"+uri, uriParams.toString(), null);
                if(isRet == null){
                    // The POST response, parsed as JSON when present, is passed to js.reLogin with
                    // the request pieces, and its return value becomes the task result. An
                    // exception leaves null, and onPostExecute then does nothing.
                    isRet = js.reLogin(null, uri, "post", uriParams.toString(), null);
                }else{
                    isRet = js.reLogin(null,uri,"post",uriParams.toString(),new JSONObject(isRet));
                }
            } catch (Exception e) {
            }

            return isRet;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!StringUtil.isEmpty(result)){
                if(methodName.equals("Favorites.Check")){
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only obj == 1 counts as collected; 0 or any other number shows the plain
                        // collect icon.
                        isCollecting = obj.getInt("obj") == 1 ? true : false;
                        if(isCollecting){
                            collecting.setImageResource(R.drawable.icon_collected);
                            tv_collecting.setText("已收藏");
                            isCollecting = true;
                        }else{
                            collecting.setImageResource(R.drawable.icon_collect);
                            tv_collecting.setText("收藏");
                            isCollecting = false;
                        }
                    } catch (JSONException e) {
                    }
                }else if(methodName.equals("Favorites.Save")){
                    try {
                        JSONObject obj = new JSONObject(result);
                        int errCode = new JSONObject(obj.getString("error")).getInt("err_code");
                        // err_code 0 and 1 both count as success. Any other code shows the login
                        // toast and leaves isCollecting unchanged.
                        if(errCode == 0 || errCode==1){
                            collecting.setImageResource(R.drawable.icon_collected);
                            tv_collecting.setText("已收藏");
                            isCollecting = true;
                            MyToast.show(context,"收藏成功！", Toast.LENGTH_SHORT);
                        }else{
                            MyToast.show(context,"请登录后再收藏！", Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                    }
                }else if(methodName.equals("Favorites.Remove")){
                    try {
                        JSONObject obj = new JSONObject(result);
                        int errCode = new JSONObject(obj.getString("error")).getInt("err_code");
                        // Same success rule as saving, but this clears the collected icon and
                        // isCollecting.
                        if(errCode == 0 || errCode==1){
                            collecting.setImageResource(R.drawable.icon_collect);
                            tv_collecting.setText("收藏");
                            isCollecting = false;
                            MyToast.show(context,"您取消了收藏！", Toast.LENGTH_SHORT);
                        }else{
                            MyToast.show(context,"请登录后再收藏！", Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }
	
	/** 获取店铺信息 */
	private class LoadDataAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            // A null result skips both complete() and the fill, so the page keeps its pre-load
            // state.
            if(result != null){
            	//数据加载完毕
            	complete();
            	fillInDataToViews(result);
            }
        }
		@Override
		protected String doInBackground(String... params) {
			
			getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("userUUID", "");
			
			String isRet = null;
            // The shop ID is put straight into the query string; this is a GET with no body.
            String uri = "https://api.mall.example/api.ashx?method=Store.Detail&id="+SHOP_ID+"&data=null&";
            try {
                isRet = HttpManage.httpGet(context, uri, null);
                if(isRet == null){
                    // As in the favourite task, the HTTP result, parsed when non-null, goes
                    // through js.reLogin, and its return value is what onPostExecute receives.
                    isRet = js.reLogin(null,uri,"get",null,null);
                }else{
                    isRet = js.reLogin(null,uri,"get",null,new JSONObject(isRet));
                }
            } catch (Exception e) {}
			
			return isRet;
		}
	}
}
