/*
 * Builds the recharge screen: it inflates the layout, loads the payment channels in the
 * background, shows the product, its face value and the amount due, and hands the chosen channel
 * to a payment fragment or to a zero-amount activity. The pricing state is held in shared fields
 * (charge_money, deductionmoney, discount, discountCost, discountbi, payMoney, cid, isStartBill,
 * selectedId). The subsidy toggle, a channel-row click and the coupon callback all rewrite these
 * fields. Each then calls setDiscount, setPTB, setstartcoin or setDJQ to recompute payMoney and
 * the labels. The pay button copies the current state onto the activity's Intent before
 * dispatching.
 */
package com.valnonor.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.ui.AlipayFragment;
import com.valnonor.sdk.ui.DeductionFragment;
import com.valnonor.sdk.ui.DzqFragment;
import com.valnonor.sdk.ui.JZAlipayFragment;
import com.valnonor.sdk.ui.JZWeChatFragment;
import com.valnonor.sdk.ui.StartPayFragment;
import com.valnonor.sdk.ui.TTBFragment;
import com.valnonor.sdk.ui.WXH5Fragment;
import com.valnonor.sdk.ui.WaitConfirmationActivity;
import com.valnonor.sdk.ui.ZeroPayActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Implements SetOnSelectDeduction so that DeductionFragment can report the picked coupon back
 * through getDeduction.
 */
public class ChargeView extends BaseView implements SetOnSelectDeduction{
	private LinearLayout bill_re;
	private TextView propname;
	private TextView values;
	private TextView tvprice;
	private TextView Discount;
	private ImageView iv_ingame;
	private ImageView clear;
	private Button btn_pay;
	private TextView  tvDeduction;
	/**
	 * The factor applied to the price right now. It equals discountCost normally and discountbi
	 * while the subsidy is on; init may trim it to three decimals.
	 */
	private double discount = 1;//开发者后台设置的充值折扣
	private ChannelAdapter payAdapter;// 支付方式列表视图适配器
	/**
	 * Static, and null until getChannel's onPostExecute stores the loaded list. The toggle and
	 * pay-button handlers return early when it is null or empty.
	 */
	public static List<ChannelMessage> charge_channels;// 支付方式集合
	/**
	 * Amount due. It is in yuan for most channels, but setPTB stores it ten times larger, which is
	 * why the pay button divides it by 10 for channel 1.
	 */
	private double payMoney = 0;// 交易金额
    private double discountCost = 1;//开发者后台设置的充值折扣
	/**
	 * "0" means no coupon is applied. Turning the subsidy on or off resets it to "0" when coupon
	 * is not 1.
	 */
	private String cid = "0";// 支付优惠券id
	private String roleid;// 角色id
	private String serverid;// 区服id
	private double deductionmoney = 0;//抵扣卷的面额
	public static boolean ischarge=false;
	private String productdesc;//商品描述
	private TextView charge_text_fanli;
	private  DeductionInfo Dedata;
	private  String fcallbackurl;

	private String productname;//商品名
	private String attach;
	private  double charge_money;
	private ListView lv_pay;
	private RelativeLayout rlDeduction;
	/**
	 * 1 shows the subsidy row and loads the per-channel flags below; any other value hides the row
	 * and leaves those flags at 0.
	 */
	private int isbill;//是否开启百亿补贴
	private TextView discount_bill;//百亿补贴折扣页面
	/**
	 * Rounded up to three decimals in init, e.g. 0.8512 becomes 0.852.
	 */
	private double discountbi;//百亿补贴折扣
	/**
	 * When this is not 1, switching the subsidy on clears and locks the coupon, and switching it
	 * off unlocks the coupon again.
	 */
	private int coupon;//是否支持优惠券
	private int wx;//是否支持微信支付折扣
	private int zfb;//是否支持支付宝折扣
	private int djq;//是否支持代金券折扣
	private int ptb ;  //是否支持平台币支付折扣
	private int wallet;//是否支持钱包支付折扣
	private int starcoin;
	private String notice=" ";
    private ImageView charge_bill_open;
    /**
     * Position in charge_channels (not a channelId). It starts at 0 to match the adapter, which
     * marks row 0 as selected.
     */
    private int selectedId=0;
    /**
     * Formats amounts with exactly two decimals, e.g. 3 becomes "3.00" and 81.5 becomes "81.50".
     */
    private DecimalFormat df;
    {
        df = new DecimalFormat("#0.00");
    }
	/**
	 * True while the subsidy discount is applied. It is flipped only together with discount and
	 * the toggle icon.
	 */
	private boolean isStartBill=false;//开启百亿补贴
	private FragmentActivity activityt;
	private InputMethodManager im;
	private Context ctx;
	private Handler handler;
	private boolean isPortrait;
	private TextView tv_add;
	private TextView tv_back;

	/**
	 * Resolves every view by resource name through MResource, wires the listeners, then calls init
	 * to fill the labels from the launching Intent. getChannel only starts the background load;
	 * the channel list fills in later.
	 */
	public ChargeView(final FragmentActivity activity) {
		handler = new Handler();
		im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.activityt = activity;
		ctx = activity.getApplicationContext();
		Configuration config = activity.getResources().getConfiguration();
		// Orientation is read once here; the item-click handler uses it to choose the soft-input
		// mode.
		isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate( MResource.getIdByName(ctx, "layout", "ttw_charge"), null);
		rlDeduction=(RelativeLayout)content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_rl_deduction"));

		lv_pay = (ListView) content_view.findViewById(MResource.getIdByName(ctx, "id", "lv_pay"));
		//初始化数据
		getChannel(activity);
		charge_text_fanli=(TextView)content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_text_fanli"));
		// If a specific companion app is installed, sends it a Bundle with actionId "6" and the
		// current username. Otherwise it opens a download page in the browser with agentid
		// appended.
		charge_text_fanli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否安装了游戏宝盒
				if (Util.isAppInstalled(ctx, "com.mily.gamebox")) {
					Bundle state = new Bundle();
					state.putString("actionId", "6");
					state.putString("username", ValnonorSDKAppService.userinfo.username);
					Util.sendmessage(activity,state);
				} else {
					// 没有安装游戏宝盒 调准下载游戏宝盒
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://download.example/welcome/box?ag="
							+ ValnonorSDKAppService.agentid);
					intent.setData(content_url);
					// NEW_TASK is required because the activity is started from the application
					// context, not from an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				}
			}
		});
		tvprice = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "price"));
		// Struck through because tvprice shows the original face value, while values shows the
		// amount actually due.
		tvprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加删除线
		propname = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "PropName"));
		values = (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "values"));
		Discount= (TextView) content_view.findViewById(MResource.getIdByName(ctx, "id", "discount"));
		clear = (ImageView) content_view.findViewById(MResource.getIdByName(ctx, "id", "clear"));
		btn_pay = (Button) content_view.findViewById(MResource.getIdByName(ctx, "id", "btn_pay"));
		tvDeduction=(TextView)content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_deduction"));
		bill_re=(LinearLayout)content_view.findViewById(MResource.getIdByName(ctx, "id", "bill_re"));
		discount_bill=(TextView)content_view.findViewById(MResource.getIdByName(ctx, "id", "discount_bill"));
		charge_bill_open=(ImageView)content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_bill_open"));
		//开启百亿补贴

			charge_bill_open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores clicks until the channel list has loaded, since selectedId indexes
					// into it.
					if(charge_channels==null||charge_channels.isEmpty()){
						return;
					}
					// Switching off: restores discountCost and reprices. A channel not listed in
					// the switch keeps its previous payMoney.
					if(isStartBill){
						//判断优惠券是否找后台获取

						if(coupon!=1){
							deductionmoney=0;
							cid="0";

							rlDeduction.setClickable(true);
							tvDeduction.setText("请选择抵扣券");
							tvDeduction.setTextColor(Color.parseColor("#3F51B5"));
						}

						//切换成正常状态
						discount=discountCost;
						isStartBill=false;
						charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_safe_close"));
						switch (charge_channels.get(selectedId).channelId){
							case 1:
								setPTB();
								break;
							case   2:
									setDJQ();
								break;
							case 4:
							case 32:
							case  3:
							case 22:
							case 31:
								setDiscount();
								break;
							case  10:
								setstartcoin();
								break;

						}
					}else{
						//判断优惠券是否找后台获取
						int id=charge_channels.get(selectedId).channelId;//所选支付方式不支持时保留抵扣券
						// True when the selected channel's own subsidy flag is 1. For example, id
						// 22 with wx==1 gives true, while id 11 falls through to the last test and
						// gives false.
						boolean ok=id==1?ptb==1:id==2?djq==1:id==4?wallet==1:id==10?starcoin==1:id==22||id==32?wx==1:(id==3||id==31)&&zfb==1;
						// The coupon is cleared and locked only when the subsidy will actually
						// turn on, so an unsupported channel keeps its coupon.
						if(coupon!=1&&ok){
							deductionmoney=0;
							cid="0";

							rlDeduction.setClickable(false);
							tvDeduction.setText("不可用");
							tvDeduction.setTextColor(Color.parseColor("#999999"));
						}

						// Each case turns the subsidy on only if its flag is 1; otherwise it shows
						// a toast and isStartBill stays false.
						switch (charge_channels.get(selectedId).channelId){
							case 1:
								if(ptb==1){
									//切换成百亿补贴状态
									discount=discountbi;
									setPTB();
									charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_safe_open"));
									isStartBill=true;
								}else{
									Toast.makeText(ctx, "所选支付方式暂不支持", Toast.LENGTH_SHORT).show();
								}
								break;
								case  2:
								if(djq==1){
									//切换成百亿补贴状态
									discount=discountbi;
									setDJQ();
									charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_safe_open"));
									isStartBill=true;
								}else{
									Toast.makeText(ctx, "所选支付方式暂不支持", Toast.LENGTH_SHORT).show();
								}
								break;
							case 4:
								if(wallet==1){
									//切换成百亿补贴状态
									discount=discountbi;
									setDiscount();
									charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_safe_open"));
									isStartBill=true;
								}else{
									Toast.makeText(ctx, "所选支付方式暂不支持", Toast.LENGTH_SHORT).show();
								}
								break;
							case 22:
							case 32:
								if(wx==1){
									//切换成百亿补贴状态

									discount=discountbi;
									setDiscount();
									charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable","valnonor_safe_open"));
									isStartBill=true;
								}else{
									Toast.makeText(ctx, "所选支付方式暂不支持", Toast.LENGTH_SHORT).show();
								}
								break;
							case  10:
								if(starcoin==1){
									//切换成百亿补贴状态
									discount=discountbi;
									setstartcoin();
									charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable","valnonor_safe_open"));
									isStartBill=true;
								}else{
									Toast.makeText(ctx, "所选支付方式暂不支持", Toast.LENGTH_SHORT).show();
								}
								break;

							case  3:
							case 31:
								if(zfb==1){
									//切换成百亿补贴状态
									discount=discountbi;
									setDiscount();
									charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_safe_open"));
									isStartBill=true;
								}else{
									Toast.makeText(ctx, "所选支付方式暂不支持", Toast.LENGTH_SHORT).show();
								}
								break;

						}

					}
				}
			});
		//确认支付
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(charge_channels!=null&&!charge_channels.isEmpty()){
					// Clears the shared result before a new attempt so that a stale value is not
					// read as this payment's outcome.
					ValnonorSDKAppService.PayResult=0;
					WaitConfirmationActivity.money= payMoney;
					// Channel 1 amounts are kept ten times larger, so 900.0 becomes 90.0 for the
					// confirmation screen.
					if(charge_channels.get(selectedId).channelId==1){
						WaitConfirmationActivity.money=payMoney/10F;
					}
					WaitConfirmationActivity.productdesc=productdesc;
					// Disabled to block double submission. In this method it is re-enabled only in
					// the default branch.
					btn_pay.setClickable(false);
					// Extras go on the activity's own Intent rather than on a new one, so any code
					// that later reads activity.getIntent() sees this order.
					Intent intent = activity.getIntent();
					intent.putExtra("roleid", roleid);
					intent.putExtra("serverid", serverid);
					intent.putExtra("money", charge_money);
					intent.putExtra("paymoney", payMoney);
					intent.putExtra("cid", cid);
					intent.putExtra("discount", discount);
					if(isStartBill){
						intent.putExtra("sb", "1");
					}else{
						intent.putExtra("sb", "0");
					}
					//实付金额为零
					if (payMoney-0<0.001) {
						Intent intentz = new Intent(ctx, ZeroPayActivity.class);
						intentz.putExtra("discount", discount);
						intentz.putExtra("roleid", roleid);
						intentz.putExtra("money", charge_money);
						intentz.putExtra("serverid", serverid);
						intentz.putExtra("productname", productname);
						intentz.putExtra("productdesc", productdesc);
						intentz.putExtra("fcallbackurl", fcallbackurl);
						intentz.putExtra("attach", attach);
						intentz.putExtra("price", payMoney);
						intentz.putExtra("paymoney", payMoney);
						intentz.putExtra("cid", cid);
						intentz.putExtra("id",charge_channels.get(selectedId).channelId);
						intentz.putExtra("discount", discount);
						if(isStartBill){
							intentz.putExtra("sb", "1");
						}else{
							intentz.putExtra("sb", "0");
						}
						activityt.startActivityForResult(intentz,400);
					} else {
						// Each case builds a fragment, passes it the activity and starts its
						// payment. Channels 41 and 42 share JZWeChatFragment and differ only in
						// the "type" extra written first.
						switch (charge_channels.get(selectedId).channelId){
							// 平台币
							case 1:
								TTBFragment ttb_f = new TTBFragment();
								ttb_f.setdata(cid,payMoney);
								ttb_f.setContext(activity);
								ttb_f.pay();
								break;
							// 代金券
							case 2:
								DzqFragment dzqFragment = new DzqFragment();
								dzqFragment.setContext(activity);
								dzqFragment.pay();
								break;
							// 支付宝
							case 3:
									AlipayFragment alipay = new AlipayFragment();
									alipay.setContext(activity);

								break;
							// 钱包
							case 4:
								DzqFragment dzq = new DzqFragment();
								dzq.setContext(activity);
								dzq.payWallet();
								break;
								// 星币
							case 10:
								StartPayFragment pay2 = new StartPayFragment();
								pay2.setContext(activity);
								pay2.pay();
								break;
							//支付宝
							case 11:
								JZAlipayFragment pay3 = new JZAlipayFragment();
								pay3.setContext(activity);
								pay3.pay();
								break;
							//微信
							case 22:
								WXH5Fragment wxh5 = new WXH5Fragment();
								wxh5.setContext(activity);
								wxh5.pay();
								break;
							//微信
							case 32:
								WXH5Fragment wx = new WXH5Fragment();
								wx.setContext(activity);
								wx.pay2();
								break;
							//支付宝
							case 31:
								AlipayFragment pay = new AlipayFragment();
								pay.setContext2(activity);
								break;
							// 支付宝支付
							case 41:
								intent.putExtra("type", "zfb");
								JZWeChatFragment jzpay = new JZWeChatFragment();
								jzpay.setContext(activity);
								jzpay.pay();
								break;
							// 微信支付
							case 42:
								intent.putExtra("type", "wx");
								JZWeChatFragment jzpay1 = new JZWeChatFragment();
								jzpay1.setContext(activity);
								jzpay1.pay();
								break;
							// An unknown channelId shows a toast and re-enables the button, so the
							// user can pick another channel.
							default:
								Toast.makeText(ctx, "所选支付方式暂不支持", Toast.LENGTH_SHORT).show();
								btn_pay.setClickable(true);
								break;
						}
					}
				}
			}
		});
		// Opens the coupon picker with this view as its callback and the face value, which
		// getDeduction later uses to reprice.
		rlDeduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeductionFragment deductionFragment = new DeductionFragment();
				deductionFragment.setDeduction(ChargeView.this, charge_money);
				deductionFragment.show(activityt.getSupportFragmentManager(), DeductionFragment.class.getName());
			}
		});


		/**
		 * OnItemClickListener
		 */
		lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView select = (ImageView) parent.getChildAt(selectedId).findViewById(MResource.getIdByName
						(parent.getContext(), "id", "select"));
				select.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "valnonor_crossout1"));
				select = (ImageView) view.findViewById(MResource.getIdByName(parent.getContext(), "id", "select"));
				select.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "valnonor_crossout2"));
				selectedId = position;//当前选择支付方式的id
					// Only when the subsidy is on: if the new channel's flag is not 1, the subsidy
					// is switched off and discountCost is restored before repricing.
					if(isbill==1){
						if(isStartBill){//前面已经开启了百亿补贴
							switch (charge_channels.get(position).channelId){
								case 1:
									if(ptb!=1){
										isStartBill=false;
										discount=discountCost;
										//不支持就关闭百亿补贴
										charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_safe_close"));
										Toast.makeText(ctx, "所选支付方式不支持百亿补贴", Toast.LENGTH_SHORT).show();
									}
									break;
									case 2:
										if(djq!=1){
											isStartBill=false;
											discount=discountCost;
											Toast.makeText(ctx, "所选支付方式不支持百亿补贴", Toast.LENGTH_SHORT).show();
											charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_safe_close"));
										}
									break;

								case 22:
								case 32:
									if(wx!=1){
										isStartBill=false;
										discount=discountCost;
										//不支持就关闭百亿补贴
										Toast.makeText(ctx, "所选支付方式不支持百亿补贴", Toast.LENGTH_SHORT).show();
										charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable","valnonor_safe_close"));
									}
									break;
								case  10:
									if(starcoin!=1){
										isStartBill=false;
										discount=discountCost;
										//不支持就关闭百亿补贴
										Toast.makeText(ctx, "所选支付方式不支持百亿补贴", Toast.LENGTH_SHORT).show();
										charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable","valnonor_safe_close"));
									}
									break;

								case 3:
								case 31:
									if(zfb!=1){
										isStartBill=false;
										discount=discountCost;
										//不支持就关闭百亿补贴
										Toast.makeText(ctx, "所选支付方式不支持百亿补贴", Toast.LENGTH_SHORT).show();
										charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_safe_close"));
									}
									break;

								case 4:
									if(wallet!=1){
										isStartBill=false;
										discount=discountCost;
										//不支持就关闭百亿补贴
										Toast.makeText(ctx, "所选支付方式不支持百亿补贴", Toast.LENGTH_SHORT).show();
										charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_safe_close"));
									}
									break;
								// Channels with no subsidy flag, such as 11, 41 and 42, always
								// turn the subsidy off.
								default:
									isStartBill=false;
									discount=discountCost;
									//不支持就关闭百亿补贴
									Toast.makeText(ctx, "所选支付方式不支持百亿补贴", Toast.LENGTH_SHORT).show();
									charge_bill_open.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_safe_close"));
									break;

							}
							// Once the subsidy is off, the coupon picker becomes usable again, as
							// in the toggle's off path.
							if(!isStartBill&&coupon!=1){//补贴关闭后抵扣券恢复可选
								rlDeduction.setClickable(true);
								tvDeduction.setText("请选择抵扣券");
								tvDeduction.setTextColor(Color.parseColor("#3F51B5"));
							}
						}
				}

				// Reprices for the new channel: channel 2 uses setDJQ, 1 uses setPTB, 10 uses
				// setstartcoin, and every other channel uses setDiscount.
				if(charge_channels.get(position).channelId==2){
					setDJQ();
				}else if(charge_channels.get(position).channelId==1){
					setPTB();
				}else if(charge_channels.get(position).channelId==10){
					setstartcoin();
				}
				else{
					setDiscount();
				}
				// 根据所选项设置软键盘模式
				if (id >= 0) {
					if (isPortrait) {
						activityt.getWindow().setSoftInputMode(position == 5 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					} else {
						if (position == 5 || position == 0) {
							activityt.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
						}
					}
				}

			}
		});
		init();
	}

    /**
     * Reads the order from the launching Intent. Missing money or discount extras default to 1. It
     * prices with deductionmoney 0, because no coupon has been chosen yet.
     */
    public void init() {
		Intent intent = activityt.getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		charge_money =intent.getDoubleExtra("money", 1); //面值
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		discountCost = intent.getDoubleExtra("discount", 1);// 获取平台折扣
	    discount=discountCost;
		propname.setText(productname);
		tvprice.setText(charge_money + "元");
	    // Example: money 100 and discount 0.85 give 85.0, and format1 keeps two decimals.
	    payMoney = (charge_money - deductionmoney) * discount;
		payMoney = format1(payMoney);
		values.setText(payMoney + "元");
		//控制支付方式的显示与隐藏
		isbill = intent.getIntExtra("isbill", 0);//是否开启百亿补贴
		if(isbill==1){
			wallet = intent.getIntExtra("wallet", 0);//是否支持钱包支付折扣
			wx = intent.getIntExtra("wx", 0);//	是否支持微信支付折扣
			zfb = intent.getIntExtra("zfb", 0);//是否支持支付宝折扣
			coupon = intent.getIntExtra("coupon", 0);//是否支持优惠券
			ptb = intent.getIntExtra("ptb", 0);  //平台币折扣
			starcoin = intent.getIntExtra("starcoin",0);//星币折扣
			discountbi = intent.getDoubleExtra("discountbi", 1);//百亿补贴折扣
			// Rounds up at the third decimal: 0.8512 × 1000 = 851.2, ceil gives 852, and dividing
			// by 1000 gives 0.852.
			discountbi = Math.ceil(discountbi * 1000); //将小数后三位数字向上取整
			discountbi = discountbi / 1000;
			djq = intent.getIntExtra("djq", 0);//是否支持代金券
			bill_re.setVisibility(View.VISIBLE);
			// Shows the saving as a percentage: (1 − 0.852) × 1000 rounds to 148, and 148 / 10.0 =
			// 14.8, so the label reads "优惠14.8%".
			discount_bill.setText("优惠"+Math.round((1 - discountbi) * 1000) / 10.0+"%");
		}else{
			bill_re.setVisibility(View.GONE);
		}
		//控制支付页面折扣的显示
		if (discount*10==10) {
			Discount.setText("");
		} else {
			//小数部分大于0的话向下取值
            double a = (discount * 1000);
            double b = (int) (a);
            if (a - b > 0) {
                discount = Math.floor(discount * 1000) / 1000;
            } else {
                discount = Math.ceil(discount * 1000) / 1000;
            }
            Discount.setText("(" + discount * 10 + "折)");//设置折扣
		}

    }


	/**
	 * 设置折扣信息
	 *
	 * */
	public void setDiscount() {
		propname.setText(productname);
		tvprice.setText(charge_money + "元");
		BigDecimal price1 = new BigDecimal(charge_money);
		BigDecimal price2 = new BigDecimal(deductionmoney);
		BigDecimal v;
		// Channel 2 ignores discount. For the others, 100 face value, a 10 coupon and 0.9 discount
		// give 81.00, shown as "81.00元".
		if(charge_channels.get(selectedId).channelId==2){
			v = price1.subtract(price2).setScale(2, BigDecimal.ROUND_HALF_UP);//交易金额
		}else{
			v = (price1.subtract(price2)).multiply(new BigDecimal(discount)).setScale(2, BigDecimal.ROUND_HALF_UP);//交易金额

		}
		// Clamped so that a coupon larger than the discounted price yields 0, which the pay button
		// routes to ZeroPayActivity.
		payMoney = Math.max(0, v.doubleValue());
		values.setText(df.format(payMoney) + "元");
		if ((discount*10)==10 ||charge_channels.get(selectedId).channelId==2) {
			Discount.setText("");
		} else {
			// Shows the discount in tenths, rounded up: 0.852 gives ceil(852) / 100 = 8.52, so the
			// label reads "(8.52折)".
			Discount.setText("(" + Math.ceil(discount * 1000) / 100 + "折)");
		}
		// Refreshes the coupon label only when a coupon is held, so the "请选择抵扣券" or "不可用" text set
		// elsewhere is not overwritten.
		if (deductionmoney>0){
			tvDeduction.setText(deductionmoney+"元抵扣券");
		}
	}
	/**
	 * Builds BigDecimals from Double.toString, so the decimal text is used instead of the binary
	 * value: sub(100, 9.99) gives 90.01, rounded HALF_UP to cents.
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	/**
	 * Prices channel 1 in units ten times the yuan amount. The face label shows charge_money × 10.
	 */
	public void setPTB(){
		propname.setText(productname);
		tvprice.setText(charge_money * 10 + "平台币");
		BigDecimal price1 = new BigDecimal(charge_money);
		BigDecimal price2 = new BigDecimal(deductionmoney);
		// Rounded to two decimals, then to one: 100 face value, a 10 coupon and 0.9 discount give
		// 90 × 9 = 810.0.
		BigDecimal v = (price1.subtract(price2)).multiply(new BigDecimal(discount * 10)).setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_HALF_UP);//交易金额
		payMoney = Math.max(0, v.doubleValue());
		values.setText(payMoney + "平台币");
		if ((discount*10)==10) {
			Discount.setText("");
		} else {
			Discount.setText("(" + Math.ceil(discount * 1000) / 100 + "折)");
		}
		if (deductionmoney>0){
			tvDeduction.setText(deductionmoney+"元抵扣券");
		}
	}
	/**
	 * Same arithmetic as setDiscount for other channels, but the amount is shown by plain
	 * concatenation, e.g. "81.0元" rather than "81.00元".
	 */
	public void setstartcoin(){
		propname.setText(productname);
		tvprice.setText(charge_money + "元");
		BigDecimal price1 = new BigDecimal(charge_money);
		BigDecimal price2 = new BigDecimal(deductionmoney);
		BigDecimal v = (price1.subtract(price2)).multiply(new BigDecimal(discount)).setScale(2, BigDecimal.ROUND_HALF_UP);//交易金额
		payMoney = Math.max(0, v.doubleValue());
		values.setText(payMoney + "元");
		if ((discount*10)==10) {
			Discount.setText("");
		} else {
			Discount.setText("(" + Math.ceil(discount * 1000) / 100 + "折)");
		}
		if (deductionmoney>0){
			tvDeduction.setText(deductionmoney+"元抵扣券");
		}
	}
	/**
	 * Coupon channel: subtracts the coupon, applies discount, then rounds up to a whole yuan. For
	 * example, 100 − 10 = 90, times 0.95 is 85.5, which ceil turns into 86.0.
	 */
	public void setDJQ(){
		propname.setText(productname);
		tvprice.setText(charge_money + "元");
		payMoney =sub(charge_money , deductionmoney)* discount;
		payMoney= Math.ceil(payMoney);
		values.setText(payMoney + "元");
		if ((discount*10)==10) {
			Discount.setText("");
		} else {
			Discount.setText("(" + Math.ceil(discount * 1000) / 100 + "折)");
		}
		if (deductionmoney>0){
			tvDeduction.setText(deductionmoney+"元抵扣券");
		}
	}




	/**
	 * Fetches the channel list off the main thread for the current appid. onPostExecute runs on
	 * the UI thread, where it stores the list, installs the adapter and fixes the list height.
	 */
	private void getChannel(final FragmentActivity activity)
	{
		new AsyncTask<Void, Void, List<ChannelMessage>>() {
			@Override
			protected List<ChannelMessage> doInBackground(Void... voids) {
				return GetDataImpl.getInstance(activityt).getChannelMsg(ValnonorSDKAppService.appid);
			}

			@Override
			protected void onPostExecute(List<ChannelMessage> channelMessages) {
				super.onPostExecute(channelMessages);
				charge_channels = channelMessages;
				payAdapter = new ChannelAdapter();
				lv_pay.setAdapter(payAdapter);
				setListViewHeightBasedOnChildren(lv_pay);
				// Row 0 is selected by default, so when that row is channel 1 the amount must be
				// repriced in the larger unit.
				if (charge_channels != null && charge_channels.size() > 0 && charge_channels.get(0).channelId == 1) {
					setPTB();//默认选中平台币时按平台币计价
				}
				//延时自动开启百亿补贴
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isbill==1){
							charge_bill_open.performClick();
						}
					}
				}, 500);

			}
		}.execute();
	}

	@Override
	public void getDeduction(DeductionInfo data) {
		Dedata=data;
		deductionmoney=Double.parseDouble(data.getCoupon_money());
		// Channel 1 mirrors setPTB, and also sets the coupon label from the raw coupon text.
		if(charge_channels.get(selectedId).channelId==1){
			propname.setText(productname);
			tvprice.setText(charge_money * 10 + "平台币");
			BigDecimal price1 = new BigDecimal(charge_money);
			BigDecimal price2 = new BigDecimal(deductionmoney);
			BigDecimal v = (price1.subtract(price2)).multiply(new BigDecimal(discount * 10)).setScale(2, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_HALF_UP);//交易金额
			payMoney = Math.max(0, v.doubleValue());
			values.setText(payMoney + "平台币");
			tvDeduction.setText(data.getCoupon_money()+"元抵扣券");
			if ((discount*10)==10) {
				Discount.setText("");
			} else {
				Discount.setText("(" + Math.ceil(discount * 1000) / 100 + "折)");
			}
			cid=data.getId();
		}else if(charge_channels.get(selectedId).channelId==2){
			propname.setText(productname);
			tvprice.setText(charge_money + "元");
			payMoney =sub(charge_money , deductionmoney)* discount;
			payMoney= Math.ceil(payMoney);
			values.setText(payMoney + "元");
			tvDeduction.setText(deductionmoney+"元抵扣券");
			cid=Dedata.getId();
			Discount.setText("(" + Math.ceil(discount * 1000) / 100 + "折)");
			cid=data.getId();
		}else if(charge_channels.get(selectedId).channelId==10){
			setstartcoin();
			cid=data.getId();
		}
		else{
			// Other channels build the coupon amount straight from its text via
			// BigDecimal(String); deductionmoney is then set from that value so that later
			// repricing uses it.
			BigDecimal price1 = new BigDecimal(charge_money);
			BigDecimal price2 = new BigDecimal(data.getCoupon_money());
			BigDecimal v = (price1.subtract(price2)).multiply(new BigDecimal(discount)).setScale(2, BigDecimal.ROUND_HALF_UP);//交易金额
			deductionmoney = price2.doubleValue();
			payMoney = Math.round(v.doubleValue());
			// Clamped to 0, so a coupon larger than the discounted price sends the pay button down
			// the zero-amount path.
			payMoney = Math.max(0, v.doubleValue());
			values.setText(df.format(payMoney)+ "元");
			tvDeduction.setText(data.getCoupon_money()+"元抵扣券");
			cid=data.getId();
		}

	}

	/**
	 * Registers the caller's back listener and sends iv_ingame clicks to this view's onClick.
	 */
	public void setBackOnlist(View.OnClickListener onclick){
		tv_back.setOnClickListener(onclick);
		iv_ingame.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int newMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
		if (v.getId() == MResource.getIdByName(ctx, "id", "tv_moblieCard")) {
			// 软键盘弹出时不调整布局
			newMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
		} else {
			// 软键盘弹出时调整布局大小
			newMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		}
		activityt.getWindow().setSoftInputMode(newMode);
	}

	/**
	 * Reads the static charge_channels directly, so it reflects whatever list onPostExecute stored
	 * last. A null list shows no rows.
	 */
	private class ChannelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return charge_channels != null ? charge_channels.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return charge_channels.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			ViewHolder vh;
			if (view == null) {
				view = inflater.inflate(
						MResource.getIdByName(ctx, "layout", "ttw_charge_list"), null);
				vh = new ViewHolder();
				vh.tv_paymethod = (TextView) view.findViewById(MResource.getIdByName(ctx, "id", "tv_paymethod"));
				vh.iv_payicon = (ImageView) view.findViewById(MResource.getIdByName(ctx, "id", "iv_payicon"));
				vh.tv_balance = (TextView) view.findViewById(MResource.getIdByName(ctx, "id", "tv_balance"));
				vh.iv_select = (ImageView) view.findViewById(MResource.getIdByName(ctx, "id", "select"));
				view.setTag(vh);
			}
			vh = (ViewHolder) view.getTag();
			int channelId=charge_channels.get(i).channelId;
			//默认选中第一项
			if(i==0){
				vh.iv_select.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_crossout2"));
			}
			// Sets the label and icon per channelId. Channels 1, 2, 4 and 10 also show a balance
			// taken from ValnonorSDKAppService and rounded to cents. Ids not listed keep the text
			// and icon from the inflated layout.
			switch (channelId) {
				case 3:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_pay_alipaynormal_btn"));
				case 15:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
							"valnonor_pay_alipaynormal_btn"));
					break;
				case 4:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);
					vh.tv_balance.setText("(余额:" + format1(ValnonorSDKAppService.wallet) + ")");
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_ic_wallet"));
					break;
				case 10:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);
					vh.tv_balance.setText("(余额:" + format1(ValnonorSDKAppService.startcoin) + ")");
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "icon_star"));
					break;
				case 1:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);
					vh.tv_balance.setText("(余额:" + format1(ValnonorSDKAppService.ttb) + ")");
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_pay_ptb_normal"));
					break;
				case 2:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);
					vh.tv_balance.setText("(余额:" + format1(ValnonorSDKAppService.djq) + ")");
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_djqnormol_btn"));
					break;
				case 22:
				case 32:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);//设置标题
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_wechat_icon_normal"));
					break;
				case 12:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_wechat_icon_normal"));
					break;
				case 16:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_wechat_icon_normal"));
					break;
				case 31:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
							"valnonor_pay_alipaynormal_btn"));
					break;
				case 11:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
							"valnonor_pay_alipaynormal_btn"));
					break;
				case 41:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);//设置标题
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
							"valnonor_pay_alipaynormal_btn"));
					break;


				case 42:
					vh.tv_paymethod.setText(charge_channels.get(i).channelDes);//设置标题
					vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
							"valnonor_wechat_icon_normal"));
					break;


			}
			return view;
		}
	}


	/**
	 * Caches the row's child views so that getView does not look them up again on reuse.
	 */
	static class ViewHolder {
		TextView tv_paymethod;
		TextView tv_balance;
		ImageView iv_payicon;
		ImageView iv_select;
	}

	@Override
	public View getContentView() {
		return content_view;
	}
	/**
	 * 动态设置listview高度
	 *
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		try {
			// 获取listview的adapter
			ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
			// Returns silently before an adapter is set. A non-ChannelAdapter adapter, or any
			// other exception, is caught and leaves the height unchanged.
			if (listAdapter == null) {
				return;
			}
			// 固定列表高度
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		} catch (Exception ex) {
		}
	}

	/**
	 * 保留小数点后两位
	 * @param price
	 * @return
	 */
	public static Double format1(double price) {
		// Rounds HALF_UP to two decimals from the double's exact binary value, unlike sub, which
		// goes through Double.toString; for example, 3.14159 gives 3.14.
		return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
