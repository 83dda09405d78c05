/*
 * Tests QrResultActivity, which loads a stored scan by its "id" extra and shows one of three
 * panels: contacts for card formats, web for addresses and text for everything else. Each test
 * stores a value through DatabaseHelper.writeContentToDatabase and starts the activity on the
 * returned id. It then checks field text and row visibility, and the intents or clipboard content
 * the buttons produce.
 */
package com.veltato.qrcodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.org.wellalor.hanxincode.DatabaseHelper;
import cn.org.wellalor.hanxincode.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrResultActivityTest {
	/**
	 * Three TEL fields fill mobile, phone and fax in that order, and a 'P' inside a number is
	 * shown as '-'.
	 */
	private static final String MECARD = "MECARD:N:张三;TEL:138;TEL:010P123;TEL:999;;";
	private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nN:Doe;John\nEND:VCARD\nmore";
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The activity receives only the id, so everything it shows comes from the stored row.
	 */
	private QrResultActivity show(String value) {
		String id = DatabaseHelper.writeContentToDatabase(context, value, "QR_CODE");
		Intent intent = new Intent(context, QrResultActivity.class).putExtra("id", id);
		return Robolectric.buildActivity(QrResultActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void cardFillsFieldsSplitsTelAndHidesEmptyRows() {
		QrResultActivity activity = show(MECARD);
		assertEquals(View.VISIBLE, visibility(activity, R.id.qr_result_contacts));
		assertEquals(View.GONE, visibility(activity, R.id.qr_result_web));
		assertEquals(View.GONE, visibility(activity, R.id.qr_result_text));
		assertEquals("名片", text(activity, R.id.grid_title));
		assertEquals("张三", text(activity, R.id.qr_result_contact_name));
		assertEquals("138", text(activity, R.id.qr_result_contact_mobile));
		assertEquals("010-123", text(activity, R.id.qr_result_contact_phone));
		assertEquals("999", text(activity, R.id.qr_result_contact_fax));
		assertEquals(View.VISIBLE, visibility(activity, R.id.qr_result_contacts_fax));
		// Rows whose field has no value are hidden with GONE.
		assertEquals(View.GONE, visibility(activity, R.id.qr_result_contacts_address));
		assertEquals(View.GONE, visibility(activity, R.id.qr_result_contacts_postcode));
		assertEquals(View.GONE, visibility(activity, R.id.qr_result_contacts_email));
		assertEquals(View.GONE, visibility(activity, R.id.qr_result_contacts_web));
		assertEquals(View.GONE, visibility(activity, R.id.qr_result_contacts_note));
	}

	@Test
	public void cardWithOneTelTakesMobileAndFaxFromTheirOwnColumns() {
		// With only one TEL, that number is the phone, and mobile, fax and address come from the
		// M:, FAX: and ADR: fields.
		QrResultActivity activity = show("CARD:N:李四;TEL:010P123;M:138;FAX:999;ADR:长安街;;");
		assertEquals("010-123", text(activity, R.id.qr_result_contact_phone));
		assertEquals("138", text(activity, R.id.qr_result_contact_mobile));
		assertEquals("999", text(activity, R.id.qr_result_contact_fax));
		assertEquals("长安街", text(activity, R.id.qr_result_contact_address));
		assertEquals(View.VISIBLE, visibility(activity, R.id.qr_result_contacts_address));
		assertEquals(View.VISIBLE, visibility(activity, R.id.qr_result_contacts_mobile));
		// Without an M: field the mobile row is hidden.
		activity = show("CARD:N:王五;TEL:010P123;;");
		assertEquals(View.GONE, visibility(activity, R.id.qr_result_contacts_mobile));
	}

	@Test
	public void saveStartsContactsInsertWithDataRows() {
		QrResultActivity activity = show(MECARD);
		activity.findViewById(R.id.btn_con_save).performClick();
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
		ArrayList<ContentValues> rows = insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
		// Four data rows: the name, then mobile, phone and fax with the work phone types in that
		// order.
		assertEquals(4, rows.size());
		assertEquals(StructuredName.CONTENT_ITEM_TYPE, rows.get(0).getAsString(ContactsContract.Data.MIMETYPE));
		assertEquals("张三", rows.get(0).getAsString(StructuredName.DISPLAY_NAME));
		String[] numbers = { "138", "010-123", "999" };
		int[] types = { Phone.TYPE_WORK_MOBILE, Phone.TYPE_WORK, Phone.TYPE_FAX_WORK };
		for (int i = 0; i < 3; i++) {
			assertEquals(numbers[i], rows.get(i + 1).getAsString(Phone.NUMBER));
			assertEquals(types[i], (int) rows.get(i + 1).getAsInteger(Phone.TYPE));
		}
	}

	@Test
	public void linkShowsWebPanelAndOpenStartsView() {
		QrResultActivity activity = show("www.example.com");
		assertEquals(View.VISIBLE, visibility(activity, R.id.qr_result_web));
		assertEquals(View.GONE, visibility(activity, R.id.qr_result_contacts));
		assertEquals("网址", text(activity, R.id.grid_title));
		assertEquals("www.example.com", text(activity, R.id.qr_result_web_address));
		// Auto-open is off by default, so nothing starts until the open button is tapped.
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.btn_web_open).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com", view.getDataString());
	}

	@Test
	public void autoOpenStartsViewAtOnce() {
		// commit writes the preference before the activity starts; the activity reads it during
		// setup and opens the link without a tap.
		context.getSharedPreferences("Setting_Pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isAutoOpenEnabled", true).commit();
		QrResultActivity activity = show("www.example.com");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com", view.getDataString());
	}

	@Test
	public void otherTextShowsTextPanelWithVcardTagsInChinese() {
		QrResultActivity activity = show(VCARD);
		assertEquals(View.VISIBLE, visibility(activity, R.id.qr_result_text));
		assertEquals(View.GONE, visibility(activity, R.id.qr_result_contacts));
		assertEquals("文本", text(activity, R.id.grid_title));
		// Known vCard tags at the start of a line are replaced by Chinese labels; the unknown last
		// line is kept as it is.
		assertEquals("开始:VCARD\n版本:3.0\n姓名:Doe;John\n结束:VCARD\nmore", text(activity, R.id.qr_result_text_content));
	}

	@Test
	public void copyTakesTheShownTextAndShareTheRawValue() {
		QrResultActivity activity = show(VCARD);
		activity.findViewById(R.id.btn_txt_cp).performClick();
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy takes the translated text as shown, while share sends the raw stored value as an
		// email-type ACTION_SEND.
		assertEquals(text(activity, R.id.qr_result_text_content), clip.getPrimaryClip().getItemAt(0).getText().toString());
		activity.findViewById(R.id.btn_txt_share).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(VCARD, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backKeyClosesTheScreen() {
		QrResultActivity activity = show("hello");
		// Only the ACTION_DOWN of the back key finishes the screen; an ACTION_UP on its own is
		// ignored.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
