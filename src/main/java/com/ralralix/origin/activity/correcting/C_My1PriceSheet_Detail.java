/*
 * Shows one inquiry sheet in detail, filling the screen from a JSON string passed in the launching
 * intent under "per_data". setDataByType picks a buyer or supplier view from the saved login info
 * and calls the matching loader. That loader parses the JSON, fills the header, reply and phone
 * views, and adds one row per SKU entry to viewGroup. Both loaders store the inquiry id and reply
 * text in fields that the submit click and the restart refresh read later. On restart,
 * LoadDataAsyncTask fetches the inquiry again by id, replaces perData, clears the SKU rows and
 * runs setDataByType again.
 */
package com.ralralix.origin.activity.correcting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both roles share one layout; setDataByType hides the reply container of the role not in use.
 */
public class C_My1PriceSheet_Detail extends C_BaseActivity {
	private Context context = this;
	private TextView title;  //商品名称
	private TextView phone;  //电话
	private TextView purchaseWord;  //采购留言
	private TextView replyWord;
	private TextView replyTime;
	private ViewGroup viewGroup;
	private TextView priceReply;  // 已报价  回复				--------------------------买家回复状态：
	private TextView unPriceReply; //--------------------------买家回复状态：未回复
	private ImageView shopIcon;
	LinearLayout replyContainer;
	private TextView shop_name;
	private View replyContainerBuyer;   		//买家的容器
	private View replyContainerSupplier;		//供应商的容器
	private TextView priceReplySup;  //--------------------------供应商回复状态：
	private TextView replyContentSup; 	//--------------------------供应商回复内容：
	private TextView replyTimeSup;	//--------------------------供应商回复时间：
	private TextView submitBt;   // 回复报价    修改回复     		//-----------------------提交价格    
	/**
	 * Shown only in the supplier view, and only while the inquiry has no reply.
	 */
	private ImageView unreplyDiv; 
	
	private View submitPrice;
	/**
	 * Inquiry id read from the JSON by either loader; it stays empty until a load reaches that
	 * step, and onRestart sends it as the id of the detail request.
	 */
	private String fdInquId = "";
	/**
	 * Reply text passed on to the reply screen; it is set only when the status is not the
	 * unreplied one, so for an unreplied inquiry it keeps its earlier value, which is empty on
	 * first load.
	 */
	private String fdInquReply ="";
	
	/**
	 * Raw JSON of the inquiry; it starts as the intent extra and is replaced by the "obj" field of
	 * each successful refresh.
	 */
	private String perData="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correcting_my_inquiry_sheet_detail);
		// Both getExtras() and the "per_data" value are dereferenced here, so they must be
		// present; initViews must run before setDataByType because the loaders write to the views
		// it binds.
		perData = getIntent().getExtras().get("per_data").toString();
		initViews();
		initEvents();
		setDataByType();
	}
	
	/**
	 * Chooses the loader and the visible reply container from the login info; called on create and
	 * after each successful refresh.
	 */
	private void setDataByType(){
		// A stored session string counts as logged in, and without one the screen falls back to
		// the buyer view. With a session but a userType other than "Buyer" or "Supplier", neither
		// branch runs and nothing is loaded or hidden.
		if(getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("o2OSetSession", null) !=null){
			String uType = getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userType", null);
			if(uType !=null && uType.equals("Buyer")){   //是买家
				loadData_Buyer();
				replyContainerBuyer.setVisibility(View.VISIBLE);
				replyContainerSupplier.setVisibility(View.GONE);
			}else if(uType !=null && uType.equals("Supplier")){  //是卖家
				loadData_Supplier();
				replyContainerSupplier.setVisibility(View.VISIBLE);
				replyContainerBuyer.setVisibility(View.GONE);
			}
		}else{  //如果没有登录按买家显示
			loadData_Buyer();
			replyContainerBuyer.setVisibility(View.VISIBLE);
			replyContainerSupplier.setVisibility(View.GONE);
		}
	} 
	
	 @Override
	protected void onRestart() {
		super.onRestart();
		// Runs whenever the stopped activity comes back, including after the reply screen opened
		// from onClick, and reloads the inquiry by the last stored fdInquId.
		new LoadDataAsyncTask().execute(fdInquId);
	}
	
	 
		private void initViews(){
			title = (TextView) findViewById(R.id.title);
			phone = (TextView) findViewById(R.id.phone);
			purchaseWord = (TextView) findViewById(R.id.purchase_word);
			replyWord = (TextView) findViewById(R.id.reply_word);
			replyTime = (TextView) findViewById(R.id.reply_time);
			viewGroup = (ViewGroup) findViewById(R.id.view_group);
			priceReply = (TextView) findViewById(R.id.price_reply);
			unPriceReply = (TextView) findViewById(R.id.un_price_reply);
			shopIcon = (ImageView) findViewById(R.id.shop_icon);
			replyContainer = (LinearLayout) findViewById(R.id.reply_container);
			shop_name = (TextView) findViewById(R.id.shop_name);
			replyContainerBuyer = findViewById(R.id.reply_container_buyer);
			replyContainerSupplier = findViewById(R.id.reply_container_supplier);
			priceReplySup = (TextView) findViewById(R.id.price_reply_sup);
			replyContentSup = (TextView) findViewById(R.id.reply_content_sup);
			replyTimeSup = (TextView) findViewById(R.id.reply_time_sup);
			submitBt = (TextView) findViewById(R.id.submit_bt);
			unreplyDiv = (ImageView) findViewById(R.id.unreply_div);
			submitPrice = findViewById(R.id.submit_price);
		}
	


	private void initEvents(){
		// Registers the activity itself as the listener, so taps arrive in onClick below.
		submitPrice.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Opens the reply screen with the id and reply text stored by the last load.
		if(v == submitPrice){  
			Intent it  = new Intent(context,C_My1ReplyPriceSheetActivity.class);
			it.putExtra("fdInquId", fdInquId);
			it.putExtra("fdInquReply", fdInquReply);
			startActivity(it);
		}
	}
	
	
	private void loadData_Buyer(){
		if(!StringUtil.isEmpty(perData)){
			try {
				JSONObject obj = new JSONObject(perData);
				// Any status text other than exactly "未回复" is treated as replied.
				String propStatusName = obj.getString("propStatusName");   // 已回复，
				String fdProdName =""; 
				fdInquId = obj.getString("fdInquId");  
				// propProduct holds nested JSON as a string; if it is missing or malformed, the
				// title stays empty instead of aborting the load.
				try {
					fdProdName = new JSONObject(obj.getString("propProduct")).getString("fdProdName");
				}catch(Exception e){}
				//如果已回复
				if(!propStatusName.equals("未回复")){
					unPriceReply.setVisibility(View.GONE);
					priceReply.setVisibility(View.VISIBLE);
					replyContainer.setVisibility(View.VISIBLE);
					String fdShopId;
					String fdShopLogo ="";
					String fdShopName ="";
					// Shop details are optional: a failure here leaves logo and name empty and the
					// container without a click listener, while the reply text below still loads.
					try {
						JSONObject propShop = new JSONObject(obj.getString("propShop"));
						fdShopLogo = propShop.getString("fdShopLogo");
						fdShopName = propShop.getString("fdShopName");
						fdShopId = propShop.getString("fdShopId");
						final String fdShopId_ = fdShopId;
						final String fdShopName_ = fdShopName;
						replyContainer.setOnClickListener(new View.OnClickListener() {
				    		  @Override
				    		  public void onClick(View v) {
					    		  	Intent it = new Intent(context,C_E_Shop_moreActivity_.class);
									it.putExtra("SHOP_ID", fdShopId_);
									it.putExtra("SHOP_NAME", fdShopName_);
									startActivity(it);
				    		  }
				    	 });
					} catch (Exception e) {}
					//得到回复内容
					fdInquReply = obj.getString("fdInquReply");
					String fdInquReplyAt = obj.getString("fdInquReplyAt");
					replyWord.setText(fdInquReply);
					replyTime.setText(fdInquReplyAt);
					BitmapManage.getInstance(context).get(fdShopLogo, shopIcon);
					shop_name.setText(fdShopName);
				}else{
					priceReply.setVisibility(View.GONE);
					unPriceReply.setVisibility(View.VISIBLE);
					replyContainer.setVisibility(View.GONE);
				}
				
				String fdInquPhone = obj.getString("fdInquPhone");
				String fdInquContent = obj.getString("fdInquContent");
				String fdInquSKU =obj.getString("fdInquSKU");
				
				// Default unit, kept when the product JSON has no fdProdUnit.
				String goodsUnit ="平方英尺";
				try {
					goodsUnit = new JSONObject(obj.getString("propProduct")).getString("fdProdUnit");
				}catch(Exception e){}
				
				if(!StringUtil.isEmpty(fdInquSKU)){
					// fdInquSKU is a comma-separated list of color:amount pairs. For
					// "Red:10,Blue:5" two rows are added, Red with 10 and Blue with 5, each with
					// the product unit. An entry without a colon makes index 1 throw, ending the
					// load in the outer catch after the earlier rows were already added.
					String[] skus = fdInquSKU.split(",");
					for( int i=0;i< skus.length ;i++){ 
						LayoutInflater inflater = LayoutInflater.from(context);
						LinearLayout SKULinearLayout= (LinearLayout) inflater.inflate(R.layout.correcting_my_inquiry_sheet_detail_sku, null);
						LinearLayout.LayoutParams lpSku = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lpSku.setMargins(0, 10, 0, 10);
						SKULinearLayout.setLayoutParams(lpSku);
						TextView color = (TextView) SKULinearLayout.findViewById(R.id.color);
						TextView amount= (TextView) SKULinearLayout.findViewById(R.id.amount);
						TextView goodsUnitTV= (TextView) SKULinearLayout.findViewById(R.id.goods_unit);
						color.setText(skus[i].split(":")[0]);
						amount.setText(skus[i].split(":")[1]);
						goodsUnitTV.setText(goodsUnit);
						// Rows are appended, not replaced; onPostExecute clears viewGroup before
						// reloading so a refresh does not add them twice.
						viewGroup.addView(SKULinearLayout);
						viewGroup.setVisibility(View.VISIBLE);
						
						// After the last row only, a 1-pixel-high black line is added, using the
						// container's layout width and a 10 px top margin.
						if(i == skus.length -1){
							ImageView iv = new ImageView(context);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewGroup.getLayoutParams().width,1);
							lp.setMargins(0, 10, 0, 0);
							iv.setBackgroundColor(Color.parseColor("#000000"));
							iv.setLayoutParams(lp);
							viewGroup.addView(iv);  
						}
					}
				}
				
				title.setText(fdProdName);
				phone.setText(fdInquPhone);
				// The number is read from the view at click time; ACTION_CALL places the call
				// directly and needs the call permission.
				phone.setOnClickListener(new View.OnClickListener() {
				    	  @Override
				    	  public void onClick(View v) {
				    		  Intent it = new Intent();
				    		  it.setAction(Intent.ACTION_CALL);
				    		  it.setData(Uri.parse("tel:" + phone.getText().toString().trim()));
				    		  startActivity(it);
				    	  }
				  });
				purchaseWord.setText(fdInquContent);
			}catch(Exception e){
				MyToast.show(context, "数据加载异常!",Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Parses the same JSON as loadData_Buyer, but shows the reply in the supplier fields and
	 * labels the submit button by reply state; shop details are not read.
	 */
	private void loadData_Supplier(){
		if(!StringUtil.isEmpty(perData)){
			try {
				JSONObject obj = new JSONObject(perData);
				String propStatusName = obj.getString("propStatusName");   // 已回复，
				String fdProdName =""; 
				fdInquId = obj.getString("fdInquId");  
				try {
					fdProdName = new JSONObject(obj.getString("propProduct")).getString("fdProdName");
				}catch(Exception e){}
				//如果已回复
				if(!propStatusName.equals("未回复")){
					// Replied inquiries get the edit label and show reply text and time; unreplied
					// ones hide them, show unreplyDiv and get the reply label.
					submitBt.setText("修改回复");
					unreplyDiv.setVisibility(View.GONE);
					priceReplySup.setVisibility(View.VISIBLE);
					replyContentSup.setVisibility(View.VISIBLE);
					replyTimeSup.setVisibility(View.VISIBLE);
					//得到回复内容
					fdInquReply = obj.getString("fdInquReply");
					String fdInquReplyAt = obj.getString("fdInquReplyAt");
					replyContentSup.setText(fdInquReply);
					replyTimeSup.setText(fdInquReplyAt);
				}else{
					priceReplySup.setVisibility(View.GONE);
					replyContentSup.setVisibility(View.GONE);
					replyTimeSup.setVisibility(View.GONE);
					unreplyDiv.setVisibility(View.VISIBLE);
					submitBt.setText("回复报价");
				}
				
				String fdInquPhone = obj.getString("fdInquPhone");
				String fdInquContent = obj.getString("fdInquContent");
				String fdInquSKU =obj.getString("fdInquSKU");
				
				String goodsUnit ="平方英尺";
				try {
					goodsUnit = new JSONObject(obj.getString("propProduct")).getString("fdProdUnit");
				}catch(Exception e){}
				
				// SKU rows are built exactly as in loadData_Buyer, with the same colon and divider
				// rules.
				if(!StringUtil.isEmpty(fdInquSKU)){
					String[] skus = fdInquSKU.split(",");
					for( int i=0;i< skus.length ;i++){ 
						LayoutInflater inflater = LayoutInflater.from(context);
						LinearLayout SKULinearLayout= (LinearLayout) inflater.inflate(R.layout.correcting_my_inquiry_sheet_detail_sku, null);
						LinearLayout.LayoutParams lpSku = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lpSku.setMargins(0, 10, 0, 10);
						SKULinearLayout.setLayoutParams(lpSku);
						TextView color = (TextView) SKULinearLayout.findViewById(R.id.color);
						TextView amount= (TextView) SKULinearLayout.findViewById(R.id.amount);
						TextView goodsUnitTV= (TextView) SKULinearLayout.findViewById(R.id.goods_unit);
						color.setText(skus[i].split(":")[0]);
						amount.setText(skus[i].split(":")[1]);
						goodsUnitTV.setText(goodsUnit);
						viewGroup.addView(SKULinearLayout);
						viewGroup.setVisibility(View.VISIBLE);
						
						if(i == skus.length -1){
							ImageView iv = new ImageView(context);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewGroup.getLayoutParams().width,1);
							lp.setMargins(0, 10, 0, 0);
							iv.setBackgroundColor(Color.parseColor("#000000"));
							iv.setLayoutParams(lp);
							viewGroup.addView(iv);  
						}
					}
				}
				title.setText(fdProdName);
				phone.setText(fdInquPhone);
				phone.setOnClickListener(new View.OnClickListener() {
				    	  @Override
				    	  public void onClick(View v) {
				    		  Intent it = new Intent();
				    		  it.setAction(Intent.ACTION_CALL);
				    		  it.setData(Uri.parse("tel:" + phone.getText().toString().trim()));
				    		  startActivity(it);
				    	  }
				  });
				purchaseWord.setText(fdInquContent);
			}catch(Exception e){
				MyToast.show(context, "数据加载异常!",Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Fetches the inquiry detail by id off the main thread, then re-renders it on the main thread.
	 */
	private class LoadDataAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// A missing userUUID is sent as an empty value.
			String userUUID = getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userUUID","");
			String isRet = null;
			try {
				String uri= "https://api.shop.example/api.ashx"
						+"?method=Inquiry.Detail" + "&id="+params[0]+ "&&userUUID="
						+ userUUID;
				// Both a null response and a parsed response go through js.reLogin, whose return
				// value becomes the result. If parsing throws, the catch leaves isRet holding the
				// raw response text.
				isRet = HttpManage.httpGet(context, uri,null);
				if(isRet ==null){
					isRet = js.reLogin(null, uri, "get", null, null);
				}else{
					JSONObject obj =new JSONObject(isRet);
					isRet = js.reLogin(null, uri, "get", null,obj);
				}
			} catch (Exception e) {
				
			}
			return isRet;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result and a response without an "obj" field both end in the server
			// error toast, leaving the current display and perData unchanged.
			if(!StringUtil.isEmpty(result)){
				try {
					JSONObject obj = new JSONObject(result);
					perData = obj.getString("obj");
					// Clearing before setDataByType keeps the SKU rows and divider from being
					// added twice.
					viewGroup.removeAllViews();
					setDataByType();
				} catch (JSONException e) {
					MyToast.show(context, "服务器异常！",Toast.LENGTH_SHORT);
				}
			}else{
				MyToast.show(context, "服务器异常！",Toast.LENGTH_SHORT);
			}
		}
	}
}
