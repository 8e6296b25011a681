/*
 * Shows the signed-in user's shop profile and sends edits back to the server. When the views are
 * ready, LoadData requests StoreMgr.Get, getShopObj turns the reply into a ShopObj, and
 * setControlViewData fills the logo, the cover, up to three shop pictures and the text rows.
 * Tapping a text row opens an edit screen with the ShopObj, a row index and edit parameters.
 * Coming back runs onRestart, which reloads the shop without a loading dialog and refreshes the
 * stored session through a User.Detail request followed by a User.IM request. A message to
 * fillInUploadImgsHandler carrying a new logo or cover URI posts StoreMgr.Update with every
 * current field, and onPostExcuteAction reports the reply and starts the same session refresh.
 */
package com.ralralix.origin.activity.correcting3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.correcting3.model.ShopObj;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask;
import com.ralralix.origin.domain.HttpGetAsyncTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.RoundRectImageView;
import com.ralralix.origin.view.upload_progress_image.ProcessImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*基本解析访问的接口集
 * 1:StoreMgr.Get
	请求参数:
	StoreMgr.Get { userUUID } public;
	2:StoreMgr.Update
	请求参数:
	StoreMgr.Update{ userUUID, fdShopName, fdShopImage, fdShopLogo, fdShopProduct, fdShopSummary, Shopkeeper, fdShopTelephone, Phone } public;
 */
@EActivity(R.layout.correcting3_pgg_mine_shop_file_manage)
public class C3_MimeShopFileManageActivity extends C_BaseActivity implements HTTPSubmitDataAyscTask.PostExcuteAction {
  //Activity的context对象
  private Context context = this;
  //重新进入页面时不显示加载框
  private boolean isLimitLoading = false;
    //头像
    @ViewById
    RoundRectImageView shop_logo_img;
    //封面
    @ViewById
    RoundRectImageView shop_image_img;
    //店铺图片
    @ViewById
    RoundRectImageView shop_image_img_dianpu;
    //店铺图片
    @ViewById
    RoundRectImageView shop_image_img_dianpu2;
    //店铺图片
    @ViewById
    RoundRectImageView shop_image_img_dianpu3;
    //店铺名称
    @ViewById
    TextView tv_shop_name;
    //主营
    @ViewById
    TextView tv_mian_sell;
    //地址
    @ViewById
    TextView tv_address;
    //店铺简介
    @ViewById
    TextView tv_brief;
    //店主姓名
    @ViewById
    TextView tv_shop_host;
    //手机号码
    @ViewById
    TextView tv_mobile_phone;
    //联系电话
    @ViewById
    TextView tv_telphone;
    //控件内容数组
    public String[] modContent;
    //每个视图的控件头上填充文本内容
    public static final String[] modTip = {
            "店铺名称", "主营", "地址", "店铺简介", "店主姓名", "手机", "电话"
    };
    //进度条
    @ViewById
    ProcessImageView imgsProgress1, imgsProgress2;
    //获取店铺详细信息
    private LoadData loadData;
    //更新用户数据
    UpdateUserData updateUserData;
    //当前修改项目
    private int currModify;
    //商铺对象
    private ShopObj shopObj;
    //当前修改项目常量
    public static final String CurrModify = "CurrModify";
    //每个项目传递参数的名称
    public static final String ModParams = "ModParams";
    //商铺对象参数名称
    public static final String SHOPOBJ = "SHOPOBJ";
    /**变量初始化函数
     *
     */
    @AfterViews
    void initAll(){
        // Snapshots the seven row texts in modTip order before any shop data arrives, so
        // modContent holds what the layout shows at this moment, not the server values.
        getALLViewData();
        if(loadData == null){
            loadData = new LoadData();
        }
        // Starts the StoreMgr.Get request; its reply reaches reflashData through
        // LoadData.onPostExcuteAction.
        loadData.executeAction();
        // A message with what 100181 replaces IMG_URI1 and one with 100182 replaces IMG_URI2,
        // which onPreExcuteAction sends as fdShopLogo and fdShopImage; any other what value skips
        // the assignment but still goes on to submit.
        fillInUploadImgsHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 100181){
                    IMG_URI1 = msg.obj.toString();
                }else if(msg.what == 100182){
                    IMG_URI2 = msg.obj.toString();
                }
                // The update is posted only when context, js and a session are all present;
                // otherwise the new URI is kept and nothing is sent. The reply comes back to this
                // activity's onPostExcuteAction.
                if(context != null && js != null && Properties.getSession() != null){
                    HTTPSubmitDataAyscTask hsdt = new HTTPSubmitDataAyscTask((Activity) context, js, true, false);
                    hsdt.setPostExcuteAction(((C3_MimeShopFileManageActivity)context));
                    hsdt.execute(onPreExcuteAction());
                }
                // Returning false means this callback does not consume the message, so the
                // Handler's own handleMessage also runs.
                return false;
            }
        });
    }
    /**获取视图上所有控件上的内容
     *
     */
    private void getALLViewData() {
        // Index i lines up with modTip[i]; for example, modContent[3] is the brief text shown
        // under the 店铺简介 tip.
        modContent = new String[]{
            tv_shop_name.getText().toString(), tv_mian_sell.getText().toString(), tv_address.getText().toString(), tv_brief.getText().toString(), tv_shop_host.getText().toString(), tv_mobile_phone.getText().toString(), tv_telphone.getText().toString()
        };
    }

    /**重新进入页面时刷新店铺和用户数据
     *
     */
    @Override
    protected void onRestart() {
      // This flag is set before the reload so LoadData.onPreExcuteAction skips loading(); nothing
      // here sets it back, so every later reload is quiet too.
      isLimitLoading = true;
      super.onRestart();
      if(loadData == null){
          loadData = new LoadData();
      }
      loadData.executeAction();
      // Refreshes the stored session: User.Detail is sent with only userUUID, and its reply starts
      // the User.IM request inside updateUserData.
      updateUserData = new UpdateUserData("User.Detail");
      updateUserData.executeAction();
    }

    /**构建上传数据的请求参数
     *
     */
  private String onPreExcuteAction(){
      // All fields are sent together, so changing one image also resends the current text of the
      // other rows. For example, with IMG_URI1 set to "a", the logo part reads fdShopLogo=a. The
      // Images part built by getShopStoreImgs comes last.
      return Utils.getPostRequestParams("StoreMgr.Update", "fdShopImage=" + IMG_URI2, "fdShopLogo="
              + IMG_URI1, "fdShopName=" + tv_shop_name.getText(), "fdShopProduct=" + tv_mian_sell.getText(), "fdShopSummary=" + tv_brief.getText(),
              "ShopKeeper=" + tv_shop_host.getText(), "Phone=" + tv_mobile_phone.getText(), "fdShopTelephone=" + tv_telphone.getText(), "userUUID=" + Properties.getUserUUID(), getShopStoreImgs());
  }


    private String getShopStoreImgs() {
       // Joins the shop pictures with commas after "Images=" and drops the trailing comma. For
       // example, {"a","b"} builds Images=a,b, and is cut to Images=a,b. The default {""} from
       // getPropImgs builds Images=, and trims back to Images=. A null shopObj or a null list also
       // gives Images=.
       StringBuilder sb = new StringBuilder("Images=");
       if(shopObj == null || shopObj.getPropImages() == null){
         return sb.toString();
       }
      for(String url : shopObj.getPropImages()){
          sb.append(url+",");
      }
      if(sb.toString().lastIndexOf(",") != -1){
        sb = new StringBuilder(sb.toString().subSequence(0, sb.toString().lastIndexOf(",")));
      }
      return sb.toString();
    }

    /**
     * Handles the two-step session refresh. For a User.Detail reply, its obj replaces the
     * session's detail entry, the session is saved as o2OSetSession in the LOGIN_INFO preferences,
     * and User.IM is then requested with that obj's fdShopPhone. For a User.IM reply, its obj text
     * is parsed and replaces the huanxin entry in the same way. Any exception is caught silently,
     * so the chain stops there. A null result does nothing.
     */
    private void updateUserData(String result, String methodName) {
        if(result != null){
            if (methodName.equalsIgnoreCase("User.Detail")) {
                try {
                    JSONObject obj = new JSONObject(result).getJSONObject("obj");
                    JSONObject session = new JSONObject(Properties.getSession());
                    session.remove("detail");
                    session.put("detail", obj);
                    SharedPreferences sp = getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
                    // commit() writes the preferences synchronously before the User.IM request is
                    // started.
                    sp.edit().putString("o2OSetSession", session.toString()).commit();
                    updateUserData = new UpdateUserData("User.IM", "phone=" + obj.getString("fdShopPhone"));
                    updateUserData.executeAction();
                } catch (Exception e) {
                }
            }else if (methodName.equalsIgnoreCase("User.IM")) {
                try {
                    // Here obj is read as text and parsed again, so it may arrive either as a
                    // nested object or as a JSON string.
                    JSONObject huanXin = new JSONObject(new JSONObject(result).getString("obj"));
                    JSONObject session = new JSONObject(Properties.getSession());
                    session.remove("huanxin");
                    session.put("huanxin", huanXin);
                    SharedPreferences sp = getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE);
                    sp.edit().putString("o2OSetSession", session.toString()).commit();
                } catch (Exception e) {
                }
            }
        }
    }

    /**处理提交修改后服务器返回的结果
     *
     */
    @Override
    public void onPostExcuteAction(String result) {
        // A null result shows the generic failure toast. Any other reply must hold an error entry,
        // read as text and parsed again, that contains err_msg and err_code.
        if(result == null){
            MyToast.show(context, "修改失败，请稍后再试!", Toast.LENGTH_SHORT);
        }else{
            try {
                String errStr = new JSONObject(result).getString("error");
                String msg = new JSONObject(errStr).getString("err_msg");
                // err_code 0 and 1 both count as success and trigger a User.Detail refresh. A
                // non-numeric code or missing key throws, is caught, and shows the failure message.
                int code = Integer.parseInt(new JSONObject(errStr).getString("err_code"));
                if (code == 1 || code == 0) {
                    MyToast.show(context, msg, Toast.LENGTH_SHORT);
                    updateUserData = new UpdateUserData("User.Detail");
                    updateUserData.executeAction();
                }else{
                    // Any other code still shows the server's err_msg, but no session refresh
                    // follows.
                    MyToast.show(context, msg, Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                MyToast.show(context, "修改失败，请稍后再试!", Toast.LENGTH_SHORT);
            }
        }
    }

    /**将返回的Json数据解析成商铺对象并刷新控件
     *
     */
    private void reflashData(String result) {
        // A null or empty reply is ignored and the views keep their current text. A missing key in
        // getShopObj shows the load error toast.
        if(!StringUtil.isEmpty(result)){
           try {
                setControlViewData(getShopObj(result));
            } catch (JSONException e) {
                MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
           }
        }
    }

    /**将商铺数据填充到控件中
     *
     */
    private void setControlViewData(ShopObj so) {
        try {
            // shopObj is kept for getShopStoreImgs and for the edit screens. The logo and cover
            // URIs are reset to the server values, so a later update resends them unchanged unless
            // a handler message replaces them.
            shopObj = so;
            //店铺logo,店铺封面URI
            IMG_URI1 = so.getFdShopLogo();
            IMG_URI2 = so.getFdShopImage();
            BitmapManage.getInstance(this).get(so.getFdShopLogo(), shop_logo_img);
            BitmapManage.getInstance(this).get(so.getFdShopImage(), shop_image_img);
            String[] propImages = so.getPropImages();
            // Slot i is shown only when the list has an element i that is not empty. For example,
            // {"a"} shows the first slot and hides the second and third, and the {""} default
            // hides all three. A null list leaves all three as they were.
            if(propImages != null){
                if(propImages.length > 0 && !StringUtil.isEmpty(propImages[0])){
                    BitmapManage.getInstance(this).get(propImages[0], shop_image_img_dianpu);
                    shop_image_img_dianpu.setVisibility(View.VISIBLE);
                }else{
                   shop_image_img_dianpu.setVisibility(View.GONE);
                }
                if(propImages.length > 1 && !StringUtil.isEmpty(propImages[1])){
                    BitmapManage.getInstance(this).get(propImages[1], shop_image_img_dianpu2);
                    shop_image_img_dianpu2.setVisibility(View.VISIBLE);
                }else{
                    shop_image_img_dianpu2.setVisibility(View.GONE);
                }
                if(propImages.length > 2 && !StringUtil.isEmpty(propImages[2])){
                    BitmapManage.getInstance(this).get(propImages[2], shop_image_img_dianpu3);
                    shop_image_img_dianpu3.setVisibility(View.VISIBLE);
                }else{
                    shop_image_img_dianpu3.setVisibility(View.GONE);
                }
            }

            tv_shop_name.setText(so.getFdShopName());
            tv_mian_sell.setText(so.getFdShopProduct());
            tv_address.setText(so.getAddress());
            tv_brief.setText(so.getFdShopSummary());
            tv_shop_host.setText(so.getShopkeeper());
            tv_mobile_phone.setText(so.getPhone());
            tv_telphone.setText(so.getFdShopTelephone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**通过传入的字符串数据初始化商铺对象
     *
     */
    private ShopObj getShopObj(String result) throws JSONException {
        // Every key read here must be present, or getString or getJSONArray throws a JSONException
        // up to reflashData. The obj value is read as text and parsed again.
        JSONObject obj = new JSONObject(new JSONObject(result).getString("obj"));
        ShopObj so = new ShopObj();
        so.setFdShopName(obj.getString("fdShopName"));
        so.setFdShopImage(obj.getString("fdShopImage"));
        so.setFdShopLogo(obj.getString("fdShopLogo"));
        so.setFdShopProduct(obj.getString("fdShopProduct"));
        so.setFdShopSummary(obj.getString("fdShopSummary"));
        so.setShopkeeper(obj.getString("Shopkeeper"));
        so.setPhone(obj.getString("Phone"));
        so.setFdShopTelephone(obj.getString("fdShopTelephone"));
        so.setPropImages(getPropImgs(obj));
        so.setAddress(obj.getString("Address"));
        so.checkShopObj(so);
        return so;
    }

    /**获取商品详情图片集合
     *
     */
    @NonNull
    private String[] getPropImgs(JSONObject obj) throws JSONException {
        // An empty propImages array yields {""} rather than a zero-length array, so later code
        // always sees at least one entry; a missing propImages key throws.
        String[] pImgsTemps = new String[]{""};
        JSONArray pImgsTJsonArr = obj.getJSONArray("propImages");
        if(pImgsTJsonArr.length() > 0){
            pImgsTemps = new String[pImgsTJsonArr.length()];
            for(int pi=0; pi<pImgsTJsonArr.length(); pi++){
                pImgsTemps[pi] = pImgsTJsonArr.getString(pi);
            }
        }
        return pImgsTemps;
    }


    /**上传店铺LOGO
     * 
     */
    @Click
    void shop_logo(){
        // Passes the same arrays as shop_image; only the first argument, 1 here, differs.
        ProcessImageView[] progress = {imgsProgress1, imgsProgress2};
        ImageView[] imgs = {shop_logo_img, shop_image_img};
        setPhoto(1, progress, null, imgs);
    }

    /**上传店铺封面
     *
     */
    @Click
    void shop_image(){
        ProcessImageView[] progress = {imgsProgress1, imgsProgress2};
        ImageView[] imgs = {shop_logo_img, shop_image_img};
        setPhoto(2, progress, null, imgs);
    }

    /**上传商铺图片
     *
     */
    @Click
    void shop_image_dianpu(){
        if(shopObj != null){
            // Opens the picture screen only after StoreMgr.Get has filled shopObj; before that, a
            // tap does nothing.
            C3_MimeShopFileMngUpImgsActivity_.intent(this).extra(SHOPOBJ, shopObj).start();
        }
    }

    /**修改店铺名称
     *
     */
    @Click
    void shop_name(){
        // The index is the row's 1-based position in modTip: 1 店铺名称, 2 主营, 4 店铺简介, 5 店主姓名, 7 电话.
        // Rows 3 and 6 are the address and mobile number, which only show a toast. modParams is
        // {type name, current text, prompt text, label}, and ModType.TEXT+"" gives "TEXT" because
        // the enum's default toString returns its name.
        translateToWhich(1,new String[]{
            ModType.TEXT+"", tv_shop_name.getText().toString(), "请输入店铺名称!", "店铺名称"
        });
    }

    /**更改主营字符
     *
     */
    @Click
    void shop_main_sell() {
        translateToWhich(2, new String[]{
            ModType.TEXT+"", tv_mian_sell.getText().toString(), "请输入店铺主营!", "店铺主营"
        });
    }

    /**更改地址信息
     *
     */
    @Click
    void shop_address(){
        MyToast.show(this, "店铺地址不允许修改", Toast.LENGTH_SHORT);
    }

    /**修改店铺简介
     *
     */
    @Click
    void shop_introduction(){
        translateToWhich(4,new String[]{
                ModType.TEXT+"", tv_brief.getText().toString(), "请输入店铺简介!", "店铺简介"
        });
    }

    /**修改店主姓名
     *
     */
    @Click
    void shop_host_name(){
        translateToWhich(5, new String[]{
                ModType.TEXT+"", tv_shop_host.getText().toString(), "请输入店主姓名!", "店主姓名"
        });
    }

    /**更改手机号
     * 
     */
    @Click
    void phone(){
        MyToast.show(this, "手机号码不允许修改", Toast.LENGTH_SHORT);
    }

    /**修改电话号码
     *
     */
    @Click
    void telphone(){
        // Uses TELPHONE instead of TEXT, so the first parameter is "TELPHONE".
        translateToWhich(7, new String[]{
            ModType.TELPHONE+"", tv_telphone.getText().toString(), "请输入电话号码!", "电话号码"
        });
    }

    /**进入修改页面
     *
     */
    private void translateToWhich(int currModify, String[] modParams) {
        // shopObj is passed as it is, so it is still null if the first load has not finished.
        C3_MineShopFilePopWindows_.intent(this).extra(SHOPOBJ, shopObj).extra(CurrModify, currModify).extra(ModParams, modParams).start();
    }

    /**用来获取商铺数据
     *
     */
    class LoadData implements HttpGetAsyncTask.PostExcuteActionListern {
        /**执行请求动作
         *
         */
        public void executeAction() {
            // Requests StoreMgr.Get for the current user on FULL_TASK_EXECUTOR, with this object
            // receiving the callbacks before and after the request.
            String apiURL = Utils.getGetRequestURI("StoreMgr.Get", "userUUID=" + Properties.getUserUUID());
            HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask(this, js, context, apiURL);
            httpGetAsyncTask.executeOnExecutor(FULL_TASK_EXECUTOR);
        }
        /**请求加载数据之前的结果以及状态
         *
         */
        @Override
        public void onPreExcuteAction() {
            if (!isLimitLoading)
                loading();
        }
        /**加载数据成功之后的数据
         *
         */
        @Override
        public void onPostExcuteAction(String result) {
            // complete() is called first, for every reply, including null and empty ones that
            // reflashData then ignores.
            complete();
            reflashData(result);
        }
    }
  class UpdateUserData implements HttpGetAsyncTask.PostExcuteActionListern {
        String methodName;
        String[] params;

        public UpdateUserData(String methodName, String... params) {
            this.methodName = methodName;
            // userUUID is always added last. For example, ("User.IM", "phone=123") gives
            // {"phone=123", "userUUID=<current UUID>"}, and no extra params give just
            // {"userUUID=<current UUID>"}.
            if(params == null || params.length == 0){
                this.params = new String[] { "userUUID=" + Properties.getUserUUID() };
            }else{
                this.params = new String[params.length + 1];
                for(int i=0; i<params.length; i++){
                    this.params[i] = params[i];
                }
                this.params[this.params.length-1] = "userUUID=" + Properties.getUserUUID();
            }
        }

        public void executeAction() {
            String apiURL = Utils.getGetRequestURI(methodName, params);
            HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask(this, js, context, apiURL);
            httpGetAsyncTask.executeOnExecutor(FULL_TASK_EXECUTOR);
        }

        /**
         * Left empty, so these session requests never call loading().
         */
        @Override
        public void onPreExcuteAction() {
        }

        @Override
        public void onPostExcuteAction(String result) {
            // The reply goes to the outer updateUserData together with this request's methodName,
            // which selects the branch to run.
            complete();
            updateUserData(result, methodName);
        }
    }

    /**用来表示修改类型的枚举
     *
     */
    public static enum ModType{
        /**
         * Each constant's typeName equals its own name, and its index runs from 1 to 3 in
         * declaration order.
         */
        TEXT("TEXT", 1), PHONE("PHONE", 2), TELPHONE("TELPHONE", 3);
        private String typeName;
        private int index;
        /**修改类型枚举
         *
         */
        private ModType(String typeName, int index) {
            this.typeName = typeName;
            this.index = index;
        }

        /**
         * Looks up a constant by index in a linear scan: getType(3) returns "TELPHONE", and any
         * index outside 1 to 3 returns null.
         */
        public static String getType(int index){
           for(ModType m:ModType.values()){
               if (m.getIndex() == index){
                    return m.getTypeName();
               }
           }
           return null;
        };
        public String getTypeName() {
            return typeName;
        }

        /**
         * Enum constants are single shared instances, so a change made here is seen by every later
         * getType call.
         */
        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
