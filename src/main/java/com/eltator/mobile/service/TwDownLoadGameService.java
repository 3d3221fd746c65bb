/*
 * Downloads an APK over HTTP in the background, shows its progress in a status-bar notification
 * and opens the package installer when it finishes. Each start intent whose URL is not yet in the
 * map gets a notification and a MyTask. MyTask runs download() off the main thread, turns its
 * percent callbacks into progress messages, and hands the final success or failure message to
 * handMessage on the main thread. A DownLoasSpeed thread samples the shared byte counter every two
 * seconds for the speed text. Finished or failed URLs leave the map, and the service stops itself
 * once the map is empty.
 */
package com.eltator.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.eltator.mobile.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class TwDownLoadGameService extends Service {
    public static final String ACTION     = "android.intent.action.UpdateSoftService";
    public static final String KEY_NAME     = "name";
    public static final String KEY_URL     = "url";
    public static final String KEY_FILENAME  = "filename";
    public static final String KEY_PATH = "path";
    /**
     * Values for Message.what, dispatched by handMessage.
     */
    private final int TYPE_DOWNLOAD_FAIL = 1 ;
    private final int TYPE_DOWNLOAD_SUCC = 2 ;
    private final int TYPE_DOWNLOAD_PORGRESS = 3 ;
    /**
     * Progress values are whole percents, 0 to 100.
     */
    private final int PROGRESS_MAX = 100 ;
    private PendingIntent  mContentIntent = null ;
    private NotificationManager mNotificationManager = null ;
    /**
     * Keyed by download URL; an entry exists from sendNotification until onDownFail or onDownOver
     * removes it.
     */
    private HashMap<String , NotificationInfo> mMap = null ;
    /**
     * These length, name, path and speed fields are single per service, so with several downloads
     * they hold whatever the latest download or start intent wrote.
     */
    private int   mApkLength ;
    private String   mFileName;
    private String mPath;
    private Notification mNotification ;
    private static  TwDownLoadGameService mTwDownLoadService = null;
    private int   mCurrentLength ;
    /**
     * Written by the download thread and polled by the speed thread, so it is volatile.
     */
    private volatile boolean   mIsDownLoadFinish;
    private int mSpeed;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMessage(msg);
        }
    };
    /**
     * Returns the instance cached in the static field, building one with the plain constructor on
     * the first call.
     */
    public static TwDownLoadGameService getInstance() {
        if (mTwDownLoadService == null ) {
            mTwDownLoadService = new TwDownLoadGameService();
        }
        return mTwDownLoadService;
    }

    /**
     * Resumes when toFile already exists: its length becomes the start offset and a Range request
     * asks for the rest. Returns true when the stream ends or the file is already complete, false
     * on a non-200/206 code or any exception.
     */
    private boolean download(final String url, File toFile , AppDownUpdateListener listener ) {
        HttpURLConnection conn = null ;
        InputStream is = null ;
        OutputStream os = null ;
        int  length = 0 ;
        try {
            URL uri = new URL(url);
            conn = (HttpURLConnection)uri.openConnection();
            conn.setRequestMethod("GET");
            // Reading the length opens this first connection; it stays -1 if the server sends no
            // length.
            mApkLength = conn.getContentLength();
            int total = length  ;
            byte[] buffer = new byte[1024] ;
            if (!toFile.exists()) {
                toFile.createNewFile();
            }else{
                total = (int)toFile.length();    //总数
                // A Range header can only be set before a connection opens, so a fresh connection
                // is made for the resumed request.
                conn.disconnect();
                uri = new URL(url);
                conn = (HttpURLConnection)uri.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Range", "bytes=" + total + "-" + mApkLength);  //设置请求数据位置
                // For example, 2048000 bytes on disk and a 2048000-byte content length means
                // nothing is left to fetch.
                if (total == mApkLength) {     //判断字节相等是，已经下载完毕
                    return true ;
                }
            }
            // Starting percent from bytes already on disk, e.g. 512000 of 2048000 gives 25.
            int percentNow , percent = (int)(100 * (total*1.0/mApkLength)) ;

            if (null!=listener) {
                listener.onUpdate(percent) ;  //更新进度条
            }
            int code = conn.getResponseCode() ;
            if (code == HttpURLConnection.HTTP_OK ||code == HttpURLConnection.HTTP_PARTIAL) {  //200：请求到资源   206请求到资源片段
                is = conn.getInputStream() ;
                if (code == HttpURLConnection.HTTP_OK) {  //服务器不认 Range 时发来整个文件：从头写
                    total = 0;
                }
                // Appends only when resuming with a 206 reply; a fresh file or a 200 reply is
                // written from the start.
                os = new FileOutputStream(toFile,total > 0);
                int readLength;
                // The speed thread runs until mIsDownLoadFinish turns true.
                DownLoasSpeed  speedTask = new DownLoasSpeed();
                mIsDownLoadFinish = false;
                new Thread(speedTask).start();
                while (true) {
                    readLength = is.read(buffer);
                    if (readLength > 0) {
                        os.write(buffer , 0 ,readLength);
                        total += readLength ;
                        // Published for the speed thread to sample.
                        mCurrentLength = total;
                        percentNow = (int)(100 * (total*1.0/mApkLength)) ;
                        // The listener fires only when the whole percent rises, so at most about
                        // 100 updates are sent.
                        if (percentNow > percent) {
                            percent = percentNow ;
                            if (null!=listener) {
                                listener.onUpdate(percent) ;
                            }
                        }
                    }
                    if (readLength == -1) {
                        mIsDownLoadFinish = true;
                        break;
                    }
                }
            }else {
                return false  ;
            }
            return true ;
        } catch (Exception e) {
            e.printStackTrace();
            return false ;
        }finally{
            // Set here as well so the speed thread also ends after an exception or an early
            // return.
            mIsDownLoadFinish = true;
            if (is!=null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os!=null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn!=null) {
                conn.disconnect();
            }
        }
    }

    public TwDownLoadGameService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent!=null) {
            final String name = intent.getStringExtra(KEY_NAME) ;
            final String url = intent.getStringExtra(KEY_URL);
            // Together with mPath these name the icon file shown in the progress notification.
            mFileName = intent.getStringExtra(KEY_FILENAME);
            mPath = intent.getStringExtra(KEY_PATH);
            if (!getHashMap().containsKey(url)) { //如果其中该游戏并且正在下载当中 则不再重复下载
                sendNotification(name, url) ;
                new MyTask(url).execute() ;
            }
        }
    }

    /**
     * Posts an empty notification and records it under the URL, which also marks that URL as in
     * progress for onStart. The id is the current time in milliseconds cast to int, and later
     * updates reuse it.
     */
    public void sendNotification(String pkgname ,String url) {
        mNotification = new Notification();
        mNotification.icon = R.drawable.tw_msg_notice ;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL ;
        mNotification.contentView = new RemoteViews(getPackageName(), R.layout.tw_notificationbar);
        int id = (int) System.currentTimeMillis();
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE) ;
        mNotificationManager.notify(id,mNotification);
        getHashMap().put(url, new NotificationInfo(id,pkgname,mNotification))  ;
    }

    /**
     * Built once and reused for every failed download's notification.
     */
    private PendingIntent geUpdateIntent() {
        if (mContentIntent==null) {
            mContentIntent = PendingIntent.getActivity(this,
                    0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return mContentIntent ;
    }

    private String getFileNameOfTailFromUrl(String url) {
        String retFileName = "" ;
        if (url!=null&&url.trim().length()>0) {
            int startIndex = url.lastIndexOf("/")+1;
            int endIndex = url.length();
            if (startIndex>0&&endIndex>0&&endIndex>startIndex) {
                retFileName = url.substring(startIndex, endIndex);
            }
        }
        return retFileName ;
    }


    private HashMap<String , NotificationInfo> getHashMap() {
        if (mMap==null) {
            mMap = new HashMap<String , NotificationInfo>() ;
        }
        return mMap ;
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context, not from an activity.
     */
    public void InstallApk(String apk_file_path){
        File apkfile = new File(apk_file_path);
        Intent installintent=new Intent();
        installintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installintent.setAction(Intent.ACTION_VIEW);
        installintent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
        TwDownLoadGameService.this.getApplication().startActivity(installintent);
    }

    /**
     * Lets a tap on the finished notification open the installer for that file.
     */
    private PendingIntent getInstallIntent(String filename) {
        Uri uri = Uri.fromFile(new File(filename)) ;
        Intent in = new Intent(Intent.ACTION_VIEW) ;
        in.setDataAndType(uri, "application/vnd.android.package-archive") ;
        return PendingIntent.getActivity(this,0, in, PendingIntent.FLAG_CANCEL_CURRENT) ;
    }

    /**
     * Marks the notification as failed, lets a tap open geUpdateIntent(), and drops the URL so a
     * later start intent can retry it.
     */
    private void onDownFail(String url) {
        NotificationInfo notificationInfo = getHashMap().get(url) ;
        if (notificationInfo!=null) {
            notificationInfo.notification.contentView.setTextViewText(R.id.tw_tv_notify_speed, "下载失败，请重试！");
            notificationInfo.notification.contentIntent = geUpdateIntent();
            mNotificationManager.notify(notificationInfo.id, notificationInfo.notification);
            getHashMap().remove(url);
        }
        if (getHashMap().size()<=0) {
            stopSelf();
        }
    }

    /**
     * The install path is built the same way as in MyTask, so the notification points at the file
     * just written.
     */
    private void onDownOver(String url) {
        NotificationInfo notificationInfo = getHashMap().get(url) ;
        if (notificationInfo!=null) {
            notificationInfo.notification.contentView.setTextViewText(R.id.tw_tv_notify_speed, "下载完成,点击安装");
            notificationInfo.notification.contentIntent = getInstallIntent(getStoragePath() + "/" +
                            getFileNameOfTailFromUrl(url));
            mNotificationManager.notify(notificationInfo.id,notificationInfo.notification);
            getHashMap().remove(url);
        }
        if (getHashMap().size()<=0) {
            stopSelf();
        }
    }


    /**
     * apkLength is in decimal megabytes, cut to two decimals: 12345678 bytes gives "12.345678",
     * the last dot is at 2, so substring(0, 5) gives "12.34".
     */
    private void onUpdateProgress(String url ,int progress) {
        NotificationInfo notificationInfo = getHashMap().get(url) ;
        if (notificationInfo!=null) {
            String apkLength = String.valueOf((double)mApkLength/1000/1000);

            notificationInfo.notification.contentView.setTextViewText(R.id.tw_tv_notify_percentum, progress+"%");
            notificationInfo.notification.contentView.setProgressBar(R.id.tw_pb_notify, PROGRESS_MAX,progress,false);
            notificationInfo.notification.contentView.setTextViewText(R.id.tw_tv_notify_apkname, notificationInfo.name);
            notificationInfo.notification.contentView.setTextViewText(R.id.tw_tv_notify_apklength,apkLength.substring(0,Math.min(apkLength.lastIndexOf(".")+3, apkLength.length()))+"M-");
            notificationInfo.notification.contentView.setTextViewText(R.id.tw_tv_notify_speed,mSpeed+"kb/s");
            // The icon path is the external storage directory, mPath and mFileName joined with no
            // separator added.
            notificationInfo.notification.contentView.setImageViewBitmap(R.id.tw_img_notify_gameicon, BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+
                    mPath +mFileName ));
            mNotificationManager.notify(notificationInfo.id,notificationInfo.notification);
           }
        }



    /**
     * Returns external storage when mounted, otherwise the app files directory, with a trailing
     * "/"; it returns null while storage is shared over USB.
     */
    private String getStoragePath() {
        String storagePath = null ;
        String state = null ;
        File file  = null ;
        state = Environment.getExternalStorageState();
        if (state!=null && Environment.MEDIA_SHARED.equals(state)) {
            return storagePath ;
        }
        if (state!=null && Environment.MEDIA_MOUNTED.equals(state)) {
            file  = Environment.getExternalStorageDirectory();
        }else {
            if (isExitInternalStorage()) {
                file = getApplication().getFilesDir()  ;
            }
        }
        if (file!=null) { 
            storagePath = file.getPath() + "/" ;
        }
        return storagePath ;
    }

    /**
     * True whenever getFilesDir() returns a directory.
     */
    private boolean isExitInternalStorage() {    //判断是否存在内部存储空间
        boolean isExit = false ;
        File file = null ;
        file = getApplication().getFilesDir() ;
        if (file!=null) {
            isExit = true ;
        }
        return  isExit ;
    }

    /**
     * Always runs on the main thread, since it is called only from onPostExecute and
     * onProgressUpdate.
     */
    private  void handMessage(Message result) {
        if (result!=null) {
            switch (result.what) {
            case TYPE_DOWNLOAD_FAIL:
                onDownFail((String)result.obj);
                break;
            case TYPE_DOWNLOAD_SUCC:
                String url = (String) result.obj;
                // On success the installer opens at once, and the notification also becomes a
                // tap-to-install entry.
                String apkPath =  getStoragePath()+ "/" +getFileNameOfTailFromUrl(url);
                InstallApk(apkPath);
                onDownOver(url);
                break;
            case TYPE_DOWNLOAD_PORGRESS:
                onUpdateProgress((String)result.obj, result.arg1) ;
                break ;
            default:
                break;
            }
        }
    }

    private interface AppDownUpdateListener {
        public void onUpdate(int percent) ;
    }

    /**
     * Runs one download for its URL. Progress and the final result come back to handMessage as
     * Messages.
     */
    private class MyTask extends  AsyncTask <Object ,Integer , Message> {
        private String url = null ;
        public MyTask(String url) {
            super();
            this.url = url ;
        }
        @Override
        protected Message doInBackground(Object... params) {
            Message msg = Message.obtain() ;
            msg.what = TYPE_DOWNLOAD_FAIL ;
            // Same path formula as handMessage and onDownOver, so all three refer to one file.
            File toFile = new File(getStoragePath()+"/"+getFileNameOfTailFromUrl(url)) ;
            if (download(url,toFile,new AppDownUpdateListener() {

                @Override
                public void onUpdate(int percent) {
                    // publishProgress moves the percent to the main thread, where onProgressUpdate
                    // receives it.
                    publishProgress(percent) ;
                }
            })) {
                msg.what = TYPE_DOWNLOAD_SUCC ;
                msg.obj = url ;
            }else {
                msg.what = TYPE_DOWNLOAD_FAIL ;
                msg.obj = url ;
            }
            return msg;
        }

        @Override
        protected void onPostExecute(Message result) {
            super.onPostExecute(result);
            handMessage(result) ;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Wraps the percent in arg1 and the URL in obj, the same form handMessage uses for its
            // other message types.
            Message message = Message.obtain() ;
            message.what = TYPE_DOWNLOAD_PORGRESS ;
            message.arg1 = values[0] ;
            message.obj = url ;
            handMessage(message);
        }
    }
    
        /**
         * Holds the id needed to re-post a download's notification and the name shown in it.
         */
        private class NotificationInfo {
            public int id = 0 ;
            public String name = null;
            public Notification notification = null ;
            public  NotificationInfo(int id, String name,Notification notification) {
                this.id = id ;
                this.name = name ;
                this.notification = notification ;
            }
        }
        
        /**
         * Recomputes mSpeed roughly every two seconds from the growth of mCurrentLength.
         */
        class DownLoasSpeed implements Runnable {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                while (!mIsDownLoadFinish) {
                    int downloadLength = mCurrentLength ;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    long endTime = System.currentTimeMillis();
                    // Bytes gained per whole elapsed second, divided by 1024: 4194304 bytes over
                    // 2000 ms gives 4194304 / 2 / 1024 = 2048.
                    mSpeed = (int) ((mCurrentLength-downloadLength)/((endTime-startTime)/1000)/1024) ;   
                    startTime = endTime;
                }
            }
        }
    }
