/*
 * Starts the app as a launch would and prints the class of the screen that ends up in front, then
 * every TextView in it with its text and hint. It asserts nothing and serves as a quick look at
 * the first screen.
 */
package com.velbemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbemex.setup.SetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app on Robolectric beside the backend stand-in and prints what the screen shows */
public class StartApp extends AppCase {
	@Test
	public void start() {
		LinphoneActivity main = Robolectric.setupActivity(LinphoneActivity.class);
		Intent next = shadowOf(main).getNextStartedActivity();
		// A started activity means a first launch, and its intent is built into SetupActivity.
		Activity shown = next == null ? main : Robolectric.buildActivity(SetupActivity.class, next).setup().get();
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		print(shown.getWindow().getDecorView());
	}

	private static void print(View view) {
		// EditText and Button extend TextView, so they print too. Other views are skipped unless
		// they are groups, which are walked in child order.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
