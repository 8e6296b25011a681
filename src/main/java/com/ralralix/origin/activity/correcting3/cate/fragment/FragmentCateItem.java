/*
 * Shows one second-level category: a banner gallery of ads that advances on its own, a title, and
 * a grid of third-level category tiles. onCreateView inflates the layout once and, through
 * initData, builds the title and grid, then the gallery with its dots and timers, then focuses the
 * gallery. A Timer task posts the next position to autoGalleryHandler every five seconds and
 * blocks while its timeCondition is false. onPause clears that flag; onResume clears timeFlag, and
 * a watcher thread that sees it cleared sets both back and wakes the task. A tile opens goods
 * search for its key, and a banner click goes to adHelper.
 */
package com.ralralix.origin.activity.correcting3.cate.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.BitmapManage;
import com.ralralix.frame.utils.DeviceUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.frame.utils.TranslatingUtil;
import com.ralralix.origin.activity.correcting.C_Searching_GoodsActivity;
import com.ralralix.origin.activity.correcting3.cate.image_switch.GuideGallery;
import com.ralralix.origin.activity.correcting3.cate.image_switch.ImageAdapter;
import com.ralralix.origin.activity.sliding_tab.fragment.correctingbase.C_BaseFragment;
import com.ralralix.origin.domain.AdvertiseClickHelper;
import com.ralralix.origin.domain.CategoryFirst;
import com.ralralix.origin.domain.CategorySecond;
import com.ralralix.origin.domain.CategoryThird;
import com.ralralix.origin.view.LoadingDialog;
import com.ralralix.origin.view.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The framework recreates fragments through the empty constructor, which leaves menu_list,
 * secondMenu, adHelper and inflater null. onCreateView then takes the context from the activity,
 * so such a fragment shows the failure texts until the host replaces it with a loaded one.
 */
@SuppressLint({"HandlerLeak", "ValidFragment"})
public class FragmentCateItem extends C_BaseFragment {
    public LoadingDialog progressDialog = null;
    // Index of the indicator dot now drawn as current. It starts at 0 to match the first dot
    // initGallery marks, and changePointView moves it.
    private int positon = 0;
    public Timer autoGallery;
    TextView secondTitle;
    Context context;
    /************
     * 轮播图片
     ********/
    public List<String> urls;
    private ArrayList<Map<String, Object>> menu_list;
    public GuideGallery images_ga;
    public LinearLayout pointLinear;
    public Thread timeThread = null;
    // The watcher thread reads and resets this under the timeTaks lock; onResume is the only place
    // that clears it.
    public boolean timeFlag = true;
    // Set by onDestroy to end the watcher loop, which checks it once after each 1.5 second sleep.
    private boolean isExit = false;
    public ImageTimerTask timeTaks = null;
    // Set only by the data constructor; getView builds no tiles while it is null.
    LayoutInflater inflater;
    // This fragment's own grid. reflushData and the image sizing in getView act on it.
    public GridView myGridView;
    public MyCateGridAdapter gridAdapter;
    private LinearLayout secondCate;
    List<CategoryFirst> firstList;
    CategorySecond secondMenu;
    Intent intent;
    Uri uri;
    // Last position the timer task asked the gallery to show.
    int gallerypisition = 0;
    private AdvertiseClickHelper adHelper;
    // Pixel width taken by the left list. Tiles are sized from it only when it is above zero, so
    // setLeftListviewWidth has to run before the grid draws its tiles.
    private int leftListviewWidth;
    private int index_ = 0;

    // Inflated once and kept, so a later onCreateView returns the same tree without rebuilding it,
    // and isFragmentVisible does nothing until it exists.
    private View contentView;

    Handler delayLoadDataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    public FragmentCateItem() {
    }


    // Only stores the data and builds an inflater from the given context; no views are made until
    // onCreateView.
    public FragmentCateItem(ArrayList<Map<String, Object>> menu_list,
                            List<CategoryFirst> firstList, CategorySecond secondMenu, Context context, AdvertiseClickHelper adHelper) {
        this.menu_list = menu_list;
        this.firstList = firstList;
        this.context = context;
        this.adHelper = adHelper;
        this.secondMenu = secondMenu;
        inflater = LayoutInflater.from(context);
    }

    // Acts only once the view exists and only when made visible. It re-enables the timer task so
    // the next run posts a position, and starts timeThread when its interrupted flag is set.
    // Hiding does nothing here; onPause is what stops the carousel.
    public void isFragmentVisible(boolean isVisble) {
        if (contentView == null) return;
        if (isVisble) {
            if (timeTaks != null)
                timeTaks.timeCondition = true;

            if (timeThread != null && timeThread.isInterrupted() == true) {
                timeThread.start();
            }
        }
    }


    // The order matters: initAllView needs contentView, initGalleryImgs sets images_ga and starts
    // the timers, and galleryGetFocus only acts once images_ga is set.
    private void initData() {
        initAllView(contentView);

        initGalleryImgs();

        galleryGetFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The build runs on the first call only, so returning to the fragment shows the same views
        // and keeps the running timers.
        if (contentView == null) {
            if (context == null)
                context = getActivity();
            contentView = inflater.inflate(R.layout.correcting3_ralralix_cate_fragment_pro_type, null);

            initData();

            complete();
        }
        return contentView;
    }

    // Appends to secondCate, in this order, an optional title, a grid of secondMenu's third-level
    // list and a 28 dp white spacer. Without secondMenu it only shows a toast and adds nothing.
    // Each call appends again, so it runs once per fragment unless reflushData finds no grid yet.
    void initAllView(View view) {
        secondCate = (LinearLayout) view.findViewById(R.id.secondCate);
        if (secondMenu == null) {
            MyToast.show(context, "二级分类获取失败，请点击重新获取", Toast.LENGTH_SHORT);
            return;
        }
            if (!StringUtil.isEmpty(secondMenu.getSecName())) {
                RelativeLayout title = (RelativeLayout) inflater.inflate(
                        R.layout.correcting3_ralralix_cate_gridview_title, null);
                secondCate.addView(title);
                secondTitle = (TextView) title.findViewById(R.id.secondTitle);
                secondTitle.setText(secondMenu.getSecName());
            }

                RelativeLayout myGridViewPr = (RelativeLayout) inflater.inflate(
                        R.layout.correcting3_ralralix_cate_gridview, null);
                myGridView = (GridView) myGridViewPr.findViewById(R.id.gridView);
                secondCate.addView(myGridViewPr);
                // Once this adapter exists, reflushData swaps its list instead of building views
                // again.
                gridAdapter = new MyCateGridAdapter(secondMenu.getThirdList());
                myGridView.setAdapter(gridAdapter);
                gridAdapter.notifyDataSetChanged();
            myGridView.setFocusable(false);

        // 设置一个view没啥意义
        View v = new View(context);
        v.setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                TranslatingUtil.Dp2Px(context, 28.0F));
        v.setLayoutParams(ll);
        secondCate.addView(v);

    }

    // cs must be non-null. The grid refreshed is this fragment's gridAdapter; a fragment built
    // without a second level has none yet and builds its title and grid for cs.
    public void reflushData(CategorySecond cs) {
        if (gridAdapter == null) {
            secondMenu = cs;
            initAllView(contentView);
            return;
        }
        /** 适配器替换数据 */
        if (secondTitle != null) {
            secondTitle.setText(cs.getSecName());
        }
        gridAdapter.replushData(cs.getThirdList());
    }

    private void galleryGetFocus() {
        // 获得焦点实现开始轮播的功能
        if (images_ga != null) {
            images_ga.requestFocus();
            images_ga.setFocusable(true);
        }

    }

    /**********************************
     * Banner轮播图初始化
     *************************************/
    private void initGalleryImgs() {
        initGallery();

        // The task must exist before the watcher starts, because the watcher locks on it.
        timeTaks = new ImageTimerTask();
        autoGallery = new Timer();
        autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000); // 每隔5秒钟

        // Watcher: every 1.5 s, if onResume has cleared timeFlag, sets timeFlag again and then
        // re-enables and wakes the task, so there is one wake per resume.
        timeThread = new Thread() {
            @Override
            public void run() {
                while (!isExit) {
                    try {
                        // An interrupt only cuts this sleep short; the loop goes on until isExit
                        // is set.
                        Thread.sleep(1500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    // The same monitor the task waits on, so notifyAll here releases a task
                    // blocked in wait.
                    synchronized (timeTaks) {
                        if (!timeFlag) {
                            timeFlag = true;
                            timeTaks.timeCondition = true;
                            timeTaks.notifyAll();
                        }
                    }
                }
            }
        };
        timeThread.start();
    }

    /***********
     * 初始载入图片
     ******/
    public void initGallery() {

        // With no ads, images_ga, the dots and the click handler all stay unset.
        if (menu_list == null || menu_list.isEmpty()) {
            MyToast.show(context, "分类广告获取失败", Toast.LENGTH_SHORT);
            return;
        }
        images_ga = (GuideGallery) contentView.findViewById(R.id.image_wall_gallery);
        pointLinear = (LinearLayout) contentView.findViewById(R.id.gallery_point_linear);

        images_ga.setImageActivity(this);

        ImageAdapter adapter = new ImageAdapter(menu_list, this, context);
        images_ga.setAdapter(adapter);

        pointLinear.removeAllViews();
        // One dot per ad, with the first marked current to match positon's start of 0.
        for (int i = 0; i < menu_list.size(); i++) {
            ImageView pointImg = new ImageView(context);
            if (i == 0) {
                pointImg.setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                pointImg.setBackgroundResource(R.drawable.feature_point);
            }

            pointLinear.addView(pointImg);
        }

        images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 点击事件
                if (menu_list == null || menu_list.isEmpty()) {
                    return;
                }
                // The position is taken modulo the ad count so that any gallery position maps to
                // an ad: with 3 ads, position 7 gives ad 1.
                Map<String, Object> data = menu_list.get(position % menu_list.size());
                // Each ad map needs both linkUrl and advertiseID; calling toString on a missing
                // one throws.
                adHelper.onAdClickEvent(data.get("linkUrl").toString(), data.get("advertiseID").toString());
            }
        });

    }

    /*************************
     * 引导页图片选中变白点及其它操作
     *************************/
    public void changePointView(int cur) {
        // Nothing changes when either index has no child, so positon keeps the last valid dot.
        // With positon 0 and cur 2, dot 0 turns plain, dot 2 turns current and positon becomes 2.
        LinearLayout pointLinear = (LinearLayout) contentView.findViewById(R.id.gallery_point_linear);

        View older = pointLinear.getChildAt(positon);
        View newer = pointLinear.getChildAt(cur);
        if (older == null || newer == null) {
            return;
        }
        ImageView oldImg = (ImageView) older;
        ImageView newImg = (ImageView) newer;
        oldImg.setBackgroundResource(R.drawable.feature_point);
        newImg.setBackgroundResource(R.drawable.feature_point_cur);
        positon = cur;
    }


    /******************
     * 实现自动轮显图片
     *****************/

    final Handler autoGalleryHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:

                    images_ga.setSelection(msg.getData().getInt("pos"));

                    break;

                default:
                    break;
            }

        }
    };

    /**********
     * 広告轮显时间类
     ******/

    public class ImageTimerTask extends TimerTask {

        /**
         * Volatile so the Timer thread sees writes from the lifecycle methods, some of which are
         * made outside the lock.
         */
        public volatile boolean timeCondition = true;

        @Override
        public void run() {


            synchronized (this) {
                while (timeCondition != true) {
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                }
            }

            try {
                // The next position is the current selection plus one: a selection of 4 requests
                // 5.
                gallerypisition = images_ga.getSelectedItemPosition() + 1;

                System.out.println("" + gallerypisition);
                Message msg = new Message();
                Bundle date = new Bundle();
                date.putInt("pos", gallerypisition);
                msg.setData(date);
                msg.what = 1;

                // The message is sent from the Timer thread and applied by autoGalleryHandler.
                autoGalleryHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /****
     * 广告轮显 停止计时与开启计时
     ***/

    @Override
    public void onResume() {
        super.onResume();
        // The task is not woken here; within about 1.5 seconds the watcher sees timeFlag cleared
        // and re-enables it.
        timeFlag = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        // The task blocks at its next run until a resume, a visibility call or onDestroy sets the
        // flag again.
        if (timeTaks != null)
            timeTaks.timeCondition = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the watcher loop, cancels the timer, then sets the flag and notifies so a task
        // blocked in wait returns. Queued selection messages are dropped last so none reach the
        // gallery after destroy.
        isExit = true;
        if (autoGallery != null)
            autoGallery.cancel();
        if (timeTaks != null) {
            synchronized (timeTaks) {
                timeTaks.timeCondition = true;
                timeTaks.notifyAll();
            }
        }
        autoGalleryHandler.removeCallbacksAndMessages(null);
    }

    // One tile per third-level item. replushData swaps the list reference and redraws the grid.
    class MyCateGridAdapter extends BaseAdapter {
        List<CategoryThird> third;

        public MyCateGridAdapter(List<CategoryThird> third) {
            this.third = third;
        }

        @Override
        public int getCount() {
            return third.size();
        }

        public void replushData(List<CategoryThird> third) {
            this.third = third;
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return third.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @TargetApi(16)
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new tile is inflated on each call; convertView is not reused.
            LinearLayout llPr = null;
            if (inflater != null) {
                llPr = (LinearLayout) inflater.inflate(
                        R.layout.correcting3_ralralix_cate_gridview_imageview, null);

                // 每个小图占可用宽度的三分之一
                ImageView iv = (ImageView) llPr.findViewById(R.id.cateImg);
                if (leftListviewWidth > 0 && myGridView != null) {
                    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) myGridView.getLayoutParams();
                    // The available width is the screen minus the left list, both side margins and
                    // two horizontal spacings, split three ways. Screen 1080, list 240, margin 10,
                    // spacing 15 gives 1080 - 240 - 20 - 30 = 790, so each image is 263 px square.
                    int imgWidth = DeviceUtil.getScreenPixels((Activity) context).getWidth() -
                            leftListviewWidth - mp.leftMargin * 2 -
                            myGridView.getHorizontalSpacing() * 2;
                    iv.setLayoutParams(new LinearLayout.LayoutParams(imgWidth / 3, imgWidth / 3));
                }

                TextView tv = (TextView) llPr.findViewById(R.id.cateTitle);
                BitmapManage.getInstance(getActivity()).get(third.get(position).getThirdIcon(), iv);
                tv.setText(third.get(position).getThirdName());

                // The listener keeps this item's key and name for the search screen.
                llPr.setOnClickListener(new CateItemOnclick(third.get(position).getThirdKey(), third.get(position).getThirdName()));
            }
            return llPr;
        }
    }

    // 点击分类后跳转到商品搜索
    class CateItemOnclick implements View.OnClickListener {
        String key;
        String searchValue;

        public CateItemOnclick(String key, String searchValue) {
            super();
            this.key = key;
            this.searchValue = searchValue;
        }

        @Override
        public void onClick(View arg0) {
            Intent it = new Intent(context, C_Searching_GoodsActivity.class);
            it.putExtra("fromWhich", "商品SearchBar");
            it.putExtra("category", key);
            it.putExtra("searchValue", searchValue);
            startActivity(it);
        }
    }


    // Only tiles drawn after this call use the new width; tiles already built keep their size
    // until the grid redraws.
    public void setLeftListviewWidth(int leftListviewWidth) {
        this.leftListviewWidth = leftListviewWidth;
    }
}
