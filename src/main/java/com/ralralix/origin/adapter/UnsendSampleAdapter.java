/*
 * Backs a list of sample orders that have not yet shipped, binding each SampleModel into a reused
 * row and choosing the row's buttons by the user type read from Properties. Buyer rows open a
 * confirm dialog whose positive click posts an "Order.Urging" request, while other rows open a
 * bottom popup that collects a logistics company and tracking number and posts "Order.Delivery".
 * Both paths store the tapped row in the static POSITION, which the parameter builders read later,
 * so the list should not change between the tap and the submit. Requests run through
 * HTTPSubmitDataAyscTask with this adapter as the result callback, and onPostExcuteAction reads
 * the reply and shows a toast. The context is cast to Activity and to C3_MyTakeSample, so the
 * adapter must be created with that activity.
 */
package com.ralralix.origin.adapter;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.C_GoodsDetailActivity_;
import com.ralralix.origin.activity.correcting3.C3_MyTakeSample;
import com.ralralix.origin.activity.sliding_tab.fragment.my_take_sample.model.SampleModel;
import com.ralralix.origin.domain.ContactStoreAsyncTask;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.CircleImageView;
import com.ralralix.origin.view.CommonShowDialog;
import com.ralralix.origin.view.MyToast;

import java.util.List;

import org.json.JSONObject;

public class UnsendSampleAdapter extends BaseAdapter implements CommonShowDialog.CommonDialogClickListener, HTTPSubmitDataAyscTask.PostExcuteAction {

    /**
     * Indexed both by the position passed to getView and by POSITION when a request is built.
     */
    List<SampleModel> models;
    LayoutInflater inflater;
    Context context;
    /**
     * Holds the latest confirm dialog so onNegativeClick and onPostExcuteAction can close it.
     */
    CommonShowDialog dialog;
    /**
     * Static, so every instance shares it; click handlers set it from the tapped row's tag before
     * the dialog or popup opens.
     */
    private static int POSITION;
    /**
     * Replaced by a new window on each writeDelivery call.
     */
    private PopupWindow pop;//物流下单窗口

    public UnsendSampleAdapter(Context context, List<SampleModel> models) {
        this.models = models;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the given list reference itself, so later changes the caller makes to that list show
     * up on the next redraw.
     */
    public void onDateChange(List<SampleModel> models) {
        this.models = models;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Taken as a final local so the click listener below can capture this row's model.
        final SampleModel sm = models.get(position);
        ViewHolder holder = null;
        // A recycled row reuses the holder stored in its tag instead of repeating the findViewById
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_unsend_sample, null);

            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_goods_title = (TextView) convertView.findViewById(R.id.tv_goods_title);
            holder.tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);
            holder.tv_contact_business = (TextView) convertView.findViewById(R.id.tv_contact_business);
            holder.tv_remind_delivery = (TextView) convertView.findViewById(R.id.tv_remind_delivery);
            holder.iv_shop_logo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.profile_image = (CircleImageView) convertView.findViewById(R.id.profile_image);
            holder.tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
            holder.v_image = (ImageView) convertView.findViewById(R.id.v_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /**
         * 联系商家
         */
        holder.tv_contact_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactStoreHost(sm.getContactPhone());
            }
        });
        holder.tv_time.setText(sm.getCreatedTime());
        holder.tv_goods_title.setText(sm.getProductName());
        holder.tv_name.setText(sm.getUserName());
        holder.tv_store_name.setText(sm.getStoreName());
        holder.tv_remind_delivery.setText(sm.getRemind());

        holder.iv_shop_logo.setTag(sm.getProductIcon());
        BitmapManage.getInstance(context).get(sm.getProductIcon(), holder.iv_shop_logo);
        holder.profile_image.setTag(sm.getUserIcon());
        BitmapManage.getInstance(context).get(sm.getUserIcon(), holder.profile_image);
        // Read back in the tv_remind click handlers; because it is reset on every bind, a recycled
        // row reports its current position.
        holder.tv_remind.setTag(position);
        // With no session neither branch runs, so the row keeps the texts, listeners and
        // visibility from its previous binding or from the layout.
        if (Properties.getSession() != null) {
            // A null user type falls into the else branch and gets the delivery-entry controls.
            if (Properties.getUserType() != null && Properties.getUserType().equalsIgnoreCase("Buyer")) {
                holder.tv_contact_business.setText("联系商家");
                holder.tv_remind.setText("提醒发货");
                holder.tv_remind_delivery.setVisibility(View.GONE);
                /**
                 * 提醒发货
                 */
                holder.tv_remind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        POSITION = (int) v.getTag();
                        new CommonShowDialog(context, "确定提醒发货?");
                        // The adapter is the dialog's listener, so confirming leads to
                        // onPositiveClick and cancelling to onNegativeClick.
                        dialog = CommonShowDialog.createDialog(context).setCommonDialogClickListener(UnsendSampleAdapter.this);
                        dialog.show();
                    }
                });
                // The store name and v_image are shown and the buyer's own name and avatar are
                // hidden.
                holder.tv_store_name.setVisibility(View.VISIBLE);
                holder.v_image.setVisibility(View.VISIBLE);
                holder.tv_name.setVisibility(View.GONE);
                holder.profile_image.setVisibility(View.GONE);
            } else {
                holder.tv_contact_business.setText("联系采购商");
                holder.tv_remind.setText("填写发货");
                /**
                 * 填写发货
                 */
                holder.tv_remind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        POSITION = (int) v.getTag();
                        writeDelivery();
                    }
                });
                // The reverse case: the reminder text and the buyer's name and avatar are shown,
                // and the store fields are hidden.
                holder.tv_remind_delivery.setVisibility(View.VISIBLE);
                holder.tv_store_name.setVisibility(View.GONE);
                holder.v_image.setVisibility(View.GONE);
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.profile_image.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * 填写发货弹窗
     */
    private void writeDelivery() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_write_delivery, null);
        final EditText inputCmpny = (EditText) contentView.findViewById(R.id.inputCmpny);
        final EditText inputExprNum = (EditText) contentView.findViewById(R.id.inputExprNum);
        TextView submit = (TextView) contentView.findViewById(R.id.submit);
        // Measuring with UNSPECIFIED gives the content's natural height, so the popup is exactly
        // that tall and as wide as the screen.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        contentView.measure(width, height);
        int measuredHeight = contentView.getMeasuredHeight();
        pop = new PopupWindow(contentView, DeviceUtil.getScreenPixels((Activity) context).getWidth(), measuredHeight);
        ColorDrawable cd = new ColorDrawable(0x000000);
        pop.setBackgroundDrawable(cd);
        pop.setAnimationStyle(R.style.vertical_slide);
        pop.update();
        // Lets the soft keyboard open for the two EditTexts and resize the window around it.
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // Anchored to the activity's decor view with bottom gravity and zero offset, so it sits
        // along the bottom edge.
        pop.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dims the activity window from full to half alpha while the popup is open; the dismiss
        // listener below runs the reverse.
        setAlphaValueAnimation(1.0f, 0.5f);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlphaValueAnimation(0.5f, 1.0f);
            }
        });
        // A touch outside the popup closes it and is consumed, while other touches pass on to the
        // popup's own views.
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pop.dismiss();
                    return true;
                }
                return false;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The company is checked first, then the number; if either is empty a toast is
                // shown and the popup stays open.
                if (StringUtil.isEmpty(inputCmpny.getText().toString())) {
                    MyToast.show(context, "请输入物流公司！", Toast.LENGTH_SHORT);
                } else if (StringUtil.isEmpty(inputExprNum.getText().toString())) {
                    MyToast.show(context, "请输入物流单号！", Toast.LENGTH_SHORT);
                } else {
                    ((HTTPSubmitDataAyscTask) new HTTPSubmitDataAyscTask((Activity) context, ((C3_MyTakeSample) context).js, true, false).execute(getSubmitDeliveryParams(inputExprNum.getText().toString(), inputCmpny.getText().toString()))).setPostExcuteAction(UnsendSampleAdapter.this);
                    // The popup closes only once both fields passed and the request has started.
                    if (pop != null) {
                        pop.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 填写发货请求参数
     */
    private String getSubmitDeliveryParams(final String expressNumber, final String deliveryName) {
        // For example, if POSITION is 2 and that model's samId is 57, the order part becomes
        // "OrderId=57", sent with the number, company and user UUID.
        return Utils.getPostRequestParams("Order.Delivery", "OrderId=" + String.valueOf(models.get(POSITION).getSamId())
                , "ExpressNumber=" + expressNumber, "DeliveryName=" + deliveryName, "userUUID=" + Properties.getUserUUID());
    }

    /**
     * ValueAnimator first appeared in Honeycomb, hence the API annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setAlphaValueAnimation(float start, float end) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // On each frame the animated value is written into the activity window's alpha, so
                // 0.5 renders the whole window half transparent behind the popup.
                float mBgAlpha = (float) animation.getAnimatedValue();
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.alpha = mBgAlpha;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }

    /**
     * Does nothing if the phone or the session is null; any exception while creating or starting
     * the task shows a network-error toast.
     */
    void contactStoreHost(String PHONE_NUM) {
        try {
            if (PHONE_NUM != null && Properties.getSession() != null) {
                new ContactStoreAsyncTask((Activity) context).execute(PHONE_NUM);
            }
        } catch (Exception e) {
            MyToast.show(context, "网络开小差了，稍后再试！", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends the urge request for the model at POSITION; the dialog stays open until
     * onPostExcuteAction closes it.
     */
    @Override
    public void onPositiveClick() {
        ((HTTPSubmitDataAyscTask) new HTTPSubmitDataAyscTask((Activity) context, ((C3_MyTakeSample) context).js, true, false).execute(getSubmitParams())).setPostExcuteAction(this);
    }

    private String getSubmitParams() {
        // For example, samId 57 gives "OrderId=57" together with the current user UUID.
        return Utils.getPostRequestParams("Order.Urging", "OrderId=" + models.get(POSITION).getSamId(), "userUUID=" + Properties.getUserUUID());
    }

    @Override
    public void onNegativeClick() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPostExcuteAction(String result) {
        // The reply is JSON whose "error" field is itself a JSON string, for example
        // {"error":"{\"err_code\":0}"}, which counts as success.
        if (context != null) {
            if (result != null) {
                try {
                    String err_second = new JSONObject(result).getString("error");
                    JSONObject err = new JSONObject(err_second);
                    int errCode = err.getInt("err_code");
                    // Codes 0 and 1 both mean success; any other code shows the server's err_msg
                    // text.
                    if (errCode == 1 || errCode == 0) {
                        // The application context is used here, while the other toasts use the
                        // adapter's context.
                        MyToast.show(DemoApplication.getInstance().getApplicationContext(), "操作成功!", Toast.LENGTH_SHORT);
                        // Only supplier users trigger relogin on the host activity; a null user
                        // type throws inside the try and ends in the busy toast.
                        if (context != null && Properties.getUserType().equalsIgnoreCase("supplier")) {
                            ((C3_MyTakeSample) context).relogin();
                        }
                    } else {
                        MyToast.show(context, err.getString("err_msg"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    // Catches both JSON parse failures and missing keys.
                    MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
                }
            } else {
                MyToast.show(context, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT);
            }
            // Runs after every outcome; on the delivery path, dialog is whatever confirm dialog
            // was last stored, if any.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Caches one row's views so a recycled row skips the view lookups.
     */
    class ViewHolder {
        TextView tv_time;
        TextView tv_name;
        TextView tv_store_name;
        ImageView iv_shop_logo;
        CircleImageView profile_image;
        TextView tv_goods_title;
        TextView tv_remind;
        TextView tv_remind_delivery;
        TextView tv_contact_business;
        ImageView v_image;
    }

    /**
     * Opens the goods detail screen and passes its string under the "per_data" extra.
     */
    class EntranceProductListener implements View.OnClickListener {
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
}
