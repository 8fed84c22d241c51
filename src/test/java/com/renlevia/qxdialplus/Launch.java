package com.renlevia.qxdialplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The start: runs the app under Robolectric, its host here, from the manifest's launcher entry,
// and prints what it shows. -Dsteps="type +441234567; click Dial" plays a user, a step at a time:
// "type TEXT" into the first field shown, "click WORD" on a button, "pick ID" as the contacts
// picker handing back phone row ID, "restart" to start the app anew.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	private Activity app;
	private Intent picker;

	@Test
	public void start() throws Exception {
		// Registered before the first launch, so contacts queries and inserts the app makes on
		// start have a provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		launch();
		show();
		// No steps gives one empty step, which is skipped below.
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty())
				continue;
			System.out.println("> " + step);
			// All after the first space, so a button label may hold spaces; "restart" gets "".
			String word = step.contains(" ") ? step.substring(step.indexOf(' ') + 1) : "";
			if (step.startsWith("type "))
				find(window(), EditText.class, null).setText(word);
			else if (step.startsWith("click "))
				find(window(), Button.class, word).performClick();
			else if (step.startsWith("pick "))
				shadowOf(app).receiveResult(picker, Activity.RESULT_OK,
						new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, Long.parseLong(word))));
			else if (step.equals("restart"))
				launch();
			// Runs posted work so dialogs and started activities exist before printing.
			shadowOf(Looper.getMainLooper()).idle();
			show();
		}
	}

	private void launch() throws Exception {
		Application phone = RuntimeEnvironment.getApplication();
		Intent intent = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		app = Robolectric.buildActivity(main, intent).setup().get();
	}

	// The window on top: the last dialog still showing, else the activity.
	private View window() {
		// Newest first; a dialog once shown may have been dismissed since, so each is checked.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(i);
			if (dialog.isShowing())
				return dialog.getWindow().getDecorView();
		}
		return app.getWindow().getDecorView();
	}

	private void show() {
		// Drains every start, remembering the latest picker for a later "pick" step.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			// What the started app reads: a "tel:" number is its scheme-specific part, less any fragment.
			System.out.println("starts " + started.getAction() + " " + started.getScheme() + ":" + started.getData().getSchemeSpecificPart());
			if (Intent.ACTION_PICK.equals(started.getAction()))
				picker = started;
		}
		if (app.isFinishing()) {
			System.out.println("the app closed");
			return;
		}
		print(window());
		System.out.println();
	}

	private void print(View view) {
		// A hidden or gone view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof EditText)
			System.out.println("field: [" + ((EditText) view).getText() + "]");
		else if (view instanceof Button)
			System.out.println("button: " + ((Button) view).getText());
		else if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	private <T extends TextView> T find(View view, Class<T> type, String word) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// The label is matched ignoring case; a null word takes the first view of the type,
		// depth-first.
		if (type.isInstance(view) && (word == null || word.equalsIgnoreCase(((TextView) view).getText().toString())))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, word);
				if (found != null)
					return found;
			}
		return null;
	}
}
