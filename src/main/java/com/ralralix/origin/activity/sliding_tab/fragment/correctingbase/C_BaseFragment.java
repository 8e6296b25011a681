/*
 * Base fragment that holds the list view, row data and paging fields which subclasses read and
 * write, plus a loading dialog created when first needed. loading creates the dialog on first use
 * and shows it, complete dismisses it and drops it, and onDestroyView calls complete so the dialog
 * does not outlive the view. Two helpers pick a request method name and a user type key from the
 * host activity's class.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.correctingbase;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralralix.origin.activity.RalraLixPurchActivity;
import com.ralralix.origin.activity.correcting3.C3_MimeShopItemSupplyActivity;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.LoadingDialog;
import com.ralralix.origin.view.ReFlashListView;

import java.util.ArrayList;
import java.util.Map;

public class C_BaseFragment extends Fragment {

	/**
	 * The inflated root view, which subclasses search for their child views.
	 */
	protected View findByIdView;
	protected Context context;
	protected ReFlashListView listview;
    public LoadingDialog progressDialog = null;

	protected ArrayList<Map<String,Object>> menu_list;
	protected View no_data_tip;

    //分页加载标记----------------------------------
    protected int currentPage = 1;//第一页
    /**
     * The page size and the flags below are defaults that subclasses reset together before a fresh
     * load.
     */
    protected int PAGE_ACCOUNT = Properties.PAGE_SIZE;//请求返回条数
    protected boolean firstLoadData = true;//第一次进入请求数据标记
    protected boolean isRefreshData = false;//是否已下拉刷新
    protected int totalNum = 0;//get total num
    protected int lastNum = 0;//上一次加载完成的条数

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        complete();
    }

    public void loading(){
        // When no dialog exists yet and context is still null, this returns without showing
        // anything, since the dialog needs a context; a dialog that is already showing is left as
        // it is.
        if(progressDialog == null){
            if(context == null)
                return;
            progressDialog = LoadingDialog.createDialog(context);
            progressDialog.setMessage("正在加载中...");
        }
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    public void complete(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns "Demand.List" when the host is a RalraLixPurchActivity and "Transfer.List" for any
     * other host.
     */
    public String getUrlMethodName(Context context){
        String urlSelect = "Transfer.List";
        if(context instanceof RalraLixPurchActivity){
            urlSelect = "Demand.List";
        }else if(context instanceof C3_MimeShopItemSupplyActivity){
            urlSelect = "Transfer.List";
        }
        return urlSelect;
    }


    /**
     * Returns "propShop.List" when the host is a C3_MimeShopItemSupplyActivity and "propBuyer" for
     * any other host.
     */
    public String getUserTypeName(Context context){
        String urlSelect = "propBuyer";//默认采购商查询
        if(context instanceof RalraLixPurchActivity){
            urlSelect = "propBuyer";
        }else if(context instanceof C3_MimeShopItemSupplyActivity){
            urlSelect = "propShop.List";
        }
        return urlSelect;
    }

}
