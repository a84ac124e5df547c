/*
 * Builds a quick-registration form and sends its input to the server. The constructor inflates the
 * layout and wires a password visibility toggle, an agreement checkbox, two links that open
 * agreement pages in FloatWebActivity, and a submit button. Submit checks the agreement, then the
 * password, then the username, disables itself and starts RegisterAsyTask, which calls
 * GetDataImpl's register off the UI thread. When the result code is 1, it saves a screenshot of
 * the window through shotScreen and, one second later, passes the returned credentials to the
 * login listener. For any other result it re-enables submit and shows a toast.
 */
package com.valnonor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class LoginQuickRegister {

    private Activity activity;
    private View ContainerView;
    private ImageView iv_pwdishow;
    private boolean is_pwdshow = false;
    private EditText et_password,et_username;
    private TextView sumbit;
    private ImageView iv_agree;
    private TextView tv_user_aggrement;
    private TextView tv_privacy;
    /**
     * Static, so the agreement choice lasts across instances in the same process, and the
     * constructor reads it to pick the checkbox's first icon.
     */
    private static boolean isAgree = false;
    /**
     * Created at the end of the constructor with no looper argument, so it binds to the
     * constructing thread and is used only to delay the login after a successful registration.
     */
    private Handler handler;
    private LoginActivity.LoginLinener loginLinener;

    public LoginQuickRegister(final Activity activity, LoginActivity.LoginLinener loginLinener) {
        this.activity = activity;
        this.loginLinener = loginLinener;
        LayoutInflater inflater = activity.getLayoutInflater();

        ContainerView = inflater.inflate(MResource.getIdByName(activity, "layout", "login_quick_register"), null);

        iv_pwdishow = (ImageView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
        iv_pwdishow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // et_password is assigned further down, but this listener runs only on a click,
                // after the constructor has set the field.
                if (is_pwdshow) {
                    is_pwdshow = false;
                    iv_pwdishow.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_close"));
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = et_password.getText();
                    // Putting the selection at the text length leaves the caret after the last
                    // character once the input type has changed.
                    Selection.setSelection(etable, etable.length());
                } else {
                    iv_pwdishow.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_open"));
                    is_pwdshow = true;
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = et_password.getText();
                    Selection.setSelection(etable, etable.length());
                }

            }
        });

        // The field starts in visible mode with the open-eye icon, so the first tap on the eye
        // hides the password.
        et_password = (EditText) ContainerView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        iv_pwdishow.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_eye_open"));
        is_pwdshow = true;
        et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        Editable etable = et_password.getText();
        Selection.setSelection(etable, etable.length());

        et_username = (EditText) ContainerView.findViewById(MResource.getIdByName(activity, "id", "et_username"));

        sumbit = (TextView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check shows a toast, in this order: agreement, then an
                // empty password, then an empty username.
                if (!isAgree) {
                    Toast.makeText(activity, "请先同意用户协议", Toast.LENGTH_SHORT).show();
                } else {
                    if (et_password.getText().toString().equals("")) {
                        Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
                    } else if (et_username.getText().toString().equals("")) {
                        Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
                    } else {
                        // Turning off clicks stops a second task from starting while one runs.
                        // Only the failure branches of onPostExecute turn clicks back on.
                        sumbit.setClickable(false);
                        new RegisterAsyTask().execute();
                    }
                }
            }
        });

        iv_agree = (ImageView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        // Because isAgree is static, a new form shows whatever was chosen on an earlier instance.
        iv_agree.setImageResource(MResource.getIdByName(activity, "drawable", isAgree ? "valnonor_crossout" : "valnonor_corner_square"));
        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgree) {
                    isAgree = false;
                    iv_agree.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_corner_square"));
                } else {
                    isAgree = true;
                    iv_agree.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_crossout"));
                }
            }
        });

        tv_user_aggrement = (TextView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        tv_user_aggrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "http://sdk.example/sdkapiv3/Agreement/xieyi");
                activity.startActivity(intent);
            }
        });

        tv_privacy = (TextView) ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_privacy"));
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("title", "隐私协议");
                intent.putExtra("url", "http://sdk.example/sdkapiv3/user/yinsi");
                activity.startActivity(intent);
            }
        });

        handler = new Handler();
    }

    /*
         调用截屏，保存图片到sd卡
      */
    public boolean shotScreen(Activity activity) {
        //存放照片的文件夹  
        String pathName = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "示例平台帐号注册截图";
        // mkdir creates only the last directory level under external storage.
        File file = new File(pathName);
        if (!file.exists()) {
            file.mkdir();
        }
        // The counter in the "quicklogin" preferences is raised and committed before the capture,
        // so each call gets a new file name even if saving fails. For example, a stored 2 becomes
        // 3 and the file name ends in 3.png.
        SharedPreferences preferences = activity.getSharedPreferences("quicklogin", Activity.MODE_PRIVATE);
        int saveImage = preferences.getInt("saveImage", 0);
        saveImage++;
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("saveImage", saveImage);
        edit.commit();
        String imageName = "示例平台帐号注册截图" + saveImage + ".png";
        File fileImage = new File(file, imageName);

        boolean result = false;
        // The decor view's drawing cache holds a bitmap of the whole window, status of the form
        // included.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        try {
            FileOutputStream out = new FileOutputStream(fileImage);
            // compress returns true only if the bitmap was written. The quality value 80 has no
            // effect for lossless PNG.
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
            Uri uri = Uri.fromFile(fileImage);
            // The media scanner broadcast indexes the new file so it shows up in the gallery.
            activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (result) {
                Toast.makeText(activity, "截屏成功,图片保存在相册中", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any exception, from opening the stream to the broadcast, makes the method return
            // false.
            result = false;
            e.printStackTrace();

        }
        return result;
    }

    public void setUsername(String username){
        et_username.setText(username);
    }

    public View getView() {
        return ContainerView;
    }

    /**
     * Runs the network registration off the UI thread and handles the result on it.
     */
    private class RegisterAsyTask extends AsyncTask<Void,Void,ResultCode>{

        @Override
        protected ResultCode doInBackground(Void... voids) {
            // Sends the current text of the username and password fields.
            return GetDataImpl.getInstance(activity).register(et_username.getText().toString(), et_password.getText().toString());
        }

        @Override
        protected void onPostExecute(final ResultCode result) {
            super.onPostExecute(result);
            if (result != null) {
                // A code of 1 is the only success path, and only that path leaves submit disabled.
                if (result.code == 1) {

                    Map<String,String> map = new HashMap<>();
                    map.put("userid",result.username);

                    // The screenshot is taken first and the login waits 1000 ms on the handler.
                    shotScreen(activity);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The credentials come from the server's result, not from the input
                            // fields.
                            loginLinener.SumbitLogin(result.username,result.password);
                        }
                    },1000);
                } else {
                    sumbit.setClickable(true);
                    // A null msg falls back to a generic parameter error text.
                    Toast.makeText(activity, result.msg != null ? result.msg : "参数错误", Toast.LENGTH_SHORT).show();
                }
            } else {
                sumbit.setClickable(true);
                // result is null in this branch, so the fallback server-error text is the one
                // shown.
                String message =  result != null ? result.msg : "服务器内部错误，请您联系客服";
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
