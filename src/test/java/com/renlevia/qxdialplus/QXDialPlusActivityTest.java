/*
 * Exercises QXDialPlusActivity under Robolectric by typing into its phone field, clicking its
 * buttons and dialogs, and checking the "tel:" intents it starts, what it keeps across restarts,
 * and the contact rows it writes. Each test begins from setUp, which registers the in-memory
 * ContactsProvider and starts a fresh activity. Helpers wrap each click with a looper drain, so
 * dialogs and started intents are in place before the next assertion.
 */
package com.renlevia.qxdialplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QXDialPlusActivityTest {
	private Activity app;

	@Before
	public void setUp() {
		// Registered before the activity is built, so the app's content resolver reaches this
		// provider under the contacts authority.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		start();
	}

	private void start() {
		// Builds a new instance that runs through create, start and resume; calling it again
		// mid-test acts as a restart, since saved numbers outlive the old instance.
		app = Robolectric.buildActivity(QXDialPlusActivity.class).setup().get();
	}

	private void click(View view) {
		view.performClick();
		// Drains the main looper so work posted by the click, such as showing a dialog or
		// finishing, has happened before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(int button, String phoneField) {
		((EditText) app.findViewById(R.id.etxt_phonenumber)).setText(phoneField);
		click(app.findViewById(button));
	}

	// The number as the dialler reads it: the scheme-specific part, less any fragment.
	private String call() {
		// Takes the oldest started intent off Robolectric's queue, so each call() checks one
		// intent and fails if none was started.
		Uri dialled = shadowOf(app).getNextStartedActivity().getData();
		return dialled.getScheme() + ":" + dialled.getSchemeSpecificPart();
	}

	// Types into the shown custom dialog's field and presses its Ok.
	private Dialog enter(String text) {
		// Takes the most recently shown dialog; after a correct PIN the number dialog is newer, so
		// the next enter() fills that one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText(text);
		click(dialog.findViewById(R.id.ok));
		return dialog;
	}

	@Test
	public void startFromLauncherPutsSavedNumbersInForce() {
		// Saved through the same preferences the app reads, before a second instance is launched,
		// so it must pick up these numbers.
		valueKeep.writeString(app, "NUMBER", "0111");
		valueKeep.writeString(app, "TOPUP", "0222");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms that the manifest's launcher entry resolves to this activity before building it
		// from that intent.
		assertEquals(QXDialPlusActivity.class.getName(), launch.getComponent().getClassName());
		app = Robolectric.buildActivity(QXDialPlusActivity.class, launch).setup().get();

		press(R.id.btn_dial, "123");
		// The dial string is the access number, five commas, the typed number and "#": "0111" and
		// "123" give "0111,,,,,123#".
		assertEquals("tel:0111,,,,,123#", call());
		press(R.id.btn_topup, "");
		assertEquals("tel:0222", call());
	}

	@Test
	public void dialTurnsOnlyTheLeadingInternationalPrefix() {
		press(R.id.btn_dial, "+441234567");
		// Only a leading "+44" becomes "0": "+441234567" gives "01234567", while "02079460044"
		// passes through unchanged.
		assertEquals("tel:01632960001,,,,,01234567#", call());
		press(R.id.btn_dial, "02079460044");
		assertEquals("tel:01632960001,,,,,02079460044#", call());
	}

	@Test
	public void newAccessNumberIsDialledAndKeptAcrossRestart() {
		// The code "##789*#" followed by PIN "2404" opens a second dialog that shows the current
		// access number and asks for a new one.
		press(R.id.btn_dial, "##789*#");
		enter("2404");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Enter new access number", shadowOf(dialog).getTitle());
		TextView current = dialog.findViewById(R.id.curnum);
		assertEquals(View.VISIBLE, current.getVisibility());
		assertEquals("Current number: 01632960001", current.getText().toString());
		assertFalse(enter("0999").isShowing());

		press(R.id.btn_dial, "123");
		assertEquals("tel:0999,,,,,123#", call());
		// After a restart the new number is still dialled, so it was saved rather than only held
		// in the instance.
		start();
		press(R.id.btn_dial, "123");
		assertEquals("tel:0999,,,,,123#", call());
	}

	@Test
	public void cancelOrEmptyEntryKeepsTheAccessNumber() {
		press(R.id.btn_dial, "##789*#");
		enter("2404");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
		press(R.id.btn_dial, "##789*#");
		enter("2404");
		// An empty entry closes the dialog without replacing the number, as the dial checks that
		// follow show.
		enter("");
		press(R.id.btn_dial, "123");
		assertEquals("tel:01632960001,,,,,123#", call());
		start();
		press(R.id.btn_dial, "123");
		assertEquals("tel:01632960001,,,,,123#", call());
	}

	@Test
	public void thirdWrongAccessPinClosesTheApp() {
		// Two wrong PINs leave the app running; only the third one finishes it.
		for (int i = 0; i < 2; i++) {
			press(R.id.btn_dial, "##789*#");
			enter("1111");
			assertFalse(app.isFinishing());
		}
		press(R.id.btn_dial, "##789*#");
		enter("1111");
		assertTrue(app.isFinishing());
	}

	@Test
	public void topUpCallsTheTopUpNumber() {
		press(R.id.btn_topup, "");
		assertEquals("tel:01632960002", call());
	}

	@Test
	public void newTopUpNumberIsCalledAndKeptAcrossRestart() {
		press(R.id.btn_topup, "*****");
		enter("4321");
		assertEquals("Current number: 01632960002",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.curnum)).getText().toString());
		enter("0888");
		press(R.id.btn_topup, "");
		assertEquals("tel:0888", call());
		start();
		press(R.id.btn_topup, "");
		assertEquals("tel:0888", call());
	}

	@Test
	public void wrongTopUpPinOnlyClosesTheDialogAndEmptyEntryKeepsTheNumber() {
		// Unlike the access PIN, a wrong top-up PIN never finishes the app, even after three
		// tries.
		for (int i = 0; i < 3; i++) {
			press(R.id.btn_topup, "*****");
			assertFalse(enter("2404").isShowing());
		}
		assertFalse(app.isFinishing());
		press(R.id.btn_topup, "*****");
		enter("4321");
		enter("");
		press(R.id.btn_topup, "");
		assertEquals("tel:01632960002", call());
	}

	@Test
	public void checkBalanceCallsTheBalanceNumber() {
		press(R.id.btn_chkbal, "");
		assertEquals("tel:01632960003", call());
	}

	@Test
	public void guideShowsFourStepsUntilDismissed() {
		press(R.id.btn_guide, "");
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("User Guide", shadowOf(guide).getTitle());
		String steps = shadowOf(guide).getMessage().toString();
		assertTrue(steps.contains("1). ") && steps.contains("4). You can top up"));
		click(guide.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(guide.isShowing());
	}

	// A row's columns as the provider answers them, or null where it holds no such row.
	private String[] row(Uri table, long id, String... columns) {
		Cursor cursor = app.getContentResolver().query(ContentUris.withAppendedId(table, id), columns, null, null, null);
		try {
			// An empty cursor means the provider holds no row with that id.
			if (!cursor.moveToFirst())
				return null;
			String[] values = new String[columns.length];
			for (int i = 0; i < columns.length; i++)
				values[i] = cursor.getString(i);
			return values;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Leaves the name dialog open with "Ann" typed in, so each test chooses which button to press.
	 */
	private AlertDialog saveToContacts(String number) {
		press(R.id.btn_add, number);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter contact's name", shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText("Ann");
		return dialog;
	}

	@Test
	public void savedContactCanBePickedIntoThePhoneField() {
		click(saveToContacts("0777123456").getButton(DialogInterface.BUTTON_POSITIVE));
		assertNotNull(row(RawContacts.CONTENT_URI, 1, RawContacts.ACCOUNT_NAME));
		// No second raw contact means one save inserts exactly one raw contact.
		assertNull(row(RawContacts.CONTENT_URI, 2, RawContacts.ACCOUNT_NAME));
		// Data rows 1 and 2 both point back to raw contact 1, so the batch's back reference was
		// resolved to the inserted id.
		assertArrayEquals(new String[] {"1", StructuredName.CONTENT_ITEM_TYPE, "Ann"},
				row(Data.CONTENT_URI, 1, Data.RAW_CONTACT_ID, Data.MIMETYPE, StructuredName.DISPLAY_NAME));
		assertArrayEquals(new String[] {"1", Phone.CONTENT_ITEM_TYPE, "0777123456", String.valueOf(Phone.TYPE_MOBILE)},
				row(Data.CONTENT_URI, 2, Data.RAW_CONTACT_ID, Data.MIMETYPE, Phone.NUMBER, Phone.TYPE));

		press(R.id.btn_browse, "");
		Intent picker = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(Phone.CONTENT_URI, picker.getData());
		// Hands back the Uri of phone data row 2, as a contacts picker would, and the app reads
		// that row's number into the phone field.
		shadowOf(app).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 2)));
		assertEquals("0777123456", ((EditText) app.findViewById(R.id.etxt_phonenumber)).getText().toString());
	}

	@Test
	public void cancelSavesNoContact() {
		click(saveToContacts("0777123456").getButton(DialogInterface.BUTTON_NEGATIVE));
		assertNull(row(RawContacts.CONTENT_URI, 1, RawContacts.ACCOUNT_NAME));
	}
}
