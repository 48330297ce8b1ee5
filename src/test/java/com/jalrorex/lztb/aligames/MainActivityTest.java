/*
 * Checks MainActivity against the SDK stub by running GameManagerExample's steps and comparing the
 * lines that show reports, in order, with the expected logs, toasts and dialogs. Each test calls
 * start first, which sets the example's controller; play depends on it. tearDown puts the static
 * gameId back and destroys the activity if the test left it alive.
 */
package com.jalrorex.lztb.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The amount '6' comes back as the float 6.0 in the pay dialog title and in the logged
	 * orderInfo.
	 */
	private static final String PAY = "pay 1001 {'amount':'6','accountId':'a','sign':'s','notifyUrl':'n'}";
	/**
	 * What show reports for the exit dialog: its title, then its two set buttons.
	 */
	private static final String EXIT = "dialog 退出游戏？: 退出 | 继续游戏";
	/**
	 * JUnit makes a new instance for each test, so the log and toast counters start at zero every
	 * time.
	 */
	private final GameManagerExample example = new GameManagerExample();

	@After
	public void tearDown() {
		// gameId is static, so the value of 0 set in one test would otherwise carry over and make
		// later launches fail to initialise.
		MainActivity.gameId = 781169;
		// Some tests, such as destroyedActivityGetsNoEvent, have already destroyed the activity;
		// they are not destroyed again.
		if (!example.controller.get().isDestroyed()) {
			example.controller.destroy();
		}
	}

	private List<String> start(int flags) {
		example.controller = GameManagerExample.launch(flags);
		// Returns what launching reported, e.g. ["toast: 初始化成功"] for a positive gameId.
		return example.show();
	}

	private List<String> play(String... steps) throws Exception {
		List<String> shown = new ArrayList<>();
		for (String step : steps) {
			// An unknown step fails here with its own text as the message.
			assertTrue(step, example.step(step));
			shown.addAll(example.show());
		}
		return shown;
	}

	@Test
	public void launchInitialisesSdkUnlessGameIdIsNotPositive() throws Exception {
		assertEquals(List.of("toast: 初始化成功"), start(0));
		example.controller.destroy();
		MainActivity.gameId = 0;
		// start is called again after destroy, so this is a fresh activity launched with gameId 0.
		assertEquals(List.of("toast: 初始化失败"), start(0));
		// After a failed init, login brings no dialog, log or toast.
		assertEquals(List.of(), play("login"));
	}

	@Test
	public void repeatLaunchFinishesWithoutSdk() {
		// A launch brought to the front is handled as a repeat: it logs these lines, shows no init
		// toast and finishes.
		assertEquals(List.of("GameActivity: onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT",
				"GameActivity: onStart is repeat activity!", "onResume: is repeat activity!"),
				start(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		assertTrue(example.controller.get().isFinishing());
	}

	@Test
	public void destroyedActivityGetsNoEvent() throws Exception {
		start(0);
		play("login");
		example.controller.destroy();
		// The login dialog still shows after destroy, so the press finds 登录, yet nothing is
		// reported.
		assertEquals(List.of(), play("press 登录"));
	}

	@Test
	public void loginCancelledThenDone() throws Exception {
		start(0);
		// The dialog line comes from the login step and the toast from the press, so they appear
		// in that order.
		assertEquals(List.of("dialog 登录: 登录 | 取消", "toast: 玩家取消，登录失败"), play("login", "press 取消"));
		List<String> shown = play("login", "press 登录");
		// Index 0 is the dialog line; the login message carries a random sid, so it is matched by
		// pattern.
		assertTrue(shown.get(1), shown.get(1).matches("Unity: GameManager\\.ThirdLoginBack\\(.+\\)"));
		assertEquals("toast: 登录成功", shown.get(2));
	}

	@Test
	public void payCreatesOrderThenLeavesScreen() throws Exception {
		start(0);
		List<String> shown = play(PAY, "press 支付宝");
		// The order id is random, so this line is checked by pattern and removed, and the rest is
		// compared exactly.
		assertTrue(shown.get(1), shown.remove(1).matches("GameActivity: callback orderInfo = 'orderId':'.+''orderAmount':'6.0'.*"));
		assertEquals(List.of("dialog 支付 6.0 元: 支付宝 | 微信支付 | 关闭", "Unity: GameManager.PayThirdRequestBack(OK)",
				"GameActivity: pay create succ", "toast: 创建订单成功！", "toast: 支付界面退出"), shown);
	}

	@Test
	public void payWithMissingKeyRequestsNothing() throws Exception {
		start(0);
		play(PAY, "press 支付宝");
		// The second order has no notifyUrl, and no dialog, log or toast follows.
		assertEquals(List.of(), play("pay 1002 {'amount':'3','accountId':'a','sign':'t'}"));
	}

	@Test
	public void backThenExitOrContinue() throws Exception {
		start(0);
		assertEquals(List.of(EXIT, "Unity: GameManager.ThirdLogOutGameBack(OK)", "toast: 退出账号成功"), play("back", "press 退出"));
		// The same back step opens the dialog again; pressing 继续游戏 gives the failure log, then the
		// toast.
		assertEquals(List.of(EXIT, "GameActivity: 退出游戏失败！", "toast: 取消退出，选择继续游戏"), play("back", "press 继续游戏"));
	}

	@Test
	public void switchAccountWithAndWithoutLogin() throws Exception {
		start(0);
		play("login", "press 登录");
		assertEquals(List.of("GameActivity: 切换账号成功！", "Unity: GameManager.ThirdSwitchAccountBack(ok)", "toast: 注销账号成功"),
				play("logout"));
		// The second logout finds no login, so the failure path runs; here the Unity message comes
		// before the log line.
		assertEquals(List.of("Unity: GameManager.ThirdSwitchAccountBack()", "GameActivity: 切换账号失败！", "toast: 切换账号失败"),
				play("logout"));
	}
}
