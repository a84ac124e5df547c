/*
 * Renders the SDK user-center screen. onCreateView inflates a layout found by name, initview binds
 * the widgets and click handlers, and getdata fetches the account summary on a background thread,
 * passing a complete result to initdata to fill the views. The fetch runs on creation, again on
 * every onResume, and after the password, phone-change or phone-bind dialog reports success
 * through TipsLinener.sure, so the screen follows server state after each change. The last
 * complete result is kept in data and its avatar in headimage. The floating-ball and quick-login
 * toggles write static flags on ValnonorSDKAppService, and quick login is also persisted to shared
 * preferences.
 */
package com.valnonor.sdk.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.UserCencerResult;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.ui.BindPhoneDialog;
import com.valnonor.sdk.ui.ChanegePhoneBindDialog;
import com.valnonor.sdk.ui.ChangePasswordDialog;
import com.valnonor.sdk.ui.DiscountReceiveActivity;
import com.valnonor.sdk.ui.DjqRecordActivity;
import com.valnonor.sdk.ui.FloatTrumpetActivity;
import com.valnonor.sdk.ui.PtbRecordActivity;
import com.valnonor.sdk.ui.RealNameDialog;
import com.valnonor.sdk.ui.StarRecordActivity;
import com.valnonor.sdk.ui.SystemMessageActivity;
import com.valnonor.sdk.ui.TipsDialog;
import com.valnonor.sdk.ui.WalletActivity;
import com.valnonor.sdk.ui.WebActivity;
import com.valnonor.sdk.ui.YuYueActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond its bound views, the last fetched result and the avatar URL; everything
 * else it reads or writes lives in static fields of ValnonorSDKAppService and FloatViewImpl.
 */
public class MyCencerFragment extends Fragment {

    /**
     * Root of the inflated layout; initview and initdata look up every widget through it, so it
     * must be set before either runs.
     */
    private View containerView;
    private RelativeLayout ptb_re, djq_re, star_re;
    private TextView user_login, user_name, discount_number, kefu, system_message, discount_value, yuyue, star_number;
    private TextView tr_username, message_number, vip_text, djq_number, ptb_number, tvWallet, btnWallet;
    private ImageView float_open_close, open_quick_login, user_icon, vip_image1, vip_image2;
    private LinearLayout trumpet_lin, change_password_lin, change_phone_lin, discount_lin, real_name_lin;
    /**
     * Latest complete server result, null until the first successful fetch; the password and phone
     * rows do nothing while it is null.
     */
    private UserCencerResult data;
    /**
     * Starts empty and is replaced with the avatar URL after each successful fetch; the PTB record
     * screen receives whatever it holds at the moment of the click.
     */
    private String headimage="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resource ids here and throughout come from name lookups through MResource rather than
        // generated constants, so the layout and id names must match these strings exactly.
        containerView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_my_cencer"), container, false);
        // initview must run before getdata, because initdata writes into the fields initview
        // assigns; since onResume also calls getdata, the first appearance starts two fetches.
        initview();
        getdata();
        return containerView;
    }

    private void initview() {
        tvWallet = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "tv_wallet"));
        btnWallet = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "btn_wallet"));
        btnWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WalletActivity.class);
                startActivity(intent);
            }
        });
        TextView tvVersion = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "tv_version"));
        // The version label is a fixed literal, not read from any build or package info.
        tvVersion.setText("V7");
        ptb_re = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "ptb_re"));
        djq_re = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "djq_re"));
        star_re = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "star_re"));
        containerView.findViewById(MResource.getIdByName(getActivity(), "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
        ptb_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PtbRecordActivity.class);
                // The extra key is spelled "heatimage"; the receiving activity must read that
                // exact key.
                intent.putExtra("heatimage",headimage);
                startActivity(intent);
            }
        });
        djq_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DjqRecordActivity.class);
                startActivity(intent);
            }
        });
        star_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StarRecordActivity.class);
                startActivity(intent);
            }
        });
        containerView.findViewById(MResource.getIdByName(getActivity(), "id", "copy_user")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied text joins the account line from user_login with the nickname shown
                // in tr_username.
                ClipboardManager mClipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                // Drop the 4-character "用户名:" label in front of the login name
                String accont = "账号：" + user_login.getText().toString().substring(4);
                // tr_username holds the trnickname set once in initview, not a value from the
                // fetched data.
                String user = tr_username.getText().toString();
                // For example, a login label of "用户名:abc" and a nickname "Hero" yields "账号：abc"
                // and "Hero" on two lines.
                String text = accont + "\n" + user;
                ClipData clip = ClipData.newPlainText("simple text", text);
                mClipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "已复制", Toast.LENGTH_LONG).show();
            }
        });
        containerView.findViewById(MResource.getIdByName(getActivity(), "id", "change_user")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created on the main thread inside onClick, so the delayed logout
                // callback runs on the main looper about a second after this activity has already
                // finished.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is called at most once and then cleared, so a second tap
                        // before another listener is registered reports nothing; the username is
                        // read from userinfo when the callback fires, not at tap time.
                        if (FloatViewImpl.logoutlistener != null) {
                            LogoutcallBack logoutcallBack = new LogoutcallBack();
                            logoutcallBack.username = ValnonorSDKAppService.userinfo.username;
                            FloatViewImpl.logoutlistener.logoutSuccess(logoutcallBack);
                            FloatViewImpl.logoutlistener = null;
                        }
                    }
                }, 1000);
                // Login state is cleared and the floating ball removed right away, before the
                // delayed callback notifies the host.
                ValnonorSDKAppService.isLogin = false;
                FloatViewImpl.removeFloat();
                getActivity().finish();
            }
        });
        message_number = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "message_number"));
        user_icon = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "user_icon"));
        user_name = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "user_name"));
        user_login = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "user_login"));
        vip_image1 = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "vip_image1"));
        vip_image2 = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "vip_image2"));
        ptb_number = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "ptb_number"));
        tr_username = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "tr_username"));
        tr_username.setText(ValnonorSDKAppService.userinfo.trnickname);
        star_number = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "star_number"));
        vip_text = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "vip_text"));
        vip_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the companion app is installed, a bundle with actionId "8" and the username
                // goes to it through Util.sendmessage; otherwise a web page opens in the browser
                // with agentid appended as the ag query parameter.
                boolean isInstalled = Util.isAppInstalled(getActivity(), "com.mily.gamebox");
                if (isInstalled) {
                    Bundle bundle = new Bundle();
                    bundle.putString("actionId", "8");
                    bundle.putString("username", ValnonorSDKAppService.userinfo.username);
                    Util.sendmessage(getActivity(), bundle);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://sdk.gamebox.example/cdcloud/welcome/box?ag=" + ValnonorSDKAppService.agentid);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
        float_open_close = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "float_open_close"));
        float_open_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the float off asks for confirmation through TipsDialog and only changes
                // state in sure(), hiding the ball. Turning it back on is immediate and shows it.
                if (ValnonorSDKAppService.isopenfloat) {
                    TipsDialog tipsDialog = new TipsDialog(getActivity(), new TipsLinener() {
                        @Override
                        public void sure() {
                            ValnonorSDKAppService.isopenfloat = false;
                            FloatViewImpl.hidFloat();
                            float_open_close.setImageResource(MResource.getIdByName(getActivity(), "drawable", "valnonor_safe_close"));
                        }
                    });
                    tipsDialog.show();
                    // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM after show makes the
                    // dialog window focusable and able to use the input method; with cancel and
                    // outside-touch disabled, only the dialog's own buttons close it.
                    tipsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    tipsDialog.setCancelable(false);
                    tipsDialog.setCanceledOnTouchOutside(false);
                } else {
                    ValnonorSDKAppService.isopenfloat = true;
                    FloatViewImpl.ShowFloat();
                    float_open_close.setImageResource(MResource.getIdByName(getActivity(), "drawable", "valnonor_safe_open"));
                }
            }
        });
        open_quick_login = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "open_quick_login"));
        // With no saved value the default is true, so a first run shows the open icon; when the
        // saved value is false, the icon is left as the layout sets it. isQuickLogin itself is
        // only written when the toggle is tapped.
        if (getActivity().getSharedPreferences("tr_quick", Activity.MODE_PRIVATE).getBoolean("is_quick_login", true)) {
            open_quick_login.setImageResource(MResource.getIdByName(getActivity(), "drawable", "valnonor_safe_open"));
        }
        open_quick_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences mshareprefence = getActivity().getSharedPreferences("tr_quick", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mshareprefence.edit();
                // The stored preference decides which way the toggle flips, as it decides the
                // initial icon. It defaults to true when nothing has been saved yet.
                boolean isquick = mshareprefence.getBoolean("is_quick_login", true);
                if (isquick) {
                    ValnonorSDKAppService.isQuickLogin = false;
                    open_quick_login.setImageResource(MResource.getIdByName(getActivity(), "drawable", "valnonor_safe_close"));
                    editor.putBoolean("is_quick_login", false);
                } else {
                    ValnonorSDKAppService.isQuickLogin = true;
                    open_quick_login.setImageResource(MResource.getIdByName(getActivity(), "drawable", "valnonor_safe_open"));
                    editor.putBoolean("is_quick_login", true);
                }
                // commit writes the preference synchronously, so a later screen reading
                // "is_quick_login" sees the new value at once.
                editor.commit();
            }
        });
        djq_number = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "djq_number"));
        discount_value = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "discount_value"));
        discount_number = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "discount_number"));
        trumpet_lin = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "trumpet_lin"));
        trumpet_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FloatTrumpetActivity.class);
                // Request code 10 is matched in onActivityResult, where result code 20 closes this
                // screen too.
                startActivityForResult(intent, 10);
            }
        });
        change_password_lin = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "change_password_lin"));
        change_password_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data == null) {
                    return;
                }
                // An Ismobile value of "1" means a phone is bound; changing the password is only
                // offered then, otherwise a toast asks the user to bind a phone first.
                if (data.getC().getUinfo().getIsmobile().equals("1")) {
                    ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(getActivity(), new TipsLinener() {
                        @Override
                        public void sure() {
                            // A successful password change refetches the summary so the shown
                            // account data stays current.
                            getdata();
                        }
                    });
                    changePasswordDialog.show();
                    changePasswordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    changePasswordDialog.setCancelable(false);
                    changePasswordDialog.setCanceledOnTouchOutside(false);
                } else {
                    Toast.makeText(getActivity(), "请先绑定手机", Toast.LENGTH_SHORT).show();
                }
            }
        });
        change_phone_lin = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "change_phone_lin"));
        change_phone_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data != null) {
                    // A bound phone opens the change-phone dialog and an unbound one opens the
                    // bind dialog; both refetch on success so the phone label and data update.
                    if (data.getC().getUinfo().getIsmobile().equals("1")) {
                        ChanegePhoneBindDialog changePhoneDialog = new ChanegePhoneBindDialog(getActivity(), new TipsLinener() {
                            @Override
                            public void sure() {
                                getdata();
                            }
                        });
                        changePhoneDialog.show();
                        changePhoneDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        changePhoneDialog.setCancelable(false);
                        changePhoneDialog.setCanceledOnTouchOutside(false);
                    } else {
                        BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(getActivity(), new TipsLinener() {
                            @Override
                            public void sure() {
                                getdata();
                            }
                        });
                        bindPhoneDialog.show();
                        bindPhoneDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        bindPhoneDialog.setCancelable(false);
                        bindPhoneDialog.setCanceledOnTouchOutside(false);
                    }
                }
            }
        });
        discount_lin = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "discount_lin"));
        discount_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DiscountReceiveActivity.class);
                startActivity(intent);
            }
        });
        kefu = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "kefu"));
        kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The support screen is a WebActivity given its title and page address through the
                // "title" and "url" extras.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "智能客服");
                intent.putExtra("url", "https://demo5.faqrobot.cn/webchatbot/h5chat.html?sysNum=YOUR_SYS_NUM&sourceId=YOUR_SOURCE_ID&lang=zh_CN");
                startActivity(intent);
            }
        });
        system_message = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "system_message"));
        system_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SystemMessageActivity.class);
                startActivity(intent);
            }
        });
        yuyue = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "yuyue"));
        yuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), YuYueActivity.class);
                startActivity(intent);
            }
        });
        real_name_lin = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "real_name_lin"));
        real_name_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are cleared on the window before show here, and only
                // FLAG_ALT_FOCUSABLE_IM, unlike the other dialogs in this class.
                RealNameDialog realNameDialog = new RealNameDialog(getActivity());
                realNameDialog.setCanceledOnTouchOutside(false);
                realNameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // This local EditText is given to setView; inside doBind the name username refers
                // to the callback parameter, which shadows it.
                final EditText username = new EditText(getActivity());
                realNameDialog.setView(username);
                realNameDialog.setCancelable(false);
                realNameDialog.show();
                realNameDialog.setClicklistener(new RealNameDialog.ClickListenerInterface() {
                    @Override
                    public void doCancel() {
                        realNameDialog.dismiss();
                    }

                    @Override
                    public void doBind(final String username, final String id) {
                        // Name is checked before the ID number, so when both are empty only the
                        // name toast appears and no request is sent.
                        if (username.equals("")) {
                            Toast.makeText(getActivity(), "请填写真实姓名", Toast.LENGTH_LONG).show();
                        } else if (id.equals("")) {
                            Toast.makeText(getActivity(), "请填写身份证号", Toast.LENGTH_LONG).show();
                        } else {
                            // The identify request runs off the main thread; its result is handled
                            // in onPostExecute on the main thread.
                            new AsyncTask<Void, Void, ResultCode>() {
                                @SuppressLint("WrongThread")
                                @Override
                                protected ResultCode doInBackground(Void... voids) {
                                    // The request body carries the account under "i", the real
                                    // name under "r", the ID number under "id" and the game under
                                    // "g"; a JSONException only prints its trace and the body is
                                    // still sent with the keys put so far.
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("i", ValnonorSDKAppService.userinfo.username);
                                        json.put("r", username);
                                        json.put("id", id);
                                        json.put("g", ValnonorSDKAppService.gameid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return GetDataImpl.getInstance(getActivity()).identify(json.toString());
                                }

                                @Override
                                protected void onPostExecute(ResultCode resultCode) {
                                    super.onPostExecute(resultCode);
                                    // Code 1 means verified: the nrz and frz strings are parsed
                                    // into ints and lmit into a double for the service's real-name
                                    // fields, then the dialog closes. For example, lmit "3600"
                                    // becomes 3600.0.
                                    if (resultCode.code == 1) {
                                        ValnonorSDKAppService.RealNameType = Integer.valueOf(resultCode.nrz).intValue();
                                        ValnonorSDKAppService.RealNameDialogType = Integer.valueOf(resultCode.frz).intValue();
                                        ValnonorSDKAppService.timeend = Double.valueOf(resultCode.lmit).doubleValue();
                                        realNameDialog.dismiss();
                                    } else {
                                        // On any other code the server message is shown and the
                                        // dialog stays open so the user can correct the input and
                                        // retry.
                                        Toast.makeText(getActivity(), "" + resultCode.data, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills every summary view from one complete result; getdata calls it only after checking that
     * the result, c, uinfo and coupon are all present.
     */
    private void initdata(UserCencerResult data) {
        // The guard skips all view work when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            Util.loadImage(data.getC().getUinfo().getAvatar(), user_icon, 1);
            user_name.setText(data.getC().getUinfo().getNicename());
            // An empty or missing nickname shows the placeholder "昵称" in place of the blank set
            // just above.
            if (data.getC().getUinfo().getNicename() == null || data.getC().getUinfo().getNicename().equals("") ){
                user_name.setText("昵称");
            }
            user_login.setText("用户名:" + data.getC().getUinfo().getUser_login());
            // Each badge image is hidden when its URL is null or empty; otherwise it is loaded and
            // tapping it opens the title-level explanation page.
            if (data.getC().getUinfo().getVippic() == null || data.getC().getUinfo().getVippic().equals("")) {
                vip_image1.setVisibility(View.GONE);
            } else {
                Util.loadImage(data.getC().getUinfo().getVippic(), vip_image1, 0);
                vip_image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", "用户头衔等级说明");
                        intent.putExtra("url", "http://sdk.gamebox.example/sdkapicoupon2/Agreement/tx");
                        startActivity(intent);
                    }
                });
            }
            if (data.getC().getUinfo().getPaypic() == null || data.getC().getUinfo().getPaypic().equals("")) {
                vip_image2.setVisibility(View.GONE);
            } else {
                Util.loadImage(data.getC().getUinfo().getPaypic(), vip_image2, 0);
                vip_image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", "用户头衔等级说明");
                        intent.putExtra("url", "http://sdk.gamebox.example/sdkapicoupon2/Agreement/tx");
                        startActivity(intent);
                    }
                });
            }
            // The voucher count, wallet and star coin fields are strings shown exactly as the
            // server sends them.
            djq_number.setText(data.getC().getUinfo().getDjq());
            tvWallet.setText(data.getC().getUinfo().getWallet());
            ptb_number.setText(data.getC().getUinfo().getMoney1() + "");
            star_number.setText(data.getC().getUinfo().getStarcoin());
            // Money1 must be a numeric string, since Double.parseDouble throws
            // NumberFormatException otherwise; for example "12.5" stores 12.5 in ttb.
            ValnonorSDKAppService.ttb = Double.parseDouble(data.getC().getUinfo().getMoney1());
            discount_value.setText(data.getC().getCoupon().getMoney() + "");
            // A coupon count of 3 shows "共3张", the total number of coupons.
            discount_number.setText("共" + data.getC().getCoupon().getCount() + "张");
            // An id_card value of "1" marks real-name verification as done: the label changes,
            // turns black, and the row stops responding to taps.
            if (data.getC().getUinfo().getId_card().equals("1")) {
                TextView id_card_text = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "id_card_text"));
                id_card_text.setText("已绑定");
                id_card_text.setTextColor(Color.parseColor("#000000"));
                real_name_lin.setClickable(false);
            }
            TextView bing_phone_text = containerView.findViewById(MResource.getIdByName(getActivity(), "id", "bing_phone_text"));
            // Ismobile "0" shows the bind prompt; any other value shows the stored mobile number
            // in black.
            if (data.getC().getUinfo().getIsmobile().equals("0")) {
                bing_phone_text.setText("绑定手机");
            } else {
                bing_phone_text.setText(data.getC().getUinfo().getMobile());
                bing_phone_text.setTextColor(Color.parseColor("#000000"));
            }
            // Weidu is the unread count as a string; "0" hides the badge, any other value shows
            // that text.
            if (data.getC().getUinfo().getWeidu().equals("0")) {
                message_number.setVisibility(View.GONE);
            } else {
                message_number.setVisibility(View.VISIBLE);
                message_number.setText(data.getC().getUinfo().getWeidu());
            }
        }
    }

    /**
     * Fetches the summary on a background thread and applies it on the main thread; each call
     * starts an independent task.
     */
    private void getdata() {
        new AsyncTask<Void, Void, UserCencerResult>() {
            @Override
            protected UserCencerResult doInBackground(Void... voids) {
                // Once the fragment is detached there is no context to ask the server with.
                if (getActivity() == null) {
                    return null;
                }
                return GetDataImpl.getInstance(getActivity()).GetUserCencer();
            }

            @Override
            protected void onPostExecute(UserCencerResult result) {
                super.onPostExecute(result);
                // Once the fragment is detached there is no context for the toast or the views.
                if (getActivity() == null) {
                    return;
                }
                // Only a complete result replaces data, so the phone and password handlers, which
                // check data for null, never reach a result whose uinfo is missing. Calls from
                // onResume and from the dialog callbacks can overlap, and whichever finishes last
                // wins.
                if (result == null || result.getC() == null || result.getC().getUinfo() == null || result.getC().getCoupon() == null) {
                    Toast.makeText(getActivity(), "数据加载失败,请检查网络", Toast.LENGTH_SHORT).show();
                } else {
                    // data is set before initdata, and headimage after it, from the same result.
                    data = result;
                    initdata(result);
                    headimage=result.getC().getUinfo().getAvatar();
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        getdata();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The trumpet screen returns 20 when the center should close as well
        if (requestCode == 10 && resultCode == 20) {
            getActivity().finish();
        }
    }

    /**
     * Single-method callback passed to TipsDialog and the password, phone-change and phone-bind
     * dialogs; the implementations here either switch the floating ball off or refetch the
     * summary.
     */
    public interface TipsLinener {
        public void sure();
    }
}
