/*
 * Hosts the Unity player and bridges it to the UC game SDK for init, login, pay, account switching
 * and exit. On a normal create it registers an annotated event receiver and starts the SDK. On a
 * create flagged as brought-to-front it only marks itself as a repeat and finishes. The receiver's
 * handlers answer the SDK with toasts and forward results by name to the Unity object GameManager
 * through UnitySendMessage. The public methods PayGoods and LoginGame start SDK requests whose
 * outcomes arrive later through that receiver, and the other lifecycle overrides only log for a
 * repeat instance.
 */
package com.jalrorex.lztb.aligames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	UCGameSdk sdk = UCGameSdk.defaultSdk();
	/**
	 * Set true only in onCreate for a brought-to-front launch; the lifecycle overrides log when it
	 * is set, and onDestroy then keeps the receiver reference.
	 */
	public boolean mRepeatCreate = false;
	private static final String TAG = "GameActivity";
	private String orderId = "";
	private String sign = "";
	private String amount = "";
	private String accountId = "";
	private String notifyUrl = "";
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

		@Subscribe(event = 1)
		private void onInitSucc() {
			// Posting to the handler, which is bound to the main looper, shows the toast on the UI
			// thread.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "初始化成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Subscribe(event = 2)
		private void onInitFailed(String data) {
			Toast.makeText(getApplicationContext(), "初始化失败", Toast.LENGTH_SHORT).show();
		}

		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
			// The sid string is handed unchanged to GameManager.ThirdLoginBack.
			UnityPlayer.UnitySendMessage("GameManager", "ThirdLoginBack", sid);
		}

		@Subscribe(event = 5)
		private void onLoginFailed(String desc) {
			Toast.makeText(getApplicationContext(), desc + "登录失败", Toast.LENGTH_SHORT).show();
		}

		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo) {
			// dumpOrderInfo ignores null itself, so a null order only logs the final line and
			// sends nothing to Unity.
			dumpOrderInfo(orderInfo);
			if (orderInfo != null) {
				UnityPlayer.UnitySendMessage("GameManager", "PayThirdRequestBack", "OK");
				Toast.makeText(getApplicationContext(), "创建订单成功！", Toast.LENGTH_SHORT).show();
			}
			Log.i(TAG, "pay create succ");
		}

		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
			// Any Throwable from showing the toast is printed, so it does not escape this handler.
			try {
				Toast.makeText(getApplicationContext(), "支付界面退出", Toast.LENGTH_LONG).show();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Subscribe(event = 13)
		private void onLogoutSucc() {
			Log.e(TAG, "切换账号成功！");
			// Success sends "ok" while the failure handler sends an empty string, so Unity can
			// tell the two apart by emptiness.
			UnityPlayer.UnitySendMessage("GameManager", "ThirdSwitchAccountBack", "ok");
			Toast.makeText(getApplicationContext(), "注销账号成功", Toast.LENGTH_LONG).show();

		}

		@Subscribe(event = 14)
		private void onLogoutFailed() {
			UnityPlayer.UnitySendMessage("GameManager", "ThirdSwitchAccountBack", "");
			Log.e(TAG, "切换账号失败！");
			Toast.makeText(getApplicationContext(), "切换账号失败", Toast.LENGTH_LONG).show();
		}

		@Subscribe(event = 15)
		private void onExit(String desc) {

			Toast.makeText(getApplicationContext(), "退出账号成功", Toast.LENGTH_LONG).show();
			UnityPlayer.UnitySendMessage("GameManager", "ThirdLogOutGameBack", "OK");
		}

		@Subscribe(event = 16)
		private void onExitCanceled(String desc) {
			Log.e(TAG, "退出游戏失败！");
			Toast.makeText(getApplicationContext(), "取消退出，选择继续游戏", Toast.LENGTH_LONG).show();
		}
	};
	public static int gameId = 781169;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A brought-to-front create finishes at once without registering the receiver, starting
		// the SDK or creating the handler.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
			mRepeatCreate = true;
			finish();
		} else {
			UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
			// getDataString returns null when the intent has no data URI, and that null is passed
			// on as pullup_info.
			String pullupInfo = getIntent().getDataString();
			GameParamInfo gpi = new GameParamInfo();
			gpi.setGameId(gameId);
			gpi.setEnableUserChange(true);// 支持切换账号
			gpi.setEnablePayHistory(true);// 支持历史充值查询
			gpi.setEnableUserChange(true);
			gpi.setOrientation(UCOrientation.LANDSCAPE);
			SDKParams sdkParams = new SDKParams();

			sdkParams.put("debugMode", false);// 测试模式
			sdkParams.put("gameParams", gpi);

			// 拉起信息
			sdkParams.put("pullup_info", pullupInfo);
			// Only AliLackActivityException is caught; it is printed and onCreate continues to
			// create the handler.
			try {
				UCGameSdk.defaultSdk().initSdk(this, sdkParams);
			} catch (AliLackActivityException e) {
				e.printStackTrace();
			}
			handler = new Handler(Looper.getMainLooper());

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mRepeatCreate) {
			Log.i(TAG, "onStart is repeat activity!");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mRepeatCreate) {
			Log.i(TAG, "onRestart is repeat activity!");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mRepeatCreate) {
			Log.i(TAG, "onStop is repeat activity!");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The exit request runs on the UI thread with both SDK exceptions swallowed, and the
			// key is still passed to super, so the default back handling also runs.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						UCGameSdk.defaultSdk().exit(MainActivity.this, null);
					} catch (AliNotInitException | AliLackActivityException e) {

					}

				}
			});
			
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mRepeatCreate) {
			Log.i(TAG, "onNewIntent is repeat activity!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mRepeatCreate) {
			Log.i(TAG, "onActivityResult is repeat activity!");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mRepeatCreate) {
			Log.i("onResume", "is repeat activity!");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mRepeatCreate) {
			Log.i(TAG, "AppActivity:onPause is repeat activity!");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered for every instance, but only a non-repeat instance drops
		// its reference.
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
		if (mRepeatCreate) {
			Log.i(TAG, "onDestroy is repeat activity!");
		} else {
			eventReceiver = null;
		}
	}

	private void dumpOrderInfo(OrderInfo orderInfo) {
		if (orderInfo != null) {
			StringBuilder sb = new StringBuilder();
			// The pairs are appended with no separator, e.g. 'orderId':'A''orderAmount':'B', so
			// the result is log text only, not valid JSON.
			sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
			sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
			sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
			sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
			Log.i(TAG, "callback orderInfo = " + sb);
		}
	}

	/**
	 * These fields persist across calls. A missing or malformed key stops parsing and requests no
	 * pay, so no field of an earlier order is sent with this one.
	 */
	public void PayGoods(String orderid, String info) {
		// Declared final so the Runnable below can capture it.
		final SDKParams sdkParams = new SDKParams();
		try {
			// For info {"amount":"6.00","accountId":"a","sign":"s","notifyUrl":"u"} and orderid
			// "x", the request gets amount 6.00, cpOrderId x, accountId a, sign s, notifyUrl u,
			// plus the fixed signType MD5.
			JSONObject jo = new JSONObject(info);
			amount = jo.getString("amount");
			orderId = orderid;
			accountId = jo.getString("accountId");
			sign = jo.getString("sign");
			notifyUrl = jo.getString("notifyUrl");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		sdkParams.put("amount", amount);
		sdkParams.put("cpOrderId", orderId);
		sdkParams.put("accountId", accountId);
		sdkParams.put("signType", "MD5");
		sdkParams.put("sign", sign);
		sdkParams.put("notifyUrl", notifyUrl);
		// The pay call is posted to the UI thread; its exceptions are swallowed, so a rejected
		// request produces no reply to Unity from here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSdk.defaultSdk().pay(MainActivity.this, sdkParams);
				} catch (IllegalArgumentException | AliNotInitException | AliLackActivityException e) {

				}
			}
		});
	}

	public void LoginGame() {
		// login is called with null params on the caller's thread, unlike PayGoods, and each SDK
		// exception is only printed.
		SDKParams sdkParams = null;
		try {
			UCGameSdk.defaultSdk().login(this, sdkParams);
		} catch (AliLackActivityException e1) {
			e1.printStackTrace();
		} catch (AliNotInitException e1) {
			e1.printStackTrace();
		}
	}
}
