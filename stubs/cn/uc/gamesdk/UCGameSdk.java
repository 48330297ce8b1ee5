package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

/**
 * Stand-in for the UC game SDK: dialogs for its screens, no server, no money taken. Event N goes,
 * posted to the main looper, to the {@code @Subscribe(event = N)} methods of the receivers then.
 */
public class UCGameSdk {
	private static final UCGameSdk SDK = new UCGameSdk();
	private static final String[] PAY_WAYS = { "支付宝", "微信支付" };
	private final List<SDKEventReceiver> receivers = new ArrayList<>();
	private boolean initialised;
	private String sid;

	public static UCGameSdk defaultSdk() {
		return SDK;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		Object game = params.get("gameParams");
		initialised = game instanceof GameParamInfo && ((GameParamInfo) game).getGameId() > 0;
		send(initialised ? 1 : 2, initialised ? null : "gameId 无效");
	}

	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		post(() -> screen(activity, "登录").setPositiveButton("登录", (dialog, which) -> {
			sid = UUID.randomUUID().toString();
			send(4, sid);
		}).setNegativeButton("取消", (dialog, which) -> send(5, "玩家取消，")).show());
	}

	public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		send(sid != null ? 13 : 14, null);
		sid = null;
	}

	public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		for (String key : new String[] { "amount", "cpOrderId", "accountId", "sign", "notifyUrl" }) {
			if (params.get(key) == null || params.get(key).toString().isEmpty()) {
				throw new IllegalArgumentException(key + " is missing");
			}
		}
		float amount = Float.parseFloat(params.get("amount").toString());
		if (!(amount > 0)) {
			throw new IllegalArgumentException("amount must be positive");
		}
		DialogInterface.OnClickListener payWay = (dialog, which) -> {
			int way = which == AlertDialog.BUTTON_POSITIVE ? 0 : 1;
			OrderInfo order = new OrderInfo(UUID.randomUUID().toString(), amount, way + 1, PAY_WAYS[way]);
			send(7, order);
			send(8, order);
		};
		post(() -> screen(activity, "支付 " + amount + " 元").setPositiveButton(PAY_WAYS[0], payWay)
				.setNeutralButton(PAY_WAYS[1], payWay).setNegativeButton("关闭", (dialog, which) -> send(8, null)).show());
	}

	public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		post(() -> screen(activity, "退出游戏？").setPositiveButton("退出", (dialog, which) -> send(15, "退出"))
				.setNegativeButton("继续游戏", (dialog, which) -> send(16, "继续游戏")).show());
	}

	private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		if (!initialised) {
			throw new AliNotInitException();
		}
	}

	private static AlertDialog.Builder screen(Activity activity, String title) {
		return new AlertDialog.Builder(activity).setTitle(title);
	}

	private void send(int event, Object data) {
		post(() -> {
			for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
				for (Method method : receiver.getClass().getDeclaredMethods()) {
					Subscribe subscribe = method.getAnnotation(Subscribe.class);
					if (subscribe != null && subscribe.event() == event) {
						method.setAccessible(true);
						try {
							method.invoke(receiver, method.getParameterCount() == 0 ? new Object[0] : new Object[] { data });
						} catch (ReflectiveOperationException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
