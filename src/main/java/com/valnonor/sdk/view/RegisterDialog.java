/*
 * Shows an AlertDialog in one of two modes picked by type. Type 1 shows a binding panel with the
 * account and password and three buttons; any other type shows a notice panel with the count text,
 * a close icon and an enter button. Every click goes through clickListener, which compares the
 * view id with resource ids looked up by name and forwards to the ClickListenerInterface given to
 * setClicklistener. That listener has to be set before the first click, or the call on it throws a
 * NullPointerException.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class RegisterDialog extends AlertDialog {
    private RelativeLayout dialog_rl_notice,dialog_rl_binding;
    private String count, pwd;
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    /**
     * 1 selects the binding panel. Any other value selects the notice panel.
     */
    private int type = 1;

    public interface ClickListenerInterface {
        void doBind();
        void doConfirm();
        void doCancel();
    }


    /**
     * count is shown as the account in type 1 and as the notice message otherwise. pwd is used
     * only in type 1.
     */
    protected RegisterDialog(Context context, String count, String pwd, int type) {
        super(context);
        this.context = context;
        this.count = count;
        this.pwd = pwd;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(MResource.getIdByName(context, "layout", "valnonor_register_dialog"), null);

        // The views are looked up from the inflated view after it becomes the content, and only
        // once onCreate runs.
        setContentView(view);

        dialog_rl_notice = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "dialog_rl_notice"));
        dialog_rl_binding = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "dialog_rl_binding"));

        if (type == 1) {
            dialog_rl_binding.setVisibility(View.VISIBLE);
            dialog_rl_notice.setVisibility(View.GONE);
            TextView tv_count = (TextView) view.findViewById(MResource.getIdByName(context, "id", "dialog_tv_count"));
            TextView tv_pwd = (TextView) view.findViewById(MResource.getIdByName(context, "id", "dialog_tv_pwd"));
            Button dialog_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_nolonger"));
            Button dialog_cancel = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_ignore"));
            Button dialog_bind = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_bind"));
            tv_count.setText("账号：" + count);
            tv_pwd.setText("密码：" + pwd);

            // Each control gets its own listener instance. They share no state and tell controls
            // apart only by view id.
            dialog_btn.setOnClickListener(new clickListener());
            dialog_cancel.setOnClickListener(new clickListener());
            dialog_bind.setOnClickListener(new clickListener());

        }else{
            dialog_rl_binding.setVisibility(View.GONE);
            dialog_rl_notice.setVisibility(View.VISIBLE);

            TextView textView = (TextView) view.findViewById(MResource.getIdByName(context, "id", "dialog_tv_text2"));
            // In notice mode the count argument carries the message text.
            textView.setText(count);

            ImageView dialog_xx = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "dialog_xx"));
            dialog_xx.setOnClickListener(new clickListener());

            Button dialog_btn_enter = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_enter"));
            dialog_btn_enter.setOnClickListener(new clickListener());
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The same listener class serves both modes, so type decides which ids are checked.
            if (type == 1){
                if (id == MResource.getIdByName(context, "id", "dialog_btn_bind")) {
                    clickListenerInterface.doBind();
                }
                if (id == MResource.getIdByName(context, "id", "dialog_btn_nolonger")) {
                    clickListenerInterface.doConfirm();
                }
                if (id == MResource.getIdByName(context, "id", "dialog_btn_ignore")) {
                    clickListenerInterface.doCancel();
                }
            }else{
                // In notice mode both the close icon and the enter button call doCancel.
                if (id == MResource.getIdByName(context, "id", "dialog_xx")) {
                    clickListenerInterface.doCancel();
                }
                if (id == MResource.getIdByName(context, "id", "dialog_btn_enter")) {
                    clickListenerInterface.doCancel();
                }
            }

        }
    }
}
