/*
 * Drives MainActivity under Robolectric from a script of steps, taken from the system property
 * steps and split on semicolons, and prints after each step what the app logged, toasted and left
 * on screen. play launches the activity, then for each step calls step to act as GameManager
 * (login, pay), as the player (back key, pressing a dialog button, logout) or as Android
 * (relaunch), and then show. show runs the main looper until idle and gathers the output. logsSeen
 * and toastsSeen carry over between show calls, so each call reports only what is new. controller
 * must be set before step is called.
 */
package com.jalrorex.lztb.aligames;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Plays Android's and GameManager's part with the steps of -Dsteps; see the README. */
@RunWith(RobolectricTestRunner.class)
public class GameManagerExample {
	/**
	 * Only log lines under one of these tags are reported; lines under other tags are skipped.
	 */
	private static final List<String> TAGS = List.of("GameActivity", "onResume", "Unity");
	ActivityController<MainActivity> controller;
	/**
	 * Count of log entries already reported, so the next show starts after them.
	 */
	private int logsSeen;
	private int toastsSeen;

	/** Android's start: the app's launcher intent, resolved from the manifest. */
	static ActivityController<MainActivity> launch(int flags) {
		Context context = RuntimeEnvironment.getApplication();
		// If the manifest declares no launcher activity, getLaunchIntentForPackage gives null and
		// addFlags below throws NullPointerException.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume, so it is on screen when the
		// controller is returned.
		return Robolectric.buildActivity(MainActivity.class, intent.addFlags(flags)).setup();
	}

	private static List<Button> buttons() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Buttons that a dialog never set have empty text, so only the set ones remain, in the
		// order positive, neutral, negative; the exit dialog gives 退出 then 继续游戏.
		return dialog == null || !dialog.isShowing() ? List.of()
				: IntStream.of(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE)
						.mapToObj(dialog::getButton).filter(button -> button.getText().length() > 0).collect(Collectors.toList());
	}

	/** Takes one step as GameManager, the player or Android would; false for an unknown step. */
	boolean step(String step) throws Exception {
		// A limit of 3 keeps spaces in the last word, so "pay 1001 {...}" splits into pay, 1001
		// and the whole JSON; "pay" or "press" with no further words throws
		// ArrayIndexOutOfBoundsException.
		String[] words = step.split(" ", 3);
		MainActivity activity = controller.get();
		switch (words[0]) {
		case "login" -> activity.LoginGame();
		case "pay" -> activity.PayGoods(words[1], words[2]);
		case "back" -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A press whose text matches no showing button throws NoSuchElementException and ends the
		// run.
		case "press" -> buttons().stream().filter(button -> words[1].contentEquals(button.getText())).findFirst()
				.orElseThrow().performClick();
		// Logs out through the SDK directly, without going through MainActivity.
		case "logout" -> UCGameSdk.defaultSdk().logout(activity, null);
		// Builds a second MainActivity brought to the front and tears it down at once; controller
		// still holds the first one.
		case "relaunch" -> launch(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).pause().stop().destroy();
		default -> {
			return false;
		}
		}
		return true;
	}

	/** Runs the main looper; returns the new log lines and toasts in order, then the dialog showing. */
	List<String> show() {
		List<String> shown = new ArrayList<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		do {
			// Logs and toasts are checked after every single task, so a toast raised between two
			// log lines keeps its place in the order.
			looper.runOneTask();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
			for (ShadowLog.LogItem log : logs.subList(logsSeen, logs.size())) {
				if (TAGS.contains(log.tag)) {
					shown.add(log.tag + ": " + log.msg);
				}
			}
			logsSeen = logs.size();
			// Only the latest toast's text is read, so this adds one line for each task that
			// raised the count.
			if (ShadowToast.shownToastCount() > toastsSeen) {
				toastsSeen = ShadowToast.shownToastCount();
				shown.add("toast: " + ShadowToast.getTextOfLatestToast());
			}
		} while (!looper.isIdle());
		List<Button> buttons = buttons();
		if (!buttons.isEmpty()) {
			// The dialog line always comes last, after that step's logs and toasts, e.g. "dialog
			// 退出游戏？: 退出 | 继续游戏".
			shown.add("dialog " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ": "
					+ buttons.stream().map(Button::getText).collect(Collectors.joining(" | ")));
		}
		return shown;
	}

	private void print(String step) {
		System.out.println("== " + step);
		show().forEach(System.out::println);
	}

	@Test
	public void play() throws Exception {
		controller = launch(0);
		print("launch");
		// With no steps property, the empty string splits to one empty step, which step rejects,
		// so the run prints "unknown step: " and goes straight to teardown.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step(step.trim())) {
				System.out.println("unknown step: " + step);
				break;
			}
			print(step.trim());
		}
		// The script's activity is torn down only after all steps, so "destroyed" shows what
		// teardown logs.
		controller.pause().stop().destroy();
		print("destroyed");
	}
}
