/*
 * Implements Pay by posting each request to handlerPay, which does the work on the handler's
 * thread. pay records the product id and triggers toPay. toPay builds a PayInfo from the order,
 * name and price fields that Manager holds, then creates the order through TVPayment. The status
 * callback turns codes into Manager.notifyPay results tagged with the stored pid. Message 4
 * resumes the Manager. TVPayment.init runs in the constructor, so it happens before any order is
 * created.
 */
package com.cydatro.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydatro.tool.Pay;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.TVPayment;

import org.json.JSONException;
import org.json.JSONObject;

public class FtPay  implements Pay {
	public String TAG = "TV_Shafa";
	private Activity activity;
	private int result = 0;
	/**
	 * Only the last requested id is kept. A second pay before the first callback arrives makes
	 * both callbacks report the newer id.
	 */
	private int pid;

	public FtPay(Activity act) {
		this.activity = act;
		TVPayment.init(activity);
	}

	public Handler handlerPay = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				toPay();
			} else if (msg.what == 1) {
				toExit();
			} else if (msg.what == 2) {
				toLogin();
			} else if (msg.what == 4){
				init();
			}
		}
	};
	
	private void init() {
		Manager.getInstance().resume();
	}
	
	/**
	 * Returns "0" at once, and the real outcome comes later through Manager.notifyPay.
	 */
	public  String pay(int pid) {
		this.pid = pid;
		result = 0;
		handlerPay.sendEmptyMessage(0);
		return "0";
	}

	public void exit() {
		handlerPay.sendEmptyMessage(1);
	}

	public void login() {
		handlerPay.sendEmptyMessage(2);
	}
	
	private void toPay() {
		PayInfo payinfo = new PayInfo();
		JSONObject customData = new JSONObject();
		try {
			customData.put("payOrder", Manager.getInstance().js_order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 自定义数据
		payinfo.setCustomData(customData);
		// 所购买道具名称
		payinfo.setName(Manager.getInstance().js_name);
		// 所购买道具的数量
		payinfo.setQuantity(1);
		// 所购买道具的总价
		payinfo.setPrice(Double.parseDouble(Manager.getInstance().js_price));

		// 透传信息
		payinfo.setExtras(Manager.getInstance().js_order);
		//创建订单
		TVPayment.create(payinfo, new TVPayment.Callback() {
			@Override
			public void onStatusChanged(int stateCode, PayInfo payInfo) {
				// 11 reports success, 12 and 2 report failure, and -1 reports cancel. Code 1 is
				// only logged, and any other code is ignored without notifying.
				switch (stateCode) {
				case 11:
					Log.d(TAG, "支付成功 订单号" + payInfo.getCallbackOrderID());
					Manager.notifyPay(Manager.ResultSuccess, pid, "");
					break;
				case 12:
					Log.d(TAG, "支付失败 支付失败订单号 "
							+ payInfo.getCallbackOrderID());
					Manager.notifyPay(Manager.ResultFailure, pid, "");
					break;
				case -1:
					Log.d(TAG, "订单取消: 订单号 " + payInfo.getCallbackOrderID());
					Manager.notifyPay(Manager.ResultCancel, pid, "");
					break;
				case 2:
					Log.d(TAG, "订单创建失败");
					Manager.notifyPay(Manager.ResultFailure, pid, "");
					break;
				case 1:
					Log.d(TAG, "订单创建成功 " + payInfo.getCallbackOrderID());
					break;
				}
			}
		});
	}
	
	private void toExit() {

	}

	private void toLogin() {
	}
}
