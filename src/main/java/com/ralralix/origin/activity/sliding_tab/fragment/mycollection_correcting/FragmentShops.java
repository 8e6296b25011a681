/*
 * Shows the logged-in user's favourite shops in a ReFlashListView filled from one HTTP GET, with
 * no click handling on rows. onCreateView and reLogin reset the paging state and call setData,
 * which starts LoadDataAsyncTask after 500 ms. doInBackground fetches the Shop favourites for the
 * stored userUUID, and onPostExecute turns each entry into a row map with icon, name, position and
 * per_data. The inherited flags firstLoadData and isRefreshData decide whether a response builds a
 * new list, replaces the rows or is appended.
 */
package com.ralralix.origin.activity.sliding_tab.fragment.mycollection_correcting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.sliding_tab.fragment.correctingbase.C_BaseFragment;
import com.ralralix.origin.adapter.MyCollectingShopsAdapter;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏-店铺
 */
@SuppressLint("ValidFragment")
public class FragmentShops extends C_BaseFragment
        implements ReFlashListView.IReflashListener,
        ReFlashListView.ILoadListener {
    // 列表适配
    private MyCollectingShopsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-data tip starts hidden and is shown only by an empty response.
        findByIdView = inflater.inflate(R.layout.correcting_my_collecting_fragment_shop, container, false);
        no_data_tip = findByIdView.findViewById(R.id.no_data_tip);
        no_data_tip.setVisibility(View.GONE);
        context = getActivity();
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;
        // With firstLoadData true, onPostExecute reads total_size and creates a new menu_list and
        // adapter for the first response.
        firstLoadData = true;
        isRefreshData = false;
        totalNum = 0;
        lastNum = 0;
        setData();
        return findByIdView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // 重新登录
    public void reLogin() {
        // The list is emptied in place before the adapter is notified, so the list view redraws
        // with no rows while the new request runs.
        if (menu_list != null) {
            menu_list.removeAll(menu_list);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        no_data_tip.setVisibility(View.GONE);
        context = getActivity();
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;
        firstLoadData = true;
        isRefreshData = false;
        totalNum = 0;
        lastNum = 0;
        setData();
    }

    private void showList(ArrayList<Map<String, Object>> menu_list) {
        // The adapter is created once, together with the list view lookup and the refresh and load
        // listener registration; later calls pass the list to onDateChange.
        if (null == adapter) {
            listview = (ReFlashListView) findByIdView.findViewById(R.id.listview);
            listview.setReflashListener(this);
            listview.setILoadListener(this);
            adapter = new MyCollectingShopsAdapter(context, menu_list);
            listview.setAdapter(adapter);
        } else {
            adapter.onDateChange(menu_list);
        }
    }

    private void setData() {
        if (firstLoadData) {
        }
        // After 500 ms this callback starts the task with PAGE_ACCOUNT and 1 on the thread that
        // created the Handler; no loading indicator is shown first.
        @SuppressLint("HandlerLeak") Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // 加载数据
                new LoadDataAsyncTask().execute(PAGE_ACCOUNT, 1);
                return false;
            }
        });
        handler.sendEmptyMessageDelayed(100, 500);
    }

    public void setReflashData() {
        // The refresh flag makes onPostExecute replace the rows instead of appending them.
        isRefreshData = true;
        new LoadDataAsyncTask().execute(menu_list.size(), 1);
    }

    private void setOnloadData() {
    }

    @Override
    public void onReflash() {
        // The refresh task is started after 500 ms, and the pull animation ends right away with
        // the current rows; the new rows arrive later through onPostExecute.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                setReflashData();
                showList(menu_list);
                listview.reflashComplete();
            }
        }, 500);
    }

    @Override
    public void onLoad() {
        // totalNum comes from total_size on the first load and is compared with the number of rows
        // shown.
        int $rate = 500;
        if (menu_list.size() == totalNum) {
            $rate = 500;
        }
        Handler handler = new Handler();
        // After the delay the current rows are redrawn and the load footer is ended through
        // loadComplete.
        handler.postDelayed(new Runnable() {
            public void run() {
                setOnloadData();
                showList(menu_list);
                listview.loadComplete();
            }
        }, $rate);
    }

    /**
     * 异步加载数据
     */
    private class LoadDataAsyncTask extends AsyncTask<Integer, Void, String> {
        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty response keeps the rows and only ends the loading indicator on a
            // first load.
            if (StringUtil.isEmpty(result)) {
                if (firstLoadData)
                    complete();
                return;
            }
            JSONArray jsonArray;
            String[] icons;
            String[] names;
            String[] addrs;
            String[] datas;
            try {
                JSONObject obj = new JSONObject(result);
                // The response needs a list field that parses as a JSON array; otherwise the catch
                // below shows a toast.
                jsonArray = new JSONArray(obj.getString("list"));
                icons = new String[jsonArray.length()];
                names = new String[jsonArray.length()];
                addrs = new String[jsonArray.length()];
                datas = new String[jsonArray.length()];
                // An empty page clears the rows on a refresh and shows the no-data tip when there
                // is no list view yet or it reports fewer than 3 items.
                if (jsonArray.length() == 0) {
                    if (firstLoadData)
                        complete();
                    if (isRefreshData) {
                        isRefreshData = false;
                        menu_list.removeAll(menu_list);
                        showList(menu_list);
                        lastNum = 0;
                    }
                    if (null == listview) {
                        no_data_tip.setVisibility(View.VISIBLE);
                    }
                    if (listview != null && listview.getCount() < 3) {
                        no_data_tip.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    String fdShopImage = "";
                    String position = "";
                    // Both the image and fdShopNum come from the nested Object string inside one
                    // try.
                    try {
                        fdShopImage = new JSONObject(jsonArray
                                .getJSONObject(i).getString("Object"))
                                .getString("fdShopImage");
                        position = new JSONObject(jsonArray.getJSONObject(i)
                                .getString("Object"))
                                .getString("fdShopNum");
                    } catch (Exception e) {
                        // If either read fails, both fall back to empty strings, so a row whose
                        // image was found but whose number is missing also loses its image.
                        fdShopImage = "";
                        position = "";
                    }
                    icons[i] = fdShopImage;
                    // The title is read outside the inner try, so a missing fdFavoObjectTitle
                    // drops the whole page through the outer catch.
                    names[i] = jsonArray.getJSONObject(i).getString("fdFavoObjectTitle");
                    addrs[i] = position;
                    // The complete entry is kept as JSON text under per_data.
                    datas[i] = jsonArray.getJSONObject(i).toString();
                }
            } catch (Exception e) {
                // On a parse failure only a toast is shown; menu_list stays unchanged.
                MyToast.show(context, "数据加载异常!", Toast.LENGTH_SHORT);
                return;
            }
            // 添加数据到menu_list
            if (firstLoadData) {
                try {
                    // total_size is nested as a JSON string inside property; on failure totalNum
                    // keeps the 0 from the reset.
                    totalNum = Integer.parseInt(new JSONObject(new JSONObject(result).getString("property")).getString("total_size"));
                } catch (Exception e) {
                }
            }
            // A refresh empties the list in place and refills it, keeping the existing adapter.
            if (isRefreshData) {
                isRefreshData = false;
                menu_list.removeAll(menu_list);
                addDataToList(icons, names, addrs, jsonArray, datas);
                showList(menu_list);
                lastNum = menu_list.size();
            } else {
                // A first load makes a new list object, so adapter is cleared to make showList
                // bind a new adapter to it.
                if (firstLoadData) { // 初始加载
                    firstLoadData = false;
                    menu_list = new ArrayList<>();
                    addDataToList(icons, names, addrs, jsonArray, datas);
                    adapter = null;
                    showList(menu_list);
                } else { // 加载更多
                    // Loading more appends to the bound list, notifies the adapter and advances
                    // the page counter.
                    addDataToList(icons, names, addrs, jsonArray, datas);
                    adapter.notifyDataSetChanged();
                    currentPage++;
                }
                lastNum = menu_list.size();
            }
        }

        /**
         * 加载数据到集合
         */
        private void addDataToList(String[] icons, String[] names,
                                   String[] addrs, JSONArray jsonArray, String[] datas) {
            // The arrays are indexed in step with jsonArray; each entry becomes one map with keys
            // icon, name, position and per_data.
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("icon", icons[i]);
                map.put("name", names[i]);
                map.put("position", addrs[i]);
                map.put("per_data", datas[i]);
                menu_list.add(map);
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Runs on a background thread; userUUID is an empty string when LOGIN_INFO has none.
            String isRet = null;
            // 获取登录用户id
            String userUUID = context.getSharedPreferences("LOGIN_INFO", Context.MODE_PRIVATE).getString("userUUID", "");
            try {
                // 拼接url
                String url = "https://api.mall.example/api.ashx?method=Favorites.List&type=Shop&userUUID="
                        + userUUID + "&data=null&";
                // The raw body, or null, is passed to C_BaseActivity.js.reLogin and its return
                // becomes the task result. If the body is not valid JSON, the raw body is
                // returned.
                isRet = HttpManage.httpGet(context, url, null);
                if(isRet==null)
                    isRet = C_BaseActivity.js.reLogin(null, url, "get", null, null);
                else
                    isRet = C_BaseActivity.js.reLogin(null, url, "get", null, new JSONObject(isRet));
            } catch (Exception e) {
            }
            return isRet;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 页面销毁时，关闭对话框，归零currentPage和PAGE_ACCOUNT的值等参数
        complete();
        // Paging values return to their starting values, matching what onCreateView sets when the
        // view is rebuilt.
        currentPage = 1;
        PAGE_ACCOUNT = Properties.PAGE_SIZE;
    }
}
