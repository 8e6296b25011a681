/*
 * Keeps an unpacked copy of the lcdh web bundle in app storage up to date, then shows one of its
 * pages in the WebView. A subclass's onCreate sets its layout and calls initAtChildActivity, which
 * shows a loading dialog, binds the progress views and starts GetModifyDateAsyncTask. That task
 * compares the server's modify time and the unpacked folder size with values saved in
 * SharedPreferences. It then either calls init(true) at once or runs LoadDataAsyncTask to
 * download, unzip and add the bridgeJs assets before calling init(true). The static ToatlAccount
 * and currentValue carry progress between the tasks and the progress view.
 */
package com.ralralix.origin.activity.modify.base_activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.DemoApplication;
import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HTTPHeaderUtils;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.FileUtil;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.modify.DaoHang1Activity;
import com.ralralix.origin.activity.modify.DaoHang2Activity;
import com.ralralix.origin.activity.modify.DaoHang3Activity;
import com.ralralix.origin.activity.modify.DaoHangF1Activity;
import com.ralralix.origin.domain.JavascriptInterfaceFunction;
import com.ralralix.origin.utils.ActivityManage;
import com.ralralix.origin.utils.ZipUtil;
import com.ralralix.origin.view.LoadingDialog;
import com.ralralix.origin.view.MyToast;
import com.ralralix.origin.view.downloadprogress.DownLoadProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Subclasses must call setContentView with a layout holding textview and spring_progress_view
 * before initAtChildActivity, because loadViews looks them up by id and init and both tasks use
 * them.
 */
public class DaoHangBaseActivity extends ModifyBaseActivity {

    //lcdh压缩包的下载地址
    protected static final String DownZipPath = "https://api.shop.example/plugin/upload/web/Shop/lcdh/lcdh.zip";
    /**
     * Local zip target, set in onCreate: files dir + "/RalraLix/lcdh" + the extension after the
     * last dot of DownZipPath, so a ".zip" URL gives <filesDir>/RalraLix/lcdh.zip, next to the
     * lcdh folder it is unpacked into.
     */
    protected String SAVE_FILE_PATH;
    /**
     * Used both as SharedPreferences file name and key; holds the server modify time in
     * milliseconds, 0 when never saved or after a failed update.
     */
    protected static final String LCDH_ZIP_Last_Modify = "LCDH_ZIP_Last_Modify";
    /**
     * Same file-and-key use; holds the size of the unpacked lcdh folder as measured after the last
     * successful unpack.
     */
    protected static final String LCDH_ZIP_SIZE = "LCDH_ZIP_SIZE";
    /**
     * Progress scale. It starts at 0.1 so the bar has a nonzero max before any download. During a
     * download it is reset to 0 and then counts the bytes received, and every later progress step
     * is a fraction of it. Being static, it carries over to later instances.
     */
    protected static float ToatlAccount = 0.1f;
    /**
     * Last progress value published, always set as a fraction of ToatlAccount.
     */
    protected static float currentValue = 0;
    protected LoadingDialog progressDialog = null;//加载框
    protected TextView textView;//加载时显示百分比
    protected DownLoadProgressView progressView;//环绕进度

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SAVE_FILE_PATH = getFilesDir() + "/RalraLix/lcdh"+ DownZipPath.substring(DownZipPath.lastIndexOf("."));
    }

    /**
     * 显示加载框，加载view和数据
     */
    protected  void initAtChildActivity(){
        // The dialog comes first so it shows while views are bound and the check runs; it stays up
        // until complete() is called from init or a leave path.
        loading();
        //1.加载view
        loadViews();
        //2.加载数据
        loadData();
    }

    /**
     *  从网络拉取数据
     */
    protected void loadData() {
        // 开启异步线程执行htpp和下载
        new GetModifyDateAsyncTask().execute();
    }

    /**
     * 创建View
     */
    protected void loadViews() {
        //加载view(进度条)
        textView = (TextView) findViewById(R.id.textview);
        progressView = (DownLoadProgressView) findViewById(R.id.spring_progress_view);
        initViews();
        // On first use this max is the starting 0.1, replaced by the real byte count once a
        // download finishes.
        progressView.setMaxCount(ToatlAccount);
        progressView.setCurrentCount(0);
    }

    /**
     *  初始化并加载页面
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void init(boolean isShowPathHeadUri){

        // Progress UI is hidden here because init is the end point of both the up-to-date path and
        // the post-download path.
        textView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        activityManage = ActivityManage.getInstance();
        activityManage.addActivity(this);
        // Precondition: the intent carries extras with a path entry.
        path = getIntent().getExtras().get("path").toString();
        query = getIntent().getExtras().getString("query");
        // The page is chosen by exact class name, so a class that only extends one of the four
        // keeps the empty name and the URL points at the lcdh folder itself.
        String htmlFileName = "";
        if (this.getClass().getName().equals(DaoHang1Activity.class.getName())){
            htmlFileName = "1_daohang1.html";
        }
        else if (this.getClass().getName().equals(DaoHang2Activity.class.getName())){
            htmlFileName = "1_daohang2.html";
        }
        else if(this.getClass().getName().equals(DaoHang3Activity.class.getName())){
            htmlFileName = "1_daohang3.html";
        }
        else if (this.getClass().getName().equals(DaoHangF1Activity.class.getName())){
            htmlFileName = "1_daohang-1.html";
        }
        if(isShowPathHeadUri)
            path = "file:///"+getFilesDir()+"/RalraLix/lcdh/"+htmlFileName+"?"+query;
        application = (DemoApplication)getApplication();
        // The bridge is registered as androidNative before loadUrl so the loaded page can call it.
        js = new JavascriptInterfaceFunction(getApplicationContext(), webview,this, mWebSettings);
        webview.addJavascriptInterface(js, "androidNative");

        DemoApplication.getInstance().setMineActivity(this);

        isOncreateLoaded = true;

        webview.loadUrl(path);
        // Dismisses the loading dialog as soon as loading starts, not when the page finishes.
        complete();
        webview.getSettings().setCacheMode(webview.getSettings().LOAD_DEFAULT);

    }

    /*
    显示加载对话框
     */
    @Override
    public void loading() {
        // The dialog is reused while it exists; complete() nulls it, so the next call builds a new
        // one.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.createDialog(this);
            progressDialog.setMessage("");
        }
        progressDialog.show();
    }
    //数据加载完毕，取消显示进度条
    @Override
    public void complete(){
        // The null check lets init, finish, onDestroy and toGoBack all call this in any order and
        // any number of times.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        complete();
        super.onDestroy();
    }

    @Override
    public void finish() {
        complete();
        super.finish();
    }

    @Override
    public boolean toGoBack(View v) {
        complete();
        return super.toGoBack(v);
    }

    /**
     * @docRoot 上次更新时间修改，或者上次更新的zip长度不一致，则直接开始线程更新
     */
    class GetModifyDateAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread; onPostExecute treats an empty result as a network failure.
            return HttpManage.httpGetFileLastModifyedTime(getApplicationContext(), DownZipPath, null);
        }

        @Override
        protected void onPostExecute(String currrentModifyTime) {
            super.onPostExecute(currrentModifyTime);
            // Defaults to 0 when nothing is saved, so a first run differs from any real server
            // time.
            long lastModifyTime = getSharedPreferences(LCDH_ZIP_Last_Modify, Context.MODE_PRIVATE).getLong(LCDH_ZIP_Last_Modify, 0l);

            // An empty result shows the failure toast but does not return; parsing it below
            // throws, and the catch then starts a download.
            if (StringUtil.isEmpty(currrentModifyTime)){
                MyToast.show(getApplicationContext(), "网络连接失败！！", Toast.LENGTH_SHORT);
                textView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }

            // The RFC 1123 form of HTTP dates (weekday, day, month name, year, time, zone);
            // Locale.US makes the English day and month names parse on any device locale.
            String pattern = "EEE, dd MMM yyyy HH:mm:ss z";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            try {
                Date d = sdf.parse(currrentModifyTime);

                // New server time: it is saved first, then a full download runs; if that download
                // fails, LoadDataAsyncTask resets the saved time to 0 so the next check downloads
                // again.
                if (d.getTime() != lastModifyTime){
                    // 修改
                    // 设置最新的modify更新时间
                    getSharedPreferences(LCDH_ZIP_Last_Modify, Context.MODE_PRIVATE).edit()
                            .putLong(LCDH_ZIP_Last_Modify, d.getTime()).commit();
                    // 开启异步开始线程
                    new LoadDataAsyncTask().execute(0f);
                }
                else{
                    // Same server time: the unpacked folder is measured again and compared exactly
                    // with the size saved after the last unpack, so any difference in the files
                    // triggers a fresh download.
                    final float unZipFileLength = FileUtil.getDirSize(new File(getFilesDir() + "/RalraLix/lcdh"));
                    float unZipFileLengthExist = getSharedPreferences(LCDH_ZIP_SIZE, Context.MODE_PRIVATE).getFloat(LCDH_ZIP_SIZE, 0.f);
                    if (unZipFileLengthExist != unZipFileLength){
                        // 修改
                        // 设置最新的modify更新时间
                        getSharedPreferences(LCDH_ZIP_Last_Modify, Context.MODE_PRIVATE).edit()
                                .putLong(LCDH_ZIP_Last_Modify, d.getTime()).commit();
                        // 开启异步开始线程
                        new LoadDataAsyncTask().execute(0f);
                    }
                    else{
                        //一样，直接执行
                        init(true);
                    }
                }
            }
            catch (Exception e){
                // 修改
                // 开启异步开始线程
                new LoadDataAsyncTask().execute(0f);
            }
        }

    }

    /**
     * @docRoot 开启异步开始线程
     */
    class LoadDataAsyncTask extends AsyncTask<Float, Float, String> {

        /**
         * Result of the whole update, read in onPostExecute; it becomes true only after the zip is
         * fully written, and unpacking or asset copying can clear it again.
         */
        protected boolean isOk;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts.
            textView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Float... params) {
            // The start argument is overwritten at once; the first step shown is 4.5% of
            // ToatlAccount, still 0.1 at this point, so 0.0045.
            currentValue = params[0];
            progressView.setMaxCount(ToatlAccount);
            currentValue = ToatlAccount*0.045f;
            publishProgress(currentValue);
            //通过网络更新下载文件
            downFile(DownZipPath);
            return null;
        }

        /**
         * @docRoot 通过网络更新下载文件
         */
        protected Boolean downFile(String FileUrl){
            // Plain GET with the shared request headers; the body is streamed to SAVE_FILE_PATH in
            // 1 KB chunks.
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(FileUrl);
            HTTPHeaderUtils.setRequestHeader(get);
            HttpResponse response;
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                response = client.execute(get);
                HttpEntity entity = response.getEntity();
                entity.getContentLength();
                is = entity.getContent();
                if(is!=null){

                    //判断文件目录是否存在
                    File fileDir = new File(getFilesDir(), "RalraLix");
                    // Only the RalraLix directory is created here; the zip file is written
                    // straight into it.
                    if (!fileDir.exists() && !fileDir.isDirectory()) {
                        System.out.println("//不存在");
                        fileDir.mkdir();
                    } else {
                        System.out.println("//目录存在");
                    }
                    //保存前，如果存在就删除
                    File f = new File(SAVE_FILE_PATH);
                    // Any earlier zip is removed before the new one is written.
                    if (f.exists()) {
                        f.delete();//删除
                    }
                    File file = new File(SAVE_FILE_PATH);
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int ch;
                    // The max is reset to 0 and grows with each chunk, so afterwards it equals the
                    // bytes received, e.g. 2,097,152 for a 2 MB file; later percentages are
                    // relative to that.
                    ToatlAccount = 0;
                    while((ch = is.read(buf))!=-1){
                        fileOutputStream.write(buf,0,ch);
                        ToatlAccount += ch;
                    }
                }
                if(fileOutputStream!=null){
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                // The bar max now becomes the real byte count.
                progressView.setMaxCount(ToatlAccount);
                isOk = true;
            } catch (ClientProtocolException e) {
                isOk = false;
            }
            catch (IOException e) {
                isOk = false;
            }
            finally {
                FileUtil.closeQuietly(is);
                FileUtil.closeQuietly(fileOutputStream);
            }
            // On a network or write error the unzip step is skipped and isOk stays false.
            if (!isOk) {
                return isOk;
            }

            // unZipFile can still set isOk back to false.
            unZipFile();
            return isOk;
        }

        /**
         * @docRoot 解压zip文件
         */
        protected void unZipFile() {
            //以下是解压的工作
            String unZipFilePath = getFilesDir().getAbsolutePath()+"/RalraLix/lcdh/";
            try {
                // Steps published: 5% before unzipping, 55% after, 65% once the zip is deleted,
                // then 75% to 100% inside the asset copy; for 2,097,152 bytes, 55% is 1,153,433.6.
                currentValue = ToatlAccount*0.05f;
                publishProgress(currentValue);
                // Unpacks into <filesDir>/RalraLix/lcdh/, the folder init later loads the page
                // from.
                ZipUtil.unZipFile(SAVE_FILE_PATH, unZipFilePath);
                currentValue = ToatlAccount*0.55f;
                publishProgress(currentValue);
                //删除zip文件
                File f = new File(SAVE_FILE_PATH);
                // Only the unpacked folder is kept, and that folder is what the next version check
                // measures.
                if (f.exists()) {
                    f.delete();//删除
                }
                currentValue = ToatlAccount*0.65f;
                publishProgress(currentValue);
                //读取assets中储存的目录
                copyFilesFassets(DaoHangBaseActivity.this.getApplicationContext(), "ralralix/bridgeJs", unZipFilePath+"/bridgeJs");
                // Measured after bridgeJs is copied in, so the saved size includes those files and
                // matches what GetModifyDateAsyncTask measures next time.
                final float unZipFileLength = FileUtil.getDirSize(new File(getFilesDir() + "/RalraLix/lcdh"));
                getSharedPreferences(LCDH_ZIP_SIZE, Context.MODE_PRIVATE).edit()
                        .putFloat(LCDH_ZIP_SIZE, unZipFileLength).commit();
            } catch (Exception e) {
                // Any failure here makes onPostExecute reset the saved modify time.
                isOk = false;
            }
        }

        /**
         * @docRoot 将assets中的bridgeJs文件夹复制到应用私有目录中
         */
        public void copyFilesFassets(Context context,String oldPath, String newPath) {
            try {
                // AssetManager.list returns an empty array for a plain file, so the length test
                // tells a directory from a file; an empty asset directory is also taken as a file,
                // and opening it fails into the catch.
                String fileName[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
                currentValue = ToatlAccount*0.75f;
                publishProgress(currentValue);
                if (fileName.length > 0) {//如果是目录
                    File file = new File(newPath);
                    // mkdirs also creates any missing parent folders.
                    file.mkdirs();//如果文件夹不存在，则递归
                    for (String fileAll : fileName) {
                        // Recursion mirrors the asset tree, so oldPath/x lands at newPath/x at any
                        // depth.
                        copyFilesFassets(context,oldPath + "/" + fileAll,newPath + "/" + fileAll);

                        // Published after each child is copied.
                        currentValue = ToatlAccount*0.85f;
                        publishProgress(currentValue);
                    }
                } else {//如果是文件
                    InputStream is = context.getAssets().open(oldPath);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(new File(newPath));
                        byte[] buffer = new byte[1024];
                        int byteCount = 0;
                        while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                            fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                        }
                        fos.flush();//刷新缓冲区
                        is.close();
                        fos.close();
                    } finally {
                        FileUtil.closeQuietly(is);
                        FileUtil.closeQuietly(fos);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOk = false;

            }
            // Every call, the recursive ones included, ends by publishing 95% and then 100%, so
            // the bar can drop back to 75% or 85% while a tree is still being copied.
            currentValue = ToatlAccount*0.95f;
            publishProgress(currentValue);
            currentValue = ToatlAccount;
            publishProgress(currentValue);
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            progressView.setCurrentCount(values[0]);
            DecimalFormat df = new DecimalFormat("0.00");

            float max = progressView.getMaxCount();
            String maxStr = "";
            if (max/1024 > 1 && max/1024 < 1024)
                maxStr = df.format(max/1024) +"KB";
            else{
                maxStr = df.format(max/1024/1024)+"MB";
            }


            float curr = progressView.getCurrentCount();
            String currentStr = "";
            if (curr/1024 > 1 && curr/1024 < 1024)
                currentStr = df.format(curr/1024) +"KB";
            else{
                currentStr = df.format(curr/1024/1024)+"MB";
            }

            // The percent is the current count over ToatlAccount times 100; 1,153,433.6 of
            // 2,097,152 gives "55.00%".
            textView.setText("加载："+currentStr+" / "+ maxStr +"   完成："+df.format(progressView.getCurrentCount()/ToatlAccount*100)+"%");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure the saved time is reset to 0 so the next visit downloads again;
            // init(true) runs either way and loads whatever files are present.
            if (!isOk) {
                getSharedPreferences(LCDH_ZIP_Last_Modify, Context.MODE_PRIVATE).edit()
                        .putLong(LCDH_ZIP_Last_Modify, 0l).commit();
            }
            //更新成功,或者更新失败
            init(true);
        }
    }


}
