package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Stand-in for the carrier's billing SDK, which is not rebuilt here: it starts at once, answers
 * every payment unpaid, tells the SIM's carrier from its operator code and logs the other calls.
 */
public class SubUtils {

	private static final String TAG = "SubUtils";

	public int a(Context context) {
		return 1;
	}

	public void i(Context context, int initRound, Handler handler) {
	}

	public void p(Context context, String orderInfo, String extData, Handler handler) {
		unpaid(handler);
	}

	public void payA(Context context, String orderInfo, Handler handler) {
		unpaid(handler);
	}

	public void payOnline(Context context, String appid, String payID, String userID, Handler handler) {
		unpaid(handler);
	}

	public void payOnlineWithWostre(Context context, String orderInfo, String baseInfo, String signInfo, Handler handler) {
		unpaid(handler);
	}

	private void unpaid(Handler handler) {
		handler.obtainMessage(UnicomSdkLoader.STATUS_CODE_2, UnicomSdkLoader.STATUS_CODE_2, 0, "未支付").sendToTarget();
	}

	public int simtype(Context context) {
		String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if ("46001".equals(op) || "46006".equals(op) || "46009".equals(op)) {
			return 1;
		}
		if ("46003".equals(op) || "46005".equals(op) || "46011".equals(op)) {
			return 2;
		}
		if ("46000".equals(op) || "46002".equals(op) || "46004".equals(op) || "46007".equals(op) || "46008".equals(op)) {
			return 3;
		}
		return -1;
	}

	public void onPause(Context context) {
		Log.d(TAG, "onPause");
	}

	public void onResume(Context context) {
		Log.d(TAG, "onResume");
	}

	public void m(Context context) {
		Log.d(TAG, "moreGame");
	}

	public static void callWelcome(Context context) {
		Log.d(TAG, "welcome");
	}
}
