/*
 * Shows one sample order fetched from the server and lets the user act on it by user type:
 * suppliers can enter delivery details, and buyers can send a reminder to ship. On start, the
 * Order.Detail request runs in the background while initViews sets up the shipping rows. When the
 * request returns, onPostExecute fills the views, sets the call and message targets, and resets
 * the delivery button. The activity is both the confirm dialog's click listener and the callback
 * for the reminder request, so onPositiveClick and onPostExcuteAction work as one pair.
 */
package com.ralralix.origin.activity.correcting3;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.C_GoodsDetailActivity_;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.domain.ContactStoreAsyncTask;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask.PostExcuteAction;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.CommonShowDialog;
import com.ralralix.origin.view.CommonShowDialog.CommonDialogClickListener;
import com.ralralix.origin.view.MyToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.correcting3_pgg_take_sample_detail)
public class C3_TakeSampleDetail extends C_BaseActivity implements CommonShowDialog.CommonDialogClickListener, HTTPSubmitDataAyscTask.PostExcuteAction {
	@ViewById
	View entranceShop,entranceShop1;
	@ViewById
	ImageView iv_shop_logo;
	@ViewById
	TextView tv_store_name,tv_send_msg,tv_contacts,tv_address_detail,tv_contact_number,payChoice,tv_goods_title,
	tv_call,tv_submit_time,tv_order_number,tv_delivery_time,tv_express_delivery,tv_write_delivery,purchase_desc;
	
	/**
	 * Keeps a reference to the activity for the inner listeners and tasks, which cast it back to
	 * this class, to Activity, or to its listener interfaces.
	 */
	private Context context = this;
	CommonShowDialog dialog;
	/**
	 * samId is the order id, sent as "id" when loading and as "OrderId" when submitting; action
	 * decides whether the shipped rows are shown.
	 */
	private String samId,action;
	private PopupWindow pop;
	
	@AfterViews
	void initAll() {
		// Both extras are read before the load task starts, because the task builds its URI from
		// samId.
		action = getIntent().getStringExtra("action");
		samId = getIntent().getStringExtra("samId");
		// The task runs asynchronously, so initViews always runs before onPostExecute, and any
		// listener set there can be replaced once the data arrives.
		new LoadDataAsyncTask().execute();
		initViews();
		initDatas();
		addListeners();
	}

	private void initViews() {
		if(Properties.getSession() !=null) {
			String uType = Properties.getUserType();
			if(uType != null && uType.equals("Buyer")) {
				// With a session, the "action" extra must be present. For "send", the delivery
				// time is shown and the write-delivery button is hidden; otherwise the shipping
				// rows are hidden and the button waits for a delivery.
				if(action.equals("send")) {
					tv_write_delivery.setVisibility(View.GONE);
					tv_delivery_time.setVisibility(View.VISIBLE);
				} else {
					tv_write_delivery.setText("提醒发货");
					tv_express_delivery.setVisibility(View.GONE);
					tv_order_number.setVisibility(View.GONE);
					tv_delivery_time.setVisibility(View.GONE);
					//点击暂无操作
					tv_write_delivery.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			} else {
				if(action.equals("send")) {
					tv_write_delivery.setVisibility(View.GONE);
					tv_delivery_time.setVisibility(View.VISIBLE);
				} else {
					tv_write_delivery.setText("填写发货");
					tv_express_delivery.setVisibility(View.GONE);
					tv_order_number.setVisibility(View.GONE);
					tv_delivery_time.setVisibility(View.GONE);
					// Non-buyers keep this listener after loading, because onPostExecute only
					// changes their label.
					tv_write_delivery.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							writeDelivery();
						}
					});
				}
			}
		}
	}

	private void initDatas() {

	}

	private void addListeners() {
		
	}
	
	private void writeDelivery() {
		// The popup layout is measured before the window is created, so the window gets the
		// layout's natural height and the full screen width.
		View popupView = getLayoutInflater().inflate(R.layout.dialog_write_delivery, null);
		final EditText inputCmpny = (EditText)popupView.findViewById(R.id.inputCmpny);
		final EditText inputExprNum = (EditText)popupView.findViewById(R.id.inputExprNum);
		TextView submit = (TextView)popupView.findViewById(R.id.submit);
		// UNSPECIFIED has mode bits of zero, so the literal 0 passed as the width spec is also an
		// unspecified spec, and neither dimension is constrained.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		popupView.measure(0, w);
		int height = popupView.getMeasuredHeight();
		pop = new PopupWindow(popupView, DeviceUtil.getScreenPixels(this).getWidth(), height);
		// A fully transparent background leaves only the inflated layout visible.
		ColorDrawable cd = new ColorDrawable(0);
		pop.setBackgroundDrawable(cd);
		pop.setAnimationStyle(R.style.vertical_slide);
		pop.update();
		// The popup needs the soft keyboard for its two inputs, and the window resizes so the
		// fields stay visible above it.
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Fades the activity window to half opacity while the popup is open; the dismiss listener
		// fades it back to 1.0.
		setAlphaValueAnimation(1.0f, 0.5f);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setAlphaValueAnimation(0.5f, 1.0f);
			}
		});
		pop.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// A touch outside the popup closes it and is consumed; any other touch passes
				// through to the popup.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pop.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The company is checked before the tracking number, so only the first missing
				// field is reported.
				if(StringUtil.isEmpty(inputCmpny.getText().toString())) {
					MyToast.show(context, "请输入物流公司！", Toast.LENGTH_SHORT);
				} else if(StringUtil.isEmpty(inputExprNum.getText().toString())) {
					MyToast.show(context, "请输入物流单号！", Toast.LENGTH_SHORT);
				} else {
					// The popup closes right after the request starts; no post-execute callback is
					// set, so this activity never sees the result.
					new HTTPSubmitDataAyscTask((Activity) context, C3_TakeSampleDetail.js, false, false).execute(getSubmitDeliveryParams(inputExprNum.getText().toString(),inputCmpny.getText().toString()));
					if(pop!=null) {
						pop.dismiss();
					}
				}
			}
		});
	}
	
	private String getSubmitDeliveryParams(String expressNumber,String deliveryName) {
		 // Builds an Order.Delivery post, pairing the typed tracking number and company name with
		 // the order id and the current user's UUID.
		 return Utils.getPostRequestParams("Order.Delivery", "OrderId="+ samId, 
				 "ExpressNumber="+ expressNumber, "DeliveryName="+deliveryName,"userUUID=" + Properties.getUserUUID());
	}
	
	/**
	 * ValueAnimator exists only from API 11 onward.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)  
	private void setAlphaValueAnimation(float start, float end) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// On each animation frame, the current value is written into the window's alpha
				// attribute, so the whole activity fades gradually.
				float mBgAlpha = (Float) animation.getAnimatedValue();

				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = mBgAlpha;
				getWindow().setAttributes(lp);
			}
		});
		valueAnimator.start();
	}
	
	/**
	 * 联系商铺主
	 */
	void contactStoreHost(String PHONE_NUM) {
		// Does nothing when the number is null or no session exists; if starting the task throws,
		// a network-error toast is shown instead.
		try {
			if(PHONE_NUM != null) {
				if(Properties.getSession() != null) {
					new ContactStoreAsyncTask((Activity)context).execute(PHONE_NUM);
				}
			}
		} catch (Exception e) {
			MyToast.show(context, "网络开小差了，稍后再试！", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 呼叫电话
	 */
	void callPhonePr(String PHONE_NUM) {
		if(PHONE_NUM != null) {
			Intent it = new Intent();
			it.setAction(Intent.ACTION_CALL);
			// ACTION_CALL dials directly rather than opening the dialer; the number is trimmed so
			// stray whitespace does not enter the tel: URI.
			it.setData(Uri.parse("tel:" + PHONE_NUM.trim()));
			startActivity(it);
		}
	}
	
	
	/**
	 * Fetches the order detail on a background thread and passes the raw response, or null,
	 * through js.reLogin. Any exception leaves the result null, and onPostExecute then fails to
	 * parse it and shows the load-error toast.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			try {
				String getURI = Utils.getGetRequestURI("Order.Detail", "id="+samId,"userUUID="+Properties.getUserUUID());
				result = HttpManage.httpGet(context, getURI, null);
				if(result == null) {
					result = ((C3_TakeSampleDetail) context).js.reLogin(null, getURI, "get", null, null);
				} else {
					result = ((C3_TakeSampleDetail) context).js.reLogin(null, getURI, "get", null, new JSONObject(result));
				}
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject rootJo = new JSONObject(result);
				JSONObject itemObj = rootJo.getJSONObject("obj");
				JSONObject buyerObj;
				if(!StringUtil.isEmpty(itemObj.getString("Buyer"))) {
					buyerObj = itemObj.getJSONObject("Buyer");
				} else {
					buyerObj = new JSONObject();
					buyerObj.put("fdBuyeImage", "");
					buyerObj.put("fdBuyeName", "");
					buyerObj.put("fdBuyeMobile", "");
				}
				JSONObject productObj = itemObj.getJSONObject("Product");
				JSONObject storeObj = itemObj.getJSONObject("Store");
				String remarks;
				// An empty "Remarks" shows a fixed "no sample remarks entered" message instead.
				if(!StringUtil.isEmpty(itemObj.getString("Remarks"))) {
					remarks = itemObj.getString("Remarks");
				} else {
					remarks = "未填写拿样备注信息";
				}
				purchase_desc.setText(remarks);
				tv_contacts.setText(itemObj.getString("Contact"));
				tv_contact_number.setText(itemObj.getString("Phone"));
				tv_address_detail.setText(itemObj.getString("Address"));
				payChoice.setText(itemObj.getString("DeliveryMode"));
				tv_store_name.setText(storeObj.getString("fdShopName"));
				if(!StringUtil.isEmpty(storeObj.getString("fdShopImage"))) {
					BitmapManage.getInstance(context).get(storeObj.getString("fdShopImage"), iv_shop_logo);
				}
				// Both shop entrances open the goods detail with the product JSON as its
				// "per_data" extra.
				entranceShop1.setOnClickListener(new EntranceProductListener(productObj.toString()));
				entranceShop.setOnClickListener(new EntranceProductListener(productObj.toString()));
				final String phoneNum;
				// Suppliers reach the buyer's mobile and everyone else reaches the shop phone; the
				// same number serves both the call and message buttons.
				if(Properties.getUserType().equalsIgnoreCase("supplier")) {
					phoneNum = buyerObj.getString("fdBuyeMobile");
				} else {
					phoneNum = storeObj.getString("fdShopPhone");
				}
				tv_call.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						callPhonePr(phoneNum);
					}
				});
				tv_send_msg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactStoreHost(phoneNum);
					}
				});
				tv_goods_title.setText(productObj.getString("fdProdName"));
				tv_submit_time.setText("提交时间：" + itemObj.getString("OrderAt"));
				tv_delivery_time.setText("发货时间：" + itemObj.getString("SendAt"));
				tv_express_delivery.setText(itemObj.getString("Delivery"));
				tv_order_number.setText("单号：" + itemObj.getString("ExpressNumber"));
				// Re-applies the button per user type once data is in. For buyers, the listener
				// set in initViews is replaced with a confirm dialog whose buttons call back into
				// this activity.
				if(Properties.getSession()!=null) {
					if(Properties.getUserType() != null && Properties.getUserType().equalsIgnoreCase("Buyer")) {
						tv_write_delivery.setText("提醒发货");
							tv_write_delivery.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog = new CommonShowDialog(context,"确定提醒发货?").createDialog(context).setCommonDialogClickListener((CommonDialogClickListener) context);
									dialog.show();
								}
							});
					} else {
						tv_write_delivery.setText("填写发货");
					}
				}
			} catch (Exception e) {
				MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
			}
		}
	}
	/**
	 * Carries one product's JSON text into the goods detail screen on click.
	 */
	class EntranceProductListener implements OnClickListener {
		String per_data;
		public EntranceProductListener(String per_data) {
			this.per_data = per_data;
		}
		@Override
		public void onClick(View v) {
			Intent it = new Intent(context, C_GoodsDetailActivity_.class);
			it.putExtra("per_data", per_data);
			context.startActivity(it);
		}
	}
	/**
	 * Sends an Order.Urging request and registers this activity as its post-execute action.
	 * Registering after execute still works, because execute runs on the main thread and the
	 * task's completion is delivered there after this method returns.
	 */
	@Override
	public void onPositiveClick() {
		((HTTPSubmitDataAyscTask) new HTTPSubmitDataAyscTask((Activity) context, C_BaseActivity.js, true, false).execute(getSubmitParams())).setPostExcuteAction((PostExcuteAction) context);
	}
	
	/**
	 * 提醒发货参数
	 */
	private String getSubmitParams() {
		 return Utils.getPostRequestParams("Order.Urging", "OrderId="+ samId, "userUUID=" + Properties.getUserUUID());
	}
	
	@Override
	public void onNegativeClick() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * An err_code of 0 or 1 counts as success; any other code shows the server's err_msg. A null
	 * result, or a missing or unparsable "error", shows the busy toast. The confirm dialog is
	 * closed in every case.
	 */
	@Override
	public void onPostExcuteAction(String result) {
		if(context != null) {
			if(result != null) {
				try {
					JSONObject resJo = new JSONObject(result);
					JSONObject errJo = new JSONObject(resJo.getString("error"));
					int errCode = errJo.getInt("err_code");
					if(errCode == 1 || errCode == 0){
						MyToast.show(context, "操作成功!", Toast.LENGTH_SHORT);
					} else {
						MyToast.show(context, errJo.getString("err_msg"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
			}
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
