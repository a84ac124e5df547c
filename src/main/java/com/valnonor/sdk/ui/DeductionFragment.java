/*
 * Bottom-sheet dialog that lists deduction items for a charge amount and lets the user pick one.
 * The caller must call setDeduction first to supply the selection callback and the amount.
 * onCreateDialog then builds the window, binds the adapter and starts a background request. The
 * request's JSON body carries the current user, game, agent and app ids, the amount and the
 * trumpetId value from ValnonorSDKAppService. Returned items are appended to mDatas and listed,
 * and tapping an item whose getAv() is "1" passes it to the callback and closes the dialog.
 */
package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.adapter.DeductionAdapter;
import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeductionFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Shared by the adapter and the background result; items are only ever appended here, so each
     * getData call adds to what is already listed.
     */
    private List<DeductionInfo> mDatas = new ArrayList<>();
    private DeductionAdapter adapter;
    private RelativeLayout rlDisabled, rlUse;
    private TextView tvDisabled, tvUse, tvBox;
    private View viewDisabled, viewUse;
    private ImageView ivClose;
    private ListView listView;
    private Dialog dialog;
    /**
     * Set only through setDeduction; onItemClick uses it without a null check, so setDeduction
     * must be called before any item can be tapped.
     */
    private SetOnSelectDeduction setOnSelectDeduction;
    /**
     * Defaults to 0.0 and is sent as the "mm" field of the request.
     */
    private Double charge_money = 0.0;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is kept as the context for every resource lookup and for the adapter.
        context = getActivity();
        dialog = new Dialog(getActivity(), MResource.getIdByName(context, "style", "style_dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(context, "layout", "valnonor_fragment_deduction"));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.format = PixelFormat.RGBA_8888;
        // BOTTOM gravity with MATCH_PARENT width and WRAP_CONTENT height gives a full-width sheet
        // at the foot of the screen; zero decor padding lets it reach the edges.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(wlp);
        // initView must run before initData, since initData sets the adapter on the listView that
        // initView looks up.
        initView();
        initData();
        return dialog;
    }

    private void initView() {
        ivClose = (ImageView) dialog.findViewById(MResource.getIdByName(context, "id", "deduction_close"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // These tab views are looked up but given no listeners in this class.
        rlDisabled = (RelativeLayout) dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_rl_disabled"));
        rlUse = (RelativeLayout) dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_rl_use"));
        viewDisabled = dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_view_disabled"));
        viewUse = dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_view_user"));
        tvDisabled = (TextView) dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_tv_disabled"));
        tvUse = (TextView) dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_tv_use"));
        tvBox = (TextView) dialog.findViewById(MResource.getIdByName(context, "id", "deduction_box"));
        listView = (ListView) dialog.findViewById(MResource.getIdByName(context, "id", "fragment_deduction_listview"));
        tvBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the app with that package is installed, a bundle with actionId "9" and the
                // current username is sent to it; otherwise a browser VIEW intent opens a page
                // carrying the agent id.
                if (Util.isAppInstalled(context, "com.mily.gamebox")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("actionId", "9");
                    bundle.putString("username", ValnonorSDKAppService.userinfo.username);
                    Util.sendmessage(getActivity(), bundle);
                } else {
                    Intent i = new Intent();
                    i.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://secsdk.sdkhost.example/cdcloud/welcome/box?ag="+ ValnonorSDKAppService.agentid);
                    i.setData(content_url);
                    startActivity(i);
                }

            }
        });

    }

    private void initData() {
        adapter = new DeductionAdapter(context, mDatas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        getData();
    }

    public void getData() {
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... voids) {
                // A JSONException only prints its stack trace, and the partly filled object is
                // still sent.
                JSONObject json = new JSONObject();
                try {
                    json.put("z", ValnonorSDKAppService.userinfo.username);
                    json.put("e", ValnonorSDKAppService.gameid);
                    json.put("f", ValnonorSDKAppService.agentid);
                    json.put("b", ValnonorSDKAppService.appid);
                    json.put("mm", charge_money);
                    json.put("xiaohao_id", ValnonorSDKAppService.trumpetId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body is sent as a JSON string; the parsed items come back in
                // ResultCode.Dedumdatas.
                return GetDataImpl.getInstance(context).checkDeduction(json.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCodea) {
                super.onPostExecute(resultCodea);
                // A null or empty list leaves the current items and the view unchanged.
                if (resultCodea.Dedumdatas != null && resultCodea.Dedumdatas.size() > 0) {
                    mDatas.addAll(resultCodea.Dedumdatas);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on an item whose getAv() is not "1" does nothing, and the dialog stays open.
        if (mDatas.get(position).getAv().equals("1")) {
            setOnSelectDeduction.getDeduction(mDatas.get(position));
            dismiss();
        }
    }

    /**
     * Both values are read later: the amount when getData builds the request, and the callback
     * when an item is tapped.
     */
    public void setDeduction(SetOnSelectDeduction setOnSelectDeduction, Double charge_money) {
        this.setOnSelectDeduction = setOnSelectDeduction;
        this.charge_money = charge_money;
    }
}
