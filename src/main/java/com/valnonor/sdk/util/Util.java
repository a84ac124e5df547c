/*
 * Static helpers for the SDK: device and carrier facts gathered into a DeviceMsg, checks on
 * installed or running packages, launching other apps, reading the game's ids from manifest
 * meta-data and an APK channel marker, and loading a remote image into an ImageView.
 * getGameAndAppId writes its results into static fields of ValnonorSDKAppService and UConstants,
 * calling getChannel first so a channel marker can decide the agent id. getDeviceData may persist
 * an id through SaveUserInfoManager. loadImage downloads on a worker thread and hands the bitmap
 * to ImageCircle or ImageRound, which post only the finished bitmap back to the view.
 */
package com.valnonor.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.DeviceMsg;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {

    /**
     * Builds a throwaway WebView only to read its default user-agent string, so it needs a thread
     * where a WebView can be created, normally the main thread.
     */
    public static String getUserUa(Context mContext) {
        WebView mWebView = new WebView(mContext);
        mWebView.layout(0, 0, 0, 0);
        WebSettings webSettings = mWebView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        return userAgent;
    }

    /**
     * On Android 9 and below, type selects how the identity fields are filled: 1 and 4 read the
     * device and subscriber ids, which need phone-state permission; 2 uses ANDROID_ID and saves it
     * under "imei"; 3 fills "0". Any other value leaves them unset. On later releases type is
     * ignored.
     */
    public static DeviceMsg getDeviceData(Context mContext, int type) {

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceMsg deviceMsg = new DeviceMsg();

        deviceMsg.deviceinfo = "android" + Build.VERSION.RELEASE;
        deviceMsg.devicename = Build.MODEL;
        deviceMsg.userua = getUserUa(mContext);

        deviceMsg.net_type = IntenetUtil.getNetworkState(mContext);

        DisplayMetrics dm = new DisplayMetrics();

        WindowManager mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getMetrics(dm);
        // Vertical density comes first, so ydpi 440.0 and xdpi 441.0 give "440.0*441.0".
        deviceMsg.dpi = dm.ydpi + "*" + dm.xdpi;//屏幕密度

        // P is API 28, so this branch covers API 29 and later; ProvidersName and userip keep
        // whatever defaults DeviceMsg gives them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            deviceMsg.imeil = DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString();
            Log.i("Wren","获取UUID："+ DeviceUuidFactory.getInstance(mContext).getDeviceUuid());
            Logger.msg("获取UUID："+deviceMsg.imeil);
        } else {
            switch (type) {//获取IMEIL和提供商
                case 1://拥有读取手机状态权限
                    deviceMsg.imeil = tm.getDeviceId();
                    String subscriberId = tm.getSubscriberId();
                    // A null or empty subscriber id is taken to mean no SIM is present.
                    if (null == subscriberId || subscriberId.equals("")) {
                        deviceMsg.ProvidersName = "设备无sim卡";
                    } else {
                        // Subscriber ids whose prefix is not listed leave ProvidersName unset.
                        if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
                            deviceMsg.ProvidersName = "中国移动";
                        } else if (subscriberId.startsWith("46001")) {
                            deviceMsg.ProvidersName = "中国联通";
                        } else if (subscriberId.startsWith("46003")) {
                            deviceMsg.ProvidersName = "中国电信";
                        }
                    }
                    // Despite the field name, this stores the TelephonyManager network type
                    // constant.
                    deviceMsg.userip = tm.getNetworkType();
                    break;

                case 2://用户拒绝权限，使用ANDROID_ID
                    deviceMsg.imeil = Settings.System.getString(mContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);//手机唯一标示字符串
                    // A missing id becomes "0", and that value is persisted through
                    // SaveUserInfoManager, which rebinds its preferences on this call.
                    if (deviceMsg.imeil==null){
                        deviceMsg.imeil = "0";
                    }
                    SaveUserInfoManager.getInstance(mContext).save("imei",deviceMsg.imeil);
                    deviceMsg.ProvidersName = "用户拒绝提供运营商信息";
                    deviceMsg.userip = 0;
                    break;

                case 3://用户拒绝权限
                    deviceMsg.imeil = "0";
                    deviceMsg.ProvidersName = "用户拒绝提供运营商信息";
                    deviceMsg.userip = 0;
                    break;

                // Same steps as case 1.
                case 4:
                    deviceMsg.imeil = tm.getDeviceId();
                    String subscriberId1 = tm.getSubscriberId();
                    if (null == subscriberId1 || subscriberId1.equals("")) {

                        deviceMsg.ProvidersName = "设备无sim卡";
                    } else {
                        if (subscriberId1.startsWith("46000") || subscriberId1.startsWith("46002")) {
                            deviceMsg.ProvidersName = "中国移动";
                        } else if (subscriberId1.startsWith("46001")) {
                            deviceMsg.ProvidersName = "中国联通";
                        } else if (subscriberId1.startsWith("46003")) {
                            deviceMsg.ProvidersName = "中国电信";
                        }
                    }
                    deviceMsg.userip = tm.getNetworkType();
                    break;
            }
            Logger.msg("获取UUID33："+deviceMsg.imeil);
        }
        return deviceMsg;
    }

    /**
     * 判断某个进程是否正在运行
     */
    public static boolean isRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = manager.getRunningAppProcesses();
        // Only a process named exactly packageName matches, so a secondary process named like
        // "pkg:remote" does not count.
        for (ActivityManager.RunningAppProcessInfo rapi : appList) {
            if (rapi.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送消息，可以唤醒进程
     */
    public static void sendmessage(Context context, Bundle bundle) {

        PackageManager pm = context.getPackageManager();
        // Only this one fixed package is targeted; when it has no launch intent, for example
        // because it is not installed, nothing is sent.
        Intent LaunchIntent = pm.getLaunchIntentForPackage("com.mily.gamebox");
        if (LaunchIntent == null) {
            return;
        }
        // Needed because context may not be an Activity, and starting an activity from another
        // kind of context requires a new task.
        LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LaunchIntent.putExtras(bundle);
        context.startActivity(LaunchIntent);
    }

    /**
     * 可以把本应用提到前台，前提是：本应用已经启动，只是处于后台，本应用不是自启动
     */
    public static void bring2Front(Context context) {

        ActivityManager activtyManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the three most recent tasks are inspected, so if this app's task is further back
        // nothing moves.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activtyManager.getRunningTasks(3);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            if (context.getPackageName().equals(runningTaskInfo.topActivity.getPackageName())) {
                // Moves the first task whose top activity belongs to this package to the front,
                // with the home activity placed behind it.
                activtyManager.moveTaskToFront(runningTaskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                break;
            }
        }
    }

    /**
     * 获取游戏在平台申请的appid,gameid.agent_id
     */
    public static void getGameAndAppId(Context mContext) {
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        int intData = 0;
        int debugData = 0;
        int UM_Id = 0;
        Bundle bundle = null;
        // 从apk包中读取渠道号
        String channel = getChannel(mContext);
        try {
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            bundle = applicationInfo.metaData;
            Log.e("sdk", "bundle");
            if (bundle != null) {
                // Bundle.getInt returns 0 for a missing key, so an absent VALNONOR_APPID becomes
                // the string "0"; the same holds for the game id and Hum_Id.
                intData = bundle.getInt("VALNONOR_APPID");
                ValnonorSDKAppService.appid = intData + "";

                intData = bundle.getInt("VALNONOR_GAMEID");
                ValnonorSDKAppService.gameid = intData + "";

                String data = bundle.getString("VALNONOR_AGENT");

                UM_Id = bundle.getInt("Hum_Id");
                ValnonorSDKAppService.Hum_Id = UM_Id + "";

                String UM_KEY = bundle.getString("UM_KEY");
                ValnonorSDKAppService.UM_KEY = UM_KEY;

                Log.e("sdk", "appid");
                debugData = bundle.getInt("VALNONOR_DEBUG", 0);
                // Only the value 1 enables debug; a missing key or any other number disables it.
                if (debugData == 1) {
                    UConstants.isdebug = true;
                } else {
                    UConstants.isdebug = false;
                }

                Log.e("sdk", "debug");
                String QQ_AppID = bundle.getString("QQ_APP_ID");
                UConstants.QQ_APP_ID = QQ_AppID;

                String WeChatAPPID = bundle.getString("WX_APP_ID");
                UConstants.WX_APP_ID = WeChatAPPID;

                String WeChatAPPSECRET = bundle.getString("WX_APP_SECRET");
                UConstants.WX_APP_SECRET = WeChatAPPSECRET;

                // agentid尚未设置时才赋值
                if (ValnonorSDKAppService.agentid == null || ValnonorSDKAppService.agentid
                        .equals("")) {
                    // apk包中的渠道号不为空则优先使用，否则使用meta-data中的渠道
                    if (channel != null && !"".equals(channel)) {
                        // Example: an entry "META-INF/gamechannel_88" sets agentid to "88" even
                        // when VALNONOR_AGENT is present; an agentid already set is never
                        // overwritten here.
                        ValnonorSDKAppService.agentid = channel;
                    } else {
                        ValnonorSDKAppService.agentid = data;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package leaves all the static fields unchanged.
            Log.e("sdk", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 从apk的META-INF/gamechannel文件名中读取渠道号
     */
    public static String getChannel(Context context) {
        /** 获取apk文件路径 */
        ApplicationInfo appinfo = context.getApplicationInfo();
        // sourceDir is the installed APK file, opened below as a zip archive.
        String sourceDir = appinfo.sourceDir;
        /**
         * zip文件的目录列表
         */
        ZipFile apkZip = null;
        String cnlStr = "";
        try {
            apkZip = new ZipFile(sourceDir);
            Enumeration<?> entries = apkZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = ((ZipEntry) entries.nextElement());
                String fileName = ze.getName();
                // Only the first matching entry is used.
                if (fileName.startsWith("META-INF/gamechannel")) {
                    cnlStr = fileName;
                    break;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (apkZip != null) {
                    apkZip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The channel is the text between the first and second underscore:
        // "META-INF/gamechannel_1024" gives "1024", "META-INF/gamechannel_12_b" gives "12", and a
        // name without an underscore or no entry at all (cnlStr still "") gives "".
        String[] split2 = cnlStr.split("_");
        if (split2 != null && split2.length >= 2) {
            cnlStr = split2[1];
        } else {
            cnlStr = "";
        }
        return cnlStr;
    }

    /**
     * 判断是否安装了模拟器的启动器
     */
    public static boolean isNox(Context mContext) {
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                String packageName = packageInfo.packageName;
                // Compares each installed package against two fixed launcher package names and
                // stops at the first hit.
                if (packageName.equals("com.bignox.launcher") || packageName.equals("com.vphone.launcher")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works for any package name; the log texts mention a payment plugin whatever packageName is.
     */
    public static boolean isAppInstalled(Context ctx, String packageName) {
        boolean isInstalled;
        try {
            //检查是否安装了微信支付插件
            ctx.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
            // getApplicationInfo throws NameNotFoundException for an unknown package, which is how
            // absence is detected.
            isInstalled = true;

            Logger.msg("微信支付已安装");
        } catch (PackageManager.NameNotFoundException e) {
            //系统中不存在插件包名
            Logger.msg("微信支付插件未安装");
            isInstalled = false;
        }
        return isInstalled;
    }

    public static boolean isQQClientAvailable(Context context, String pkgName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null){
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // Matching ignores case, unlike isNox, and any package name can be checked.
                if (pn.equalsIgnoreCase(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Estimates the diagonal in inches from pixel size and physical density: 1080×1920 at 440 dpi
     * gives about 2.45 and 4.36 inches, a diagonal near 5.0, so false; 6.0 inches or more counts
     * as a pad.
     */
    public static boolean isPad(Context mContext){
        WindowManager mWm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWm.getDefaultDisplay();
        float width = display.getWidth();
        float height = display.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        if(screenInches >= 6.0){
            return true;
        }
        return false;

    }


    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so mContext should be an Activity; a package without a
     * launch intent is ignored.
     */
    public static void openOtherApp(Context mContext,String packagename){
        Intent intent;
        PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
        intent = packageManager.getLaunchIntentForPackage(packagename);// 根据包名打开对应的软件
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }


    /**
     * 加载网络图片，转换成bitmap
     * @param imgUrl 传入图片链接
     * @param imageView 将图片设置给控件
     * @param isCircle 是否圆角,0:直接显示。1：圆型。2：圆角
     */
    public static void loadImage(final String imgUrl, final ImageView imageView, final int isCircle){
        // Each call starts its own thread, with no cancellation, caching or reuse.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream stream = null;
                try {
                    URL url = new URL(imgUrl);
                    //1.获取HttpUrlConnection实例对象，用于请求
                    conn = (HttpURLConnection) url.openConnection();
                    //请求方式
                    conn.setRequestMethod("GET");
                    // Any status other than 200 ends the request without touching the view.
                    if (conn.getResponseCode() == 200){
                        //拿到输入流
                        stream = conn.getInputStream();
                        // decodeStream returns null when the data cannot be decoded.
                        final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        //图片圆角化
                        switch (isCircle){
                            // A null bitmap is still posted here, which clears the view's image;
                            // cases 1 and 2 skip null instead.
                            case 0:
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                });
                                break;

                            // Cases 1 and 2 draw on this worker thread and the helpers post only
                            // the result; values other than 0, 1 and 2 display nothing.
                            case 1:
                                if (bitmap != null) {
                                    ImageCircle(bitmap,imageView);
                                }
                                break;

                            case 2:
                                if (bitmap != null) {
                                    ImageRound(bitmap,imageView);
                                }
                                break;
                        }


                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both cleanup steps run whether or not an exception occurred; the connection
                    // is disconnected before the stream is closed.
                    if (conn != null){
                        conn.disconnect();
                    }
                    if (stream != null){
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * Crops a square and masks it to a circle. When w < h the square is the top w×w region;
     * otherwise it is centred horizontally. Example: 300×200 gives clip 50, source rect 50..250 by
     * 0..200, a 200×200 output and radius 100.
     */
    public static void ImageCircle(Bitmap bitmap,final ImageView imageView){
        Bitmap output;
        final Bitmap source = bitmap;

        int w = source.getWidth();
        int h = source.getHeight();

        RectF dst_f;
        final float roundPx;
        float left;
        float top;
        float right;
        float bottom;
        float dst_left;
        float dst_top;
        float dst_right;
        float dst_bottom;

        if (w < h){
            // Integer division, so an odd width such as 301 gives radius 150.
            roundPx = w / 2;
            left = 0;
            top = 0;
            right = w;
            bottom = w;

            dst_left = 0;
            dst_top = 0;
            dst_right = w;
            dst_bottom = w;
            output = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        }else {
            output = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
            roundPx = h / 2;

            float clip = (w - h) / 2;
            left = clip;
            right = w - clip;
            top = 0;
            bottom = h;

            dst_left = 0;
            dst_top = 0;
            dst_right = h;
            dst_bottom = h;
        }

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
        final Rect dst =new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
        dst_f =new RectF ( dst ) ;
        paint.setAntiAlias(true);// 设置画笔无锯齿
        // Clears the new bitmap to fully transparent so pixels outside the circle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
        // 画出圆形
        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        // With SRC_IN the bitmap replaces the gray circle's pixels, so the circle colour itself
        // never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 只保留图片与已画形状相交的部分
        canvas.drawBitmap(source, src, dst, paint);
        final Bitmap bit = output;
        // May run on the loader's worker thread, so only the view update is posted.
        imageView.post(new Runnable() {//Android要求更新UI的操作必须在主线程中进行
            @Override
            public void run() {
                imageView.setImageBitmap(bit);
            }
        });
    }

    /**
     * Keeps the full image size and rounds its corners with a fixed 30-pixel radius whatever the
     * bitmap size, so small images look more rounded than large ones.
     */
    public static void ImageRound(Bitmap bitmap,final ImageView imageView){
        Bitmap output;
        final Bitmap source = bitmap;

        int w = source.getWidth();
        int h = source.getHeight();

        RectF dst_f;
        float left;
        float top;
        float right;
        float bottom;
        float dst_left;
        float dst_top;
        float dst_right;
        float dst_bottom;

        left = 0;
        top = 0;
        right = w;
        bottom = h;

        dst_left = 0;
        dst_top = 0;
        dst_right = w;
        dst_bottom = h;
        output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
        final Rect dst =new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
        dst_f =new RectF ( dst ) ;
        paint.setAntiAlias(true);// 设置画笔无锯齿
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
        // 画出圆角矩形，第二、三个参数分别是x、y轴的半径
        paint.setColor(color);
        canvas.drawRoundRect(dst_f, 30, 30, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 只保留图片与已画形状相交的部分
        canvas.drawBitmap(source, src, dst, paint);
        final Bitmap bit = output;
        imageView.post(new Runnable() {//Android要求更新UI的操作必须在主线程中进行
            @Override
            public void run() {
                imageView.setImageBitmap(bit);
            }
        });

    }

}
