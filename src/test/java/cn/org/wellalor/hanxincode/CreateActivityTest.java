/*
 * Robolectric tests for the create screen: tab switching, making a code from text, from a web
 * address and from a contact in the three offered formats, and filling the contact form from a
 * picked contact. Every click is followed by idling the main looper, so posted work has run before
 * checks. A produced picture is compared, pixel by pixel as dark or light, with one drawn straight
 * from the expected text by CodeGenerator, so the tests pin the exact text the activity encodes.
 * Picked contacts come from a provider registered for the test and filled row by row.
 */
package cn.org.wellalor.hanxincode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.view.View;
import android.widget.TextView;

import cn.org.wellalor.hanxincode.utils.CodeGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {

	/**
	 * JUnit makes a new instance per test method, so every test starts with a freshly set up
	 * activity.
	 */
	private final CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().get();

	/** More than a Han Xin symbol holds. */
	private static final String TOO_LONG = new String(new char[8000]).replace('\0', 'a');

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Idling runs what the click posted to the main thread, such as a toast, a dialog or
		// result handling, before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean dark(int color) {
		// Dark means a channel sum below 384, a mean under 128. Grey 100 gives 300 and is dark,
		// grey 200 gives 600 and is light, so small colour shifts in the decoded picture don't
		// matter.
		return Color.red(color) + Color.green(color) + Color.blue(color) < 3 * 128;
	}

	/** The next started activity is ImageDisplay showing the Han Xin picture of text. */
	private void assertShowsCodeOf(String text) throws Exception {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The picture arrives as bytes in the bitmap_hx extra of the intent that starts
		// ImageDisplay.
		assertEquals(ImageDisplay.class.getName(), intent.getComponent().getClassName());
		byte[] jpeg = intent.getByteArrayExtra("bitmap_hx");
		Bitmap actual = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Drawn straight from the expected text, so any difference in what the activity encodes
		// shows as a size or pixel mismatch.
		Bitmap expected = CodeGenerator.Create2DCodeHX(text, 0);
		assertEquals(expected.getWidth(), actual.getWidth());
		assertEquals(expected.getHeight(), actual.getHeight());
		for (int y = 0; y < expected.getHeight(); y++) {
			for (int x = 0; x < expected.getWidth(); x++) {
				// The message names the first pixel that differs.
				assertEquals("pixel " + x + "," + y, dark(expected.getPixel(x, y)), dark(actual.getPixel(x, y)));
			}
		}
	}

	private void assertTab(int id, int drawable, int panel, int visibility) {
		// getCreatedFromResId gives the drawable resource the background was loaded from, which
		// tells the chosen tab image from the plain one.
		assertEquals(drawable, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
		assertEquals(visibility, activity.findViewById(panel).getVisibility());
	}

	@Test
	public void tabsSwitchImagesAndPanels() {
		// Each click must make its own tab image the chosen one and show only its own panel;
		// ending on text checks the way back.
		click(R.id.create_tab_web);
		assertTab(R.id.create_tab_text, R.drawable.tab_text, R.id.layout_create_text, View.GONE);
		assertTab(R.id.create_tab_web, R.drawable.tab_web_choose, R.id.layout_create_web, View.VISIBLE);
		assertTab(R.id.create_tab_contact, R.drawable.tab_contact, R.id.layout_create_contact, View.GONE);
		click(R.id.create_tab_contact);
		assertTab(R.id.create_tab_text, R.drawable.tab_text, R.id.layout_create_text, View.GONE);
		assertTab(R.id.create_tab_web, R.drawable.tab_web, R.id.layout_create_web, View.GONE);
		assertTab(R.id.create_tab_contact, R.drawable.tab_contact_choose, R.id.layout_create_contact, View.VISIBLE);
		click(R.id.create_tab_text);
		assertTab(R.id.create_tab_text, R.drawable.tab_text_choose, R.id.layout_create_text, View.VISIBLE);
		assertTab(R.id.create_tab_web, R.drawable.tab_web, R.id.layout_create_web, View.GONE);
		assertTab(R.id.create_tab_contact, R.drawable.tab_contact, R.id.layout_create_contact, View.GONE);
	}

	@Test
	public void createFromTextAndWebAddress() throws Exception {
		// Each row pairs an input field with its generate button; both rows go through the same
		// three steps below.
		int[][] fields = { { R.id.create_edittext, R.id.btn_create_text }, { R.id.create_editweb, R.id.btn_create_web } };
		String[] values = { "汉信 Han Xin", "http://www.example.com/a?b=1" };
		for (int i = 0; i < fields.length; i++) {
			// Reset so the empty-field check can't pass on a toast left over from the previous
			// round.
			ShadowToast.reset();
			click(fields[i][1]);
			// An empty field shows a toast and starts nothing.
			assertEquals("“输入框”不能为空！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
			// TOO_LONG cannot be encoded, so the failure toast shows and again nothing starts.
			type(fields[i][0], TOO_LONG);
			click(fields[i][1]);
			assertEquals("生成失败！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
			// Mixed Chinese and Latin text and a query string check that content is encoded
			// unchanged.
			type(fields[i][0], values[i]);
			click(fields[i][1]);
			assertShowsCodeOf(values[i]);
		}
	}

	/** Clicks generate, checks the offered formats, picks one and confirms. */
	private void generateContact(int format) {
		click(R.id.btn_create_contact);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Items are offered in this order, and format is their index: 0 is CARD, the default, 1 is
		// VCARD and 2 is MECARD.
		assertArrayEquals(new CharSequence[] { "CARD(默认)", "VCARD", "MECARD" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(format);
		// The picked item only takes effect when the positive button is pressed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contactNeedsFamilyOrGivenName() {
		// A filled company alone is not enough: with neither a family nor a given name, a toast
		// shows and neither the dialog nor a new screen appears.
		type(R.id.editText_contact_company, "ACME");
		click(R.id.btn_create_contact);
		assertEquals("“姓名”不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cardLeavesOutEmptyFieldsAndEndsWithTwoSemicolons() throws Exception {
		type(R.id.editText_contact_familyname, "Li");
		type(R.id.editText_contact_givenname, "Lei");
		type(R.id.editText_contact_position, "Boss");
		type(R.id.editText_contact_zipcode, "100000");
		type(R.id.editText_contact_fax, "555");
		type(R.id.editText_contact_note, "hi");
		generateContact(0);
		// CARD keeps only filled fields, in this order. It joins the name parts with no separator,
		// puts the note under UE0 and closes with an extra ';'.
		assertShowsCodeOf("CARD:N:LiLei;TIL:Boss;ZIP:100000;FAX:555;UE0:hi;;");
		// A note too long to encode makes the contact fail the same way plain text does.
		type(R.id.editText_contact_note, TOO_LONG);
		generateContact(0);
		assertEquals("生成失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void vcardWithGivenNameOnly() throws Exception {
		type(R.id.editText_contact_givenname, "Lei");
		type(R.id.editText_contact_company, "ACME");
		type(R.id.editText_contact_mobile, "139");
		type(R.id.editText_contact_email, "a@b.cn");
		generateContact(1);
		// VCARD with only a given name writes an empty family part before ';' in N and uses the
		// given name as FN. It tags the mobile TEL;CELL;VOICE and joins lines with \n.
		assertShowsCodeOf("BEGIN:VCARD\nVERSION:2.1\nN:;Lei\nFN:Lei\nORG:ACME\nTEL;CELL;VOICE:139\nEMAIL:a@b.cn\nEND:VCARD");
	}

	@Test
	public void mecardPutsZipInAddress() throws Exception {
		type(R.id.editText_contact_familyname, "Li");
		type(R.id.editText_contact_address, "1 Road");
		type(R.id.editText_contact_zipcode, "100000");
		type(R.id.editText_contact_phone, "123");
		type(R.id.editText_contact_web, "x.cn");
		generateContact(2);
		// MECARD has no zip item; the zip follows the address after a space.
		assertShowsCodeOf("MECARD:N:Li;ADR:1 Road 100000;TEL:123;URL:x.cn;;");
	}

	/**
	 * pairs alternate column and value, so an odd count throws. With mimetype null they make a new
	 * Contacts row, whose id is read from the last path segment of the returned URI. Otherwise
	 * they make a Data row of that type tied to contact, which is returned unchanged.
	 */
	private static long insert(ContentResolver resolver, long contact, String mimetype, String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		if (mimetype == null) {
			return Long.parseLong(resolver.insert(ContactsContract.Contacts.CONTENT_URI, values).getLastPathSegment());
		}
		values.put(ContactsContract.Data.CONTACT_ID, contact);
		values.put(ContactsContract.Data.MIMETYPE, mimetype);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		return contact;
	}

	/** Clicks btn_local_contact and answers the pick with the contact. */
	private void pick(long contact) {
		click(R.id.btn_local_contact);
		// The click must start a pick on the contacts list that waits for a result.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, request.intent.getData());
		Uri item = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact));
		// The reply's data is the contact's URI, the contacts URI with the id appended, delivered
		// as an OK result.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fillsContactFieldsFromPickedContact() {
		// ContactsProviderStub is registered under the contacts authority, so the activity's
		// queries reach the rows inserted below.
		Robolectric.setupContentProvider(com.veltato.stubs.ContactsProviderStub.class, ContactsContract.AUTHORITY);
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		long full = insert(r, 0, null, ContactsContract.Contacts.DISPLAY_NAME, "Wang Xiao Fang");
		insert(r, full, StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME, "Wang",
				StructuredName.MIDDLE_NAME, "Xiao", StructuredName.GIVEN_NAME, "Fang");
		insert(r, full, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "ACME",
				Organization.TITLE, "Boss", Organization.DEPARTMENT, "Dev");
		insert(r, full, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "1 Road",
				StructuredPostal.POSTCODE, "100000");
		// Two addresses, home and work; the form is expected to take the home one.
		insert(r, full, Email.CONTENT_ITEM_TYPE, Email.DATA, "home@x.cn", Email.TYPE, "" + Email.TYPE_HOME);
		insert(r, full, Email.CONTENT_ITEM_TYPE, Email.DATA, "work@x.cn", Email.TYPE, "" + Email.TYPE_WORK);
		// Five phone types. The form is expected to take work for phone, mobile for mobile and
		// home fax for fax, leaving home phone and work fax unused.
		String[][] phones = { { "111", "" + Phone.TYPE_HOME }, { "222", "" + Phone.TYPE_WORK },
				{ "333", "" + Phone.TYPE_MOBILE }, { "444", "" + Phone.TYPE_FAX_HOME }, { "555", "" + Phone.TYPE_FAX_WORK } };
		for (String[] phone : phones) {
			insert(r, full, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone[0], Phone.TYPE, phone[1]);
		}
		insert(r, full, Website.CONTENT_ITEM_TYPE, Website.URL, "http://x.cn");
		// A second contact with only a family name, used to check that a later pick clears the
		// other fields.
		long bare = insert(r, 0, null, ContactsContract.Contacts.DISPLAY_NAME, "Li");
		insert(r, bare, StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME, "Li");

		// A typed note must be cleared by the pick, since the expected note is empty.
		type(R.id.editText_contact_note, "typed");
		pick(full);
		int[] ids = { R.id.editText_contact_familyname, R.id.editText_contact_givenname, R.id.editText_contact_company,
				R.id.editText_contact_position, R.id.editText_contact_department, R.id.editText_contact_address,
				R.id.editText_contact_zipcode, R.id.editText_contact_email, R.id.editText_contact_phone,
				R.id.editText_contact_mobile, R.id.editText_contact_fax, R.id.editText_contact_web, R.id.editText_contact_note };
		// The given name field expects the middle and given names joined with no space, middle
		// first.
		String[] expected = { "Wang", "XiaoFang", "ACME", "Boss", "Dev", "1 Road", "100000", "home@x.cn", "222", "333",
				"444", "http://x.cn", "" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(ids[i]));
		}

		// Picking the bare contact empties every field but the family name, so nothing from the
		// first pick lingers.
		pick(bare);
		assertEquals("Li", text(ids[0]));
		for (int i = 1; i < ids.length; i++) {
			assertEquals("", text(ids[i]));
		}
	}
}
