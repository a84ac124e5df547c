/*
 * Shows an account name and password in a dialog with three buttons, and forwards each press to a
 * ClickListenerInterface set by the caller. onCreate inflates the layout and gives each button its
 * own clickListener instance. The handler compares the pressed view's id with ids resolved by name
 * and calls doBind, doConfirm or doCancel to match. setClicklistener must be called before the
 * user presses a button, since the handler calls the interface without a null check.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class LoginDialog extends AlertDialog {
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private String count;
    private String pwd;

    /**
     * Protected, so only this package or a subclass can construct it.
     */
    protected LoginDialog(Context context,String count,String pwd) {
        super(context);
        this.context = context;
        this.count = count;
        this.pwd = pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(MResource.getIdByName(context,"layout","valnonor_register_dialog"), null);
        // The content is set before the find calls below, which search this inflated view.
        setContentView(view);
        TextView tv_count = (TextView) view.findViewById(MResource.getIdByName(context,"id","dialog_tv_count"));
        TextView tv_pwd = (TextView) view.findViewById(MResource.getIdByName(context,"id","dialog_tv_pwd"));
        Button dialog_btn = (Button) view.findViewById(MResource.getIdByName(context,"id","dialog_btn_nolonger"));
        Button dialog_cancel = (Button) view.findViewById(MResource.getIdByName(context,"id","dialog_btn_ignore"));
        Button dialog_bind = (Button) view.findViewById(MResource.getIdByName(context,"id","dialog_btn_bind"));
        tv_count.setText("账号："+count);
        tv_pwd.setText("密码："+pwd);
        dialog_btn.setOnClickListener(new clickListener());
        dialog_cancel.setOnClickListener(new clickListener());
        dialog_bind.setOnClickListener(new clickListener());
    }

    //定义接口
    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();

        public void doBind();
    }

    /**
     * Returns true only for landscape. Portrait and an undefined orientation both give false.
     */
    public boolean isScreenChange(){
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
            return true;
        } else if(ori == Configuration.ORIENTATION_PORTRAIT){
            return false;
        }
        return false;
    }

    /**
     * Replaces any earlier listener. The most recent one set is the one called on the next press.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }


    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Ids are resolved by name on every click. The three ifs are separate, so for distinct
            // ids at most one branch runs per press.
            if (id== MResource.getIdByName(context,"id","dialog_btn_bind")){
                clickListenerInterface.doBind();
            }
            if (id == MResource.getIdByName(context,"id","dialog_btn_nolonger")){
                clickListenerInterface.doConfirm();
            }
            if (id == MResource.getIdByName(context,"id","dialog_btn_ignore")){
                clickListenerInterface.doCancel();
            }
        }

    };
}
