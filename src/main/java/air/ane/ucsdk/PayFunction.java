/*
 * Starts an SDK payment for an order serial and an amount taken from the script side, then reports
 * back "pay_success{|}" or "pay_fail{|}" followed by the serial. Server id, role id and role name
 * are fixed values.
 */
package air.ane.ucsdk;

import air.ane.sdkbase.SDKExtension;

import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

/**
 * 支付
 */
public class PayFunction implements FREFunction {
	/**
	 * Kept between calls; the result listener reads it when the result arrives, so it reports the
	 * serial stored by the latest call.
	 */
	private String orderSerial;
	private int count;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			orderSerial = args[0].getAsString();
			// Integer division truncates, so 125 gives 12 and 9 gives 0. If reading the arguments
			// throws, both fields keep their previous values, or null and 0 on the first call.
			count = args[1].getAsInt() / 10;
		} catch (IllegalStateException e) {
			Log.e("ANE", e.toString());
		} catch (FRETypeMismatchException e) {
			Log.e("ANE", e.toString());
		} catch (FREInvalidObjectException e) {
			Log.e("ANE", e.toString());
		} catch (FREWrongThreadException e) {
			Log.e("ANE", e.toString());
		}

		try {
			PaymentInfo payInfo = new PaymentInfo();
			// 允许连续充值
			payInfo.setAllowContinuousPay(true);
			// 充值金额
			payInfo.setAmount(count);
			// 设置服务器ID
			payInfo.setServerId(3451);
			// 设置游戏的角色ID
			payInfo.setRoleId("654321");
			// 设置角色名字
			payInfo.setRoleName("demorole");
			// CP订单号
			payInfo.setTransactionNumCP(orderSerial);
			try {
				UCGameSDK.defaultSDK().pay(context.getActivity().getApplicationContext(), payInfo, orderResultListener);
			} catch (Exception e) {
				Log.e("ANE", e.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public UCCallbackListener<OrderInfo> orderResultListener = new UCCallbackListener<OrderInfo>() {
		@Override
		public void callback(int code, OrderInfo orderInfo) {
			// Only code 0 counts as success; -500, -10 and every other code send pay_fail with the
			// same serial.
			switch (code) {
			case -500:
				SDKExtension.callback("pay_fail{|}" + orderSerial);
				break;
			case 0:
				// 支付成功
				SDKExtension.callback("pay_success{|}" + orderSerial);
				break;
			case -10:
				// SDK未初始化
				SDKExtension.callback("pay_fail{|}" + orderSerial);
				break;
			default:
				SDKExtension.callback("pay_fail{|}" + orderSerial);
				break;
			}
		}
	};
}
