/*
 * Shows a draggable floating button in a window added through WindowManager, with a small item
 * menu that opens the user center or logs out. getInstance builds the single instance, whose
 * constructor reads the status bar height, adds the inflated layout to the window and wires the
 * touch, click and long-click listeners. The window manager, layout, params, button and bitmaps
 * live in static fields, so the static hidFloat, ShowFloat and removeFloat act on that same window
 * without an instance. Each touch event moves the window under the finger, and on release the
 * button snaps to the left or right edge when the finger is near it. removeFloat clears the
 * instance, so the next getInstance creates and adds a fresh window.
 */
package com.valnonor.sdk.floatwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.ui.UserCencerActivity;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

public class FloatViewImpl {

    protected static final String TAG = "FloatActivity";
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;
    private static RelativeLayout mFloatLayout;
    private static ImageView mFloatView;
    /**
     * The button shows bitmap while held or when released away from an edge, rightBitmap when
     * docked left and leftBitmap when docked right; one second after setup the two edge images are
     * replaced by ARGB_8888 copies.
     */
    private static Bitmap leftBitmap , bitmap , rightBitmap;



    /**
     * Cleared by removeFloat, so the next getInstance builds a new window.
     */
    private static FloatViewImpl instance = null;

    private Context mContext;
    private LayoutInflater inflater;
    private static ImageView float_item_id;
    private LinearLayout item_lay,float_item_server_lay,float_item_user_lay,float_item_logout_lay,float_item_gift_lay;
    /**
     * Recomputed on every touch event and read only on ACTION_UP to choose the snap edge.
     */
    private String flag = "other";//临时标志  左边 右边 其它
    /**
     * Raw screen position of the last ACTION_DOWN, used to tell a drag from a tap.
     */
    private float downX, downY;

    private boolean isShow = false;

    private int counter = 0;
    boolean isOne = true ;


    public static OnLogoutListener logoutlistener;

    private Handler handler;
    private Runnable runnable;


    private FloatViewImpl(Context context){
        init(context);
    }

    /**
     * Builds the instance on first use; if construction throws, the error is logged, the field
     * stays null and null is returned, so the next call tries again.
     */
    public static synchronized FloatViewImpl getInstance(Context context) {
        if (instance == null) {
            try{
                instance = new FloatViewImpl(context) ;
            }catch (Exception e){
                Logger.msg("悬浮球初始化失败:"+e.getMessage());
            }
        }
        return instance;
    }


    /**
     * Pixel height of the status bar, subtracted from the raw touch Y whenever the window is
     * placed.
     */
    private int statusHeight = 0;
    protected void init(Context context) {
        mContext = context;

        // The lookup gives a resource id, and the next statement turns that id into a pixel size.
        statusHeight = context.getResources().getIdentifier("status_bar_height","dimen", "android");
        statusHeight = context.getResources().getDimensionPixelSize(statusHeight);

        // createFloatView needs mContext for the window and inflater services, so the context must
        // be stored first.
        createFloatView();

    }

    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Log.e(TAG, "mWindowManager--->" + mWindowManager);
        // 设置window type
        wmParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888; // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗口至左上角
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值
        wmParams.x = 0;
        wmParams.y = 0;

        // 设置悬浮窗口长宽数据
        wmParams.width = LayoutParams.WRAP_CONTENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;

        inflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 获取浮动窗口视图所在布局
        mFloatLayout = (RelativeLayout)inflater.inflate(MResource.getIdByName(mContext, "layout", "valnonor_float_layout"),null);
        // 添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);

        init();
    }


    private void init(){
        mFloatView = (ImageView)mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "iv_float"));
        // 创建位图
        rightBitmap = BitmapFactory.decodeResource(mContext.getResources(), MResource.getIdByName(mContext, "drawable", "valnonor_fload_left"),null);
        leftBitmap =  BitmapFactory.decodeResource(mContext.getResources(), MResource.getIdByName(mContext, "drawable", "valnonor_fload_right"), null);
        bitmap =  BitmapFactory.decodeResource(mContext.getResources(), MResource.getIdByName(mContext, "drawable", "valnonor_fload"),null);
        // A local Handler, separate from the handler field, bound to the calling thread's Looper;
        // setup must therefore run on a thread that has one, such as the main thread.
        Handler handler = new Handler();

        // After one second both edge images are decoded again and drawn into new ARGB_8888
        // bitmaps, which replace leftBitmap and rightBitmap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap leftBitmapd =  BitmapFactory.decodeResource(mContext.getResources(), MResource.getIdByName(mContext, "drawable", "valnonor_fload_right"),null);
                // 绘图
                leftBitmap = Bitmap.createBitmap(leftBitmapd.getWidth(),
                        leftBitmapd.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(leftBitmap);
                // 画笔
                Paint vPaint = new Paint();
                vPaint.setStyle(Style.STROKE);
                canvas.drawBitmap(leftBitmapd, 0f, 0f, vPaint);

                // Same copy for the drawable valnonor_fload_left, which fills rightBitmap, the
                // image shown when the button is docked on the left edge.
                Bitmap rightBitmapd = BitmapFactory.decodeResource(mContext.getResources(), MResource.getIdByName(mContext, "drawable", "valnonor_fload_left"),null);
                // 绘图

                rightBitmap = Bitmap.createBitmap(rightBitmapd.getWidth(),
                        rightBitmapd.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(rightBitmap);
                canvas1.drawBitmap(rightBitmapd, 0f, 0f, vPaint);
            }
        }, 1000);


        item_lay = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "item_lay"));
        float_item_id = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_id"));
        float_item_user_lay = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_user_lay"));
        float_item_gift_lay = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_gift_lay"));
        float_item_server_lay = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_server_lay"));
        float_item_logout_lay = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_logout_lay"));
        // Measuring with UNSPECIFIED specs gives getMeasuredWidth and getMeasuredHeight values
        // before the first layout pass; the touch listener uses them to centre the window on the
        // finger.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // 设置监听浮动窗口的触摸移动
        mFloatView.setOnTouchListener(new OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                wmParams.width = LayoutParams.WRAP_CONTENT;
                wmParams.height = LayoutParams.WRAP_CONTENT;
                wmParams.alpha = 10;
                // Every event, not only moves, re-centres the window on the finger: rawX 300 with
                // a measured width of 100 gives x 250, and rawY 500 with height 100 and a 60 px
                // status bar gives y 500 - 50 - 60 - 10 = 380.
                wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
                wmParams.y = (int) event.getRawY()-mFloatView.getMeasuredHeight() / 2- statusHeight-10;
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                //判断移动之后还是否在画面内 不在 给个对应的值
                double dx = DimensionUtil.getWidth(mContext)-event.getRawX();
                double dy = DimensionUtil.getHeight(mContext)-event.getRawY();
                Logger.msg("dx="+event.getRawX());
                Logger.msg("dy="+dy);

                flag = "other";//每次触摸移动前 把临时判断归零
                // Edge tests compare against the button width with a 10 px margin: on a 1080 px
                // wide screen with a 120 px button, rawX 1000 gives dx 80, and 80 - 10 < 120 marks
                // RIGHT; rawX 100 gives 90 < 120 and marks LEFT. LEFT is tested last, so it wins
                // when both hold.
                if(dx - 10 <  mFloatView.getWidth() ){//右边
                    flag = "RIGHT";
                }
                if(event.getRawX() - 10 < mFloatView.getWidth()){//左边
                    flag = "LEFT";
                }

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mFloatView.setImageBitmap(bitmap);
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if(flag.equals("LEFT")){// 靠左
                            // Docking left puts x at -25 so part of the button sits past the edge,
                            // closes the menu and shows the left-docked image at the finger's
                            // height.
                            wmParams.x = -25;
                            wmParams.y = (int) event.getRawY()-mFloatView.getMeasuredHeight() / 2- statusHeight-10;
                            item_lay.setVisibility(View.GONE);
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            mFloatView.setImageBitmap(rightBitmap);
                        }else if(flag.equals("RIGHT")){// 靠右
                            // Docking right sets x to the full screen width and otherwise mirrors
                            // the left case, showing leftBitmap.
                            wmParams.x = DimensionUtil.getWidth(mContext);
                            wmParams.y = (int) event.getRawY()-mFloatView.getMeasuredHeight() / 2- statusHeight-10;
                            item_lay.setVisibility(View.GONE);
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            mFloatView.setImageBitmap(leftBitmap);
                        }else{
                            mFloatView.setImageBitmap(bitmap);
                        }
                        break;
                }
                Logger.msg("悬浮窗宽 :"+ mFloatView.getWidth());
                Logger.msg("悬浮窗高 :"+ mFloatView.getHeight());
                // A move whose summed X and Y distance from ACTION_DOWN exceeds 20 px (15 across
                // and 10 down gives 25) becomes ACTION_CANCEL; because the listener returns false,
                // the view's own handling then receives the cancel and fires neither click nor
                // long click.
                if(Math.abs(event.getRawX() - downX) + Math.abs(event.getRawY() - downY) > 20){//拖动既不算点击也不算长按
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                return false;

            }
        });

        // One listener serves the button and every menu item and tells them apart by view id or
        // identity.
        mFloatView.setOnClickListener(onclick);
        float_item_id.setOnClickListener(onclick);
        float_item_gift_lay.setOnClickListener(onclick);
        float_item_server_lay.setOnClickListener(onclick);
        float_item_user_lay.setOnClickListener(onclick);
        float_item_logout_lay.setOnClickListener(onclick);

        mFloatView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens the item menu; returning true keeps a click from also firing
                // on release.
                item_lay.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }


    /**
     * 隐藏浮窗
     */
    public static void hidFloat() {
        // Hiding keeps the window attached, unlike removeFloat, so ShowFloat can bring it back.
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 删除浮窗
     */
    public static void removeFloat() {
        if (mFloatLayout != null) {
            // Clearing the layout and the instance turns hidFloat and ShowFloat into no-ops until
            // getInstance builds a new window; the static button, params and bitmaps are left as
            // they are.
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;
            instance = null;
        }
    }

    /**
     * 显示浮窗
     */
    public static void ShowFloat() {
        if (mFloatLayout != null && mFloatView != null) {
            mFloatLayout.setVisibility(View.VISIBLE);

            // Showing always docks the button on the left edge at x -25 with the left-docked
            // image, keeping the last y.
            wmParams.x = -25;
            mWindowManager.updateViewLayout(mFloatLayout, wmParams);// 刷新显示

            mFloatView.setImageBitmap(rightBitmap);

        }
    }
    /**
     * isShow is a plain flag for callers; hidFloat, ShowFloat and removeFloat never change it.
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow(){
        return isShow;
    }

    private OnClickListener onclick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == mFloatView.getId() || v == float_item_user_lay || v == float_item_gift_lay
                    || v == float_item_server_lay){
                web();
            }else if(v.getId() == float_item_id.getId()){
                item_lay.setVisibility(View.GONE);
            }else if(v.getId() == float_item_logout_lay.getId()){
                // The logout listener is called at most once and then cleared; it reads the
                // username from ValnonorSDKAppService.userinfo, so that must be set whenever a
                // listener is registered.
                if(logoutlistener!=null){
                    LogoutcallBack back = new LogoutcallBack();
                    back.username= ValnonorSDKAppService.userinfo.username;
                    logoutlistener.logoutSuccess(back);
                    logoutlistener = null;
                }
                // Login state is cleared and the window removed even when no listener is
                // registered.
                ValnonorSDKAppService.isLogin = false;
                removeFloat();
            }
        }
    };
    public  void web(){
        // FLAG_ACTIVITY_NEW_TASK lets mContext start the activity even when it is not an Activity
        // context.
        Intent intent_view = new Intent(mContext, UserCencerActivity.class);
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent_view);
    }

}
