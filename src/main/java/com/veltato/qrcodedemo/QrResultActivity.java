/*
 * Shows one saved scan result from the local history database and offers copy, share, open and
 * save-to-contacts actions for it. onCreate reads the row whose id arrives in the launching intent
 * and picks one of three sections: name card, web address or plain text. It fills that section's
 * views and the contact fields, sets every button listener, then closes the cursor and database.
 * The listeners work from fields filled during that read, chiefly resultString and the contact
 * strings. Saving a card goes through addContact2, which opens the system contact editor with the
 * card's fields already filled in.
 */
package com.veltato.qrcodedemo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.RawContacts;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.wellalor.hanxincode.DatabaseHelper;
import cn.org.wellalor.hanxincode.R;

import java.util.ArrayList;

public final class QrResultActivity extends Activity {
	/**
	 * Section containers. The contact, web and text sections are made visible by the matching
	 * branch of onCreate. The per-field rows inside the contact section are hidden when their
	 * value is absent.
	 */
	private LinearLayout mLayoutText;
	private LinearLayout mLayoutContact;
	private LinearLayout mLayoutURL;
	private LinearLayout mLayoutWeb;
	private LinearLayout mLayoutMobile;
	private LinearLayout mLayoutPhone;
	private LinearLayout mLayoutEmail;
	private LinearLayout mLayoutFax;
	private LinearLayout mLayoutAddress;
	private LinearLayout mLayoutPostcode;
	private LinearLayout mLayoutNote;

	/**
	 * Views and buttons are looked up once in onCreate, and every later method uses these
	 * references.
	 */
	private TextView mContactAddress;
	private TextView mContactZip;
	private TextView mContactWeb;
	private TextView mContactNote;
	private TextView mWebAddress;
	private TextView mContactMail;
	private TextView mContactFax;
	private TextView mContactTitle;
	private TextView mContactDepartment;
	private TextView mContactCompany;
	private TextView mContactPhone;
	private TextView mContactName;
	private TextView mContactMobile;
	private TextView mResultTitle;
	private TextView mText;
	private Button mContactCopy;
	private Button mContactSave;
	private Button mContactShare;
	private Button mTextCopy;
	private Button mWebCopy;
	private Button mTextShare;
	private Button mWebShare;
	private Button mWebOpen;

	/**
	 * Card values kept for addContact2. A value stays null when its column is null, and
	 * addContact2 then adds nothing for that field. Some of these hold the raw column text rather
	 * than the cleaned text shown on screen.
	 */
	private String mName;
	private String mTitle;
	private String mDepartment;
	private String mCompany;
	private String mTelephony;
	private String mMobile;
	private String mFax;
	private String mEmail;
	private String mAddress;
	private String mZip;
	private String mNote;

	String resultString = null;
	/**
	 * Records which branch onCreate took: "namecard" for card rows, "others" for everything else.
	 */
	String qrType = null;
	/**
	 * Name of the shared-preferences file that holds the auto-open setting read in onCreate.
	 */
	public static String SETTING_PREF = "Setting_Pref";
	/**
	 * Web address taken from the card_url column of a card row; it stays null for other rows.
	 */
	private String mURL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_result);
		mResultTitle = (TextView) findViewById(R.id.grid_title);
		mLayoutContact = (LinearLayout) findViewById(R.id.qr_result_contacts);
		mLayoutWeb = (LinearLayout) findViewById(R.id.qr_result_web);
		mLayoutText = (LinearLayout) findViewById(R.id.qr_result_text);
		mContactName = (TextView) findViewById(R.id.qr_result_contact_name);
		mContactTitle = (TextView) findViewById(R.id.qr_result_contact_title);
		mContactDepartment = (TextView) findViewById(R.id.qr_result_contact_department);
		mContactCompany = (TextView) findViewById(R.id.qr_result_contact_company);
		mContactPhone = (TextView) findViewById(R.id.qr_result_contact_phone);
		mContactMobile = (TextView) findViewById(R.id.qr_result_contact_mobile);
		mContactMail = (TextView) findViewById(R.id.qr_result_contact_mail);
		mContactFax = (TextView) findViewById(R.id.qr_result_contact_fax);
		mContactWeb = (TextView) findViewById(R.id.qr_result_contact_web);
		mContactAddress = (TextView) findViewById(R.id.qr_result_contact_address);
		mContactZip = (TextView) findViewById(R.id.qr_result_contact_zip);
		mContactNote = (TextView) findViewById(R.id.qr_result_contact_note);
		mWebAddress = (TextView) findViewById(R.id.qr_result_web_address);
		mText = (TextView) findViewById(R.id.qr_result_text_content);
		mContactCopy = (Button) findViewById(R.id.btn_con_cp);
		mContactSave = (Button) findViewById(R.id.btn_con_save);
		mContactShare = (Button) findViewById(R.id.btn_con_share);
		mWebCopy = (Button) findViewById(R.id.btn_web_cp);
		mWebOpen = (Button) findViewById(R.id.btn_web_open);
		mWebShare = (Button) findViewById(R.id.btn_web_share);
		mTextCopy = (Button) findViewById(R.id.btn_txt_cp);
		mTextShare = (Button) findViewById(R.id.btn_txt_share);
		mLayoutMobile = (LinearLayout) findViewById(R.id.qr_result_contacts_mobile);
		mLayoutPhone = (LinearLayout) findViewById(R.id.qr_result_contacts_phone);
		mLayoutEmail = (LinearLayout) findViewById(R.id.qr_result_contacts_email);
		mLayoutFax = (LinearLayout) findViewById(R.id.qr_result_contacts_fax);
		mLayoutURL = (LinearLayout) findViewById(R.id.qr_result_contacts_web);
		mLayoutAddress = (LinearLayout) findViewById(R.id.qr_result_contacts_address);
		mLayoutPostcode = (LinearLayout) findViewById(R.id.qr_result_contacts_postcode);
		mLayoutNote = (LinearLayout) findViewById(R.id.qr_result_contacts_note);
		Intent intent = getIntent();
		// The row id arrives as a String extra named "id". String.valueOf turns a missing extra
		// into the text "null".
		String id = intent.getStringExtra("id");
		// Opens History.db at schema version 2 through the helper class. The handle is closed at
		// the end of onCreate, so the listeners never touch the database.
		DatabaseHelper dbHelper = new DatabaseHelper(this, "History.db", null, 2);
		SQLiteDatabase mQrResultDataBase = dbHelper.getWritableDatabase();
		// Selects all columns of the single history_table row whose _id matches.
		Cursor cursor = mQrResultDataBase.query("history_table", null, "_id=?", new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null) {
			int contentTypeIndex = cursor.getColumnIndex("content_type");
			// Every read below assumes the query matched a row and the cursor sits on it.
			cursor.moveToFirst();
			// A content_type equal to the Chinese name-card label selects the card layout. Any
			// other value falls to the URL or text handling.
			if (cursor.getString(contentTypeIndex).equals("名片")) {
				qrType = "namecard";
				mLayoutContact.setVisibility(View.VISIBLE);
				mResultTitle.setText("名片");
				int cardNameIndex = cursor.getColumnIndex("card_name");
				int cardTitleIndex = cursor.getColumnIndex("card_title");
				int cardDepartmentIndex = cursor.getColumnIndex("card_department");
				int cardCompanyIndex = cursor.getColumnIndex("card_company");
				int cardAdrIndex = cursor.getColumnIndex("card_adr");
				int cardZipIndex = cursor.getColumnIndex("card_zip");
				int cardTelIndex = cursor.getColumnIndex("card_tel");
				int cardMobileIndex = cursor.getColumnIndex("card_mobile");
				int cardFaxIndex = cursor.getColumnIndex("card_fax");
				int cardEmailIndex = cursor.getColumnIndex("card_email");
				int cardUrlIndex = cursor.getColumnIndex("card_url");
				int cardNoteIndex = cursor.getColumnIndex("card_ue");
				// The shown name has ASCII and full-width commas removed, but mName keeps them.
				// addContact2 strips them again before saving.
				if (cursor.getString(cardNameIndex) != null) {
					mContactName.setText(cursor.getString(cardNameIndex).replace(",", "").replace("，", ""));
					mName = cursor.getString(cardNameIndex);
				}
				if (cursor.getString(cardTitleIndex) != null) {
					mContactTitle.setText(cursor.getString(cardTitleIndex));
					mTitle = cursor.getString(cardTitleIndex);
				}
				if (cursor.getString(cardDepartmentIndex) != null) {
					mContactDepartment.setText(cursor.getString(cardDepartmentIndex));
					mDepartment = cursor.getString(cardDepartmentIndex);
				}
				if (cursor.getString(cardCompanyIndex) != null) {
					mContactCompany.setText(cursor.getString(cardCompanyIndex));
					mCompany = cursor.getString(cardCompanyIndex);
				}
				// From here on, a null column hides its row in the card. Name, title, department
				// and company have no such else branch, so their views just stay as they are.
				if (cursor.getString(cardAdrIndex) != null) {
					mContactAddress.setText(cursor.getString(cardAdrIndex));
					mAddress = cursor.getString(cardAdrIndex);
				} else {
					mLayoutAddress.setVisibility(View.GONE);
				}
				if (cursor.getString(cardZipIndex) != null) {
					mContactZip.setText(cursor.getString(cardZipIndex));
					mZip = cursor.getString(cardZipIndex);
				} else {
					mLayoutPostcode.setVisibility(View.GONE);
				}
				if (cursor.getString(cardTelIndex) != null) {
					// card_tel may pack several numbers separated by ";". For example,
					// "138;010P1234;010P5678" gives mobile "138", phone "010-1234" and fax
					// "010P5678". Only the phone part has "P" turned into "-".
					String[] telArray = cursor.getString(cardTelIndex).split(";");
					// With a single number, the screen shows the "P" to "-" form, but mTelephony
					// keeps the raw text with "P".
					if (telArray.length == 1) {
						mContactPhone.setText(cursor.getString(cardTelIndex).replace("P", "-"));
						mTelephony = cursor.getString(cardTelIndex);
					} else if (telArray.length == 2) {
						mContactMobile.setText(telArray[0]);
						mMobile = telArray[0];
						mContactPhone.setText(telArray[1].replace("P", "-"));
						mTelephony = telArray[1].replace("P", "-");
					} else if (telArray.length >= 3) {
						mContactMobile.setText(telArray[0]);
						mMobile = telArray[0];
						mContactPhone.setText(telArray[1].replace("P", "-"));
						mTelephony = telArray[1].replace("P", "-");
						mContactFax.setText(telArray[2]);
						mFax = telArray[2];
					}
				} else {
					mLayoutPhone.setVisibility(View.GONE);
				}
				// A non-null card_mobile column replaces any mobile taken from card_tel above.
				if (cursor.getString(cardMobileIndex) != null) {
					mContactMobile.setText(cursor.getString(cardMobileIndex));
					mMobile = cursor.getString(cardMobileIndex);
				} else {
					// Hides the mobile row only when card_mobile is null and the split of card_tel
					// set no mobile text either.
					if (mContactMobile.getText().toString() != null) {
						if (mContactMobile.getText().toString().equals("")) {
							mLayoutMobile.setVisibility(View.GONE);
						}
					}
				}
				// An empty card_fax counts as absent here. The fax row is then hidden only when
				// card_tel gave no fax text.
				if (cursor.getString(cardFaxIndex) != null && !cursor.getString(cardFaxIndex).equals("")) {
					mContactFax.setText(cursor.getString(cardFaxIndex));
					mFax = cursor.getString(cardFaxIndex);
				} else {
					if (mContactFax.getText().toString() != null && !mContactFax.getText().toString().equals("")) {
					} else {
						mLayoutFax.setVisibility(View.GONE);
					}
				}
				if (cursor.getString(cardEmailIndex) != null) {
					mContactMail.setText(cursor.getString(cardEmailIndex));
					mEmail = cursor.getString(cardEmailIndex);
				} else {
					mLayoutEmail.setVisibility(View.GONE);
				}
				if (cursor.getString(cardUrlIndex) != null) {
					mContactWeb.setText(cursor.getString(cardUrlIndex));
					mURL = cursor.getString(cardUrlIndex);
				} else {
					mLayoutURL.setVisibility(View.GONE);
				}
				if (cursor.getString(cardNoteIndex) != null) {
					// Ten '#' characters in the note are shown as a space; mNote keeps them for
					// addContact2 to convert on save.
					mContactNote.setText(cursor.getString(cardNoteIndex).replace("##########", " "));
					mNote = cursor.getString(cardNoteIndex);
				} else {
					mLayoutNote.setVisibility(View.GONE);
				}
			} else {
				// Non-card rows use only the "value" column and are shown either as a web address
				// or as text.
				qrType = "others";
				int valueIndex = cursor.getColumnIndex("value");
				String tempContent = cursor.getString(valueIndex);
				if (tempContent.toLowerCase().startsWith("http:") || tempContent.toLowerCase().startsWith("www.") || tempContent.toLowerCase().startsWith("https:")) {
					mLayoutWeb.setVisibility(View.VISIBLE);
					mWebAddress.setText(tempContent);
					mResultTitle.setText("网址");
					// Auto-open is read from the SETTING_PREF file and is off unless
					// "isAutoOpenEnabled" was stored as true.
					SharedPreferences settings = getSharedPreferences(QrResultActivity.SETTING_PREF, MODE_PRIVATE);
					boolean isAutoOpenWeb = settings.getBoolean("isAutoOpenEnabled", false);
					if (isAutoOpenWeb) {
						if (tempContent.toLowerCase().startsWith("www.")) {
							tempContent = "http://" + tempContent;
						}
						Intent intentWeb = new Intent();
						intentWeb.setAction(Intent.ACTION_VIEW);
						intentWeb.setData(Uri.parse(tempContent));
						startActivity(intentWeb);
					}
				} else {
					// Plain text is shown unchanged unless it holds "BEGIN:VCARD". In that case
					// the vCard keys are swapped for Chinese labels, for display only.
					String tempResultString = tempContent;
					if (tempContent.contains("BEGIN:VCARD")) {
						if (tempResultString.contains("BEGIN:")) {
							tempResultString = tempResultString.replace("BEGIN:", "开始:");
						}
						if (tempResultString.contains("END:")) {
							tempResultString = tempResultString.replace("END:", "结束:");
						}
						if (tempResultString.contains("CARD:")) {
							tempResultString = tempResultString.replace("CARD:", "名片:");
						}
						if (tempResultString.contains("TITLE:")) {
							tempResultString = tempResultString.replace("TITLE:", "职务:");
						}
						if (tempResultString.contains("DIV:")) {
							tempResultString = tempResultString.replace("DIV:", "部门:");
						}
						if (tempResultString.contains("ORG:")) {
							tempResultString = tempResultString.replace("ORG:", "公司:");
						}
						if (tempResultString.contains("ADR:")) {
							tempResultString = tempResultString.replace("ADR:", "地址:");
						}
						if (tempResultString.contains("ZIP:")) {
							tempResultString = tempResultString.replace("ZIP:", "邮政编码:");
						}
						if (tempResultString.contains("TEL:")) {
							tempResultString = tempResultString.replace("TEL:", "固定电话:");
						}
						if (tempResultString.contains(";M:")) {
							tempResultString = tempResultString.replace(";M:", ";移动电话:");
						}
						if (tempResultString.contains("FAX:")) {
							tempResultString = tempResultString.replace("FAX:", "传真:");
						}
						if (tempResultString.contains("EMAIL:")) {
							tempResultString = tempResultString.replace("EMAIL:", "邮件:");
						}
						if (tempResultString.contains("URL:")) {
							tempResultString = tempResultString.replace("URL:", "网址:");
						}
						// VERSION: is replaced before the bare N: step. Otherwise its trailing
						// "N:" would be rewritten as a name label.
						if (tempResultString.contains("VERSION:")) {
							tempResultString = tempResultString.replace("VERSION:", "版本:");
						}
						// Runs last because "N:" is a suffix of other keys; each longer key that
						// ends this way must already be relabelled. For example, "EMAIL:" ends in
						// "L:", so it is safe, but "FN:" would turn into "F" plus the name label.
						if (tempResultString.contains("N:")) {
							tempResultString = tempResultString.replace("N:", "姓名:");
						}
					}
					// Only this section's container is made visible in the text case.
					mLayoutText.setVisibility(View.VISIBLE);
					mText.setText(tempResultString);
					mResultTitle.setText("文本");
				}
			}

			// resultString is the raw stored value for every row type. The share and open handlers
			// below use it; the card and text copies relabel it first.
			int resultStringIndex = cursor.getColumnIndex("value");
			resultString = cursor.getString(resultStringIndex);
			// Card copy relabels the card's own short keys (TIL, COR, EM) rather than the vCard
			// keys used by the text copy.
			mContactCopy.setOnClickListener(new View.OnClickListener() {

				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onClick(View v) {
					String tempResultString = resultString;
					// Each test runs on the unmodified resultString, while the replacement runs on
					// the running copy. A key thus counts as found even when an earlier
					// replacement already rewrote the text around it.
					if (resultString.contains("CARD:")) {
						tempResultString = tempResultString.replace("CARD:", "名片:");
					}
					// N: runs second here, right after CARD:. So a longer key ending in "N:" that
					// comes later in this list would already have its tail relabelled.
					if (resultString.contains("N:")) {
						tempResultString = tempResultString.replace("N:", "姓名:");
					}
					if (resultString.contains("TIL:")) {
						tempResultString = tempResultString.replace("TIL:", "职务:");
					}
					if (resultString.contains("DIV:")) {
						tempResultString = tempResultString.replace("DIV:", "部门:");
					}
					if (resultString.contains("COR:")) {
						tempResultString = tempResultString.replace("COR:", "公司:");
					}
					if (resultString.contains("ADR:")) {
						tempResultString = tempResultString.replace("ADR:", "地址:");
					}
					if (resultString.contains("ZIP:")) {
						tempResultString = tempResultString.replace("ZIP:", "邮政编码:");
					}
					if (resultString.contains("TEL:")) {
						tempResultString = tempResultString.replace("TEL:", "固定电话:");
					}
					if (resultString.contains(";M:")) {
						tempResultString = tempResultString.replace(";M:", ";移动电话:");
					}
					if (resultString.contains("FAX:")) {
						tempResultString = tempResultString.replace("FAX:", "传真:");
					}
					if (resultString.contains("EM:")) {
						tempResultString = tempResultString.replace("EM:", "邮件:");
					}
					if (resultString.contains("URL:")) {
						tempResultString = tempResultString.replace("URL:", "网址:");
					}
					// This is the android.text ClipboardManager, whose setText stores plain text.
					ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clip.setText(tempResultString);
					toastShow("已复制到粘贴板");
				}
			});
			mWebCopy.setOnClickListener(new View.OnClickListener() {

				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onClick(View v) {
					ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clip.setText(resultString);
					toastShow("已复制到粘贴板");
				}
			});
			mTextCopy.setOnClickListener(new View.OnClickListener() {

				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onClick(View v) {
					// Repeats onCreate's vCard relabelling so the copied text matches what the
					// text section shows. Text without "BEGIN:VCARD" is copied unchanged.
					String tempResultString = resultString;
					if (tempResultString.contains("BEGIN:VCARD")) {
						if (tempResultString.contains("BEGIN:")) {
							tempResultString = tempResultString.replace("BEGIN:", "开始:");
						}
						if (tempResultString.contains("END:")) {
							tempResultString = tempResultString.replace("END:", "结束:");
						}
						if (tempResultString.contains("CARD:")) {
							tempResultString = tempResultString.replace("CARD:", "名片:");
						}
						if (tempResultString.contains("TITLE:")) {
							tempResultString = tempResultString.replace("TITLE:", "职务:");
						}
						if (tempResultString.contains("DIV:")) {
							tempResultString = tempResultString.replace("DIV:", "部门:");
						}
						if (tempResultString.contains("ORG:")) {
							tempResultString = tempResultString.replace("ORG:", "公司:");
						}
						if (tempResultString.contains("ADR:")) {
							tempResultString = tempResultString.replace("ADR:", "地址:");
						}
						if (tempResultString.contains("ZIP:")) {
							tempResultString = tempResultString.replace("ZIP:", "邮政编码:");
						}
						if (tempResultString.contains("TEL:")) {
							tempResultString = tempResultString.replace("TEL:", "固定电话:");
						}
						if (tempResultString.contains(";M:")) {
							tempResultString = tempResultString.replace(";M:", ";移动电话:");
						}
						if (tempResultString.contains("FAX:")) {
							tempResultString = tempResultString.replace("FAX:", "传真:");
						}
						if (tempResultString.contains("EMAIL:")) {
							tempResultString = tempResultString.replace("EMAIL:", "邮件:");
						}
						if (tempResultString.contains("URL:")) {
							tempResultString = tempResultString.replace("URL:", "网址:");
						}
						if (tempResultString.contains("VERSION:")) {
							tempResultString = tempResultString.replace("VERSION:", "版本:");
						}
						if (tempResultString.contains("N:")) {
							tempResultString = tempResultString.replace("N:", "姓名:");
						}
					}
					ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clip.setText(tempResultString);
					toastShow("已复制到粘贴板");
				}
			});
			// Passes the card values collected in onCreate. Any field left null is skipped by
			// addContact2.
			mContactSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addContact2(QrResultActivity.this, mName, mCompany, mTitle, mDepartment, mTelephony, mMobile, mFax, mEmail, mAddress, mZip, mURL, mNote);
				}
			});
			mContactShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// All three share buttons send the raw resultString as the body of an
					// email-type send intent, with an empty recipient and subject.
					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, "");
					email.putExtra(Intent.EXTRA_SUBJECT, "");
					email.putExtra(Intent.EXTRA_TEXT, resultString);
					email.setType("message/rfc822");
					// If no activity takes the intent directly and startActivity throws, the same
					// intent is sent again wrapped in a chooser.
					try {
						startActivity(email);
					} catch (Exception e) {
						startActivity(Intent.createChooser(email, "Choose Email Client"));
					}
				}
			});
			mWebShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, "");
					email.putExtra(Intent.EXTRA_SUBJECT, "");
					email.putExtra(Intent.EXTRA_TEXT, resultString);
					email.setType("message/rfc822");
					try {
						startActivity(email);
					} catch (Exception e) {
						startActivity(Intent.createChooser(email, "Choose Email Client"));
					}
				}
			});
			mTextShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, "");
					email.putExtra(Intent.EXTRA_SUBJECT, "");
					email.putExtra(Intent.EXTRA_TEXT, resultString);
					email.setType("message/rfc822");
					try {
						startActivity(email);
					} catch (Exception e) {
						startActivity(Intent.createChooser(email, "Choose Email Client"));
					}
				}
			});
			mWebOpen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (resultString.toLowerCase().startsWith("www.")) {
						resultString = "http://" + resultString;
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(resultString));
					QrResultActivity.this.startActivity(intent);
				}
			});
		}
		// Runs after all listeners are set. None of them read the cursor or database, which is why
		// closing here is fine.
		cursor.close();
		mQrResultDataBase.close();
	}

	/**
	 * Shows a short toast on this activity, for example the copied-to-clipboard notice.
	 */
	private void toastShow(String content) {
		Toast toast = Toast.makeText(QrResultActivity.this, content, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean onKeyDown = false;
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first argument is the event's action, not a key code. onKeyDown ignores that
			// parameter and checks the event instead.
			onKeyDown = onKeyDown(event.getAction(), event);
		} else {
			super.dispatchKeyEvent(event);
		}
		return onKeyDown;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			QrResultActivity.this.finish();
			// Swaps the default close transition for a slide: in from the left, out to the right.
			QrResultActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return false;
	}

	/**
	 * Builds a ContentProviderOperation batch that creates one raw contact and a data row for each
	 * non-null field, then applies it directly to the contacts provider.
	 */
	private void addContact(Context context, String name, String organisation, String title, String department, String phone, String mobile, String fax,
			String email, String address, String zip, String website, String note) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Operation 0 creates the raw contact with no account. Aggregation is disabled, so the new
		// contact is not merged with existing ones.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
				.build());

		if (name != null) {
			// Each data insert takes its raw contact id from the result of operation 0. Because of
			// that, the raw-contact insert must stay first in the list.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name.replace(",", "")).build());

		}

		// If any of the three is present, each missing one becomes a single space. For example,
		// company "Acme" with no department is stored as "Acme" + " " + " ", that is "Acme"
		// followed by two spaces.
		if (organisation != null || title != null || department != null) {
			if (organisation == null) {
				organisation = " ";
			}
			if (title == null) {
				title = " ";
			}
			if (department == null) {
				department = " ";
			}
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, organisation + " " + department).withValue(Organization.TITLE, title)
					.withValue(Phone.TYPE, Organization.TYPE_WORK)
					.build());
		}

		// Mobile, phone and fax become three separate phone rows, typed mobile, work and work fax.
		if (mobile != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, mobile)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
		}

		if (phone != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, phone)
					.withValue(Phone.TYPE, Phone.TYPE_WORK)
					.build());
		}

		if (fax != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, fax)
					.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK)
					.build());
		}

		if (email != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, email)
					.withValue(Email.TYPE, Email.TYPE_WORK)
					.build());
		}

		// Address and postcode share one postal row, and whichever is missing is stored as a
		// single space.
		if (address != null || zip != null) {
			if (address == null) {
				address = " ";
			}
			if (zip == null) {
				zip = " ";
			}
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.STREET, address).withValue(StructuredPostal.POSTCODE, zip)
					.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
					.build());
		}

		if (website != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
					.withValue(Website.URL, website)
					.withValue(Phone.TYPE, Website.TYPE_WORK)
					.build());
		}

		if (note != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
					.withValue(Note.NOTE, note)
					.build());
		}

		// All operations go to the provider through one applyBatch call. Failures are only
		// printed, and the user gets no message.
		try {
			System.out.println("~~~~~~begin to save contact");
			ContentProviderClient cpc = getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
			cpc.applyBatch(ops);
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the system contact editor prefilled with the card, so the user can confirm or edit
	 * before the contact is stored. The request is built in one of two ways depending on the
	 * running API level.
	 */
	private void addContact2(Context cont, String name, String organisation, String title, String department, String phone, String cellPhone,
			String faxNo,
			String mainEmail, String address, String zipCode, String website, String note) {
		// The API level chooses between sending rows through the editor's DATA extra and using
		// only the fixed Insert extras.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		// only the last type set takes effect
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");

		// From API 17, each field is packed as a ContentValues row typed by MIME type and sent in
		// Intents.Insert.DATA. The name also goes in the NAME extra.
		if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();
			if (name != null) {
				// The ASCII and full-width commas that onCreate left in mName are removed here.
				intent.putExtra(Intents.Insert.NAME, name.replace(",", "").replace("，", ""));
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.DISPLAY_NAME, name.replace(",", "").replace("，", ""));
				contactData.add(values);
			}

			if (organisation != null || title != null || department != null) {
				if (organisation == null) {
					organisation = " ";
				}
				if (title == null) {
					title = " ";
				}
				if (department == null) {
					department = " ";
				}
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
				values.put(Organization.TITLE, title);
				values.put(Organization.COMPANY, organisation + " " + department);
				values.put(Organization.TYPE, Organization.TYPE_WORK);
				contactData.add(values);
			}

			if (cellPhone != null) {
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, cellPhone);
				// On this path the mobile number is typed as work mobile, while the older path
				// below uses plain mobile.
				values.put(Phone.TYPE, Phone.TYPE_WORK_MOBILE);
				contactData.add(values);
			}

			if (phone != null) {
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, phone);
				values.put(Phone.TYPE, Phone.TYPE_WORK);
				contactData.add(values);
			}

			if (faxNo != null) {
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, faxNo);
				values.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
				contactData.add(values);
			}

			if (mainEmail != null) {
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				values.put(Email.DATA, mainEmail);
				values.put(Email.TYPE, Email.TYPE_WORK);
				contactData.add(values);
			}

			if (address != null || zipCode != null) { // 工作地址
				if (address == null) {
					address = " ";
				}
				if (zipCode == null) {
					zipCode = " ";
				}
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
				values.put(StructuredPostal.STREET, address);
				values.put(StructuredPostal.POSTCODE, zipCode);
				values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
				contactData.add(values);
			}

			if (website != null) {
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				values.put(Website.URL, website);
				// The type value is stored under Phone.TYPE, which names the same shared data
				// column that Website.TYPE uses.
				values.put(Phone.TYPE, Website.TYPE_WORK);
				contactData.add(values);
			}

			if (note != null) {
				ContentValues values = new ContentValues();
				values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
				// The ten-'#' marker kept in mNote becomes a space here, matching how the note was
				// shown on screen.
				values.put(Note.NOTE, note.replace("##########", " "));
				contactData.add(values);
			}

			// The editor receives the whole list in one extra. Fields left null in the card add no
			// row at all.
			intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);
			startActivity(intent);
		} else {

			// Below API 17, fields go into the fixed Insert extras instead. No website is passed
			// on this path.
			if (name != null) {
				intent.putExtra(Intents.Insert.NAME, name.replace(",", "").replace("，", ""));
			}

			if (organisation != null || title != null || department != null) {
				if (organisation == null) {
					organisation = " ";
				}
				if (title == null) {
					title = " ";
				}
				if (department == null) {
					department = " ";
				}
				intent.putExtra(Intents.Insert.COMPANY, organisation + " " + department);
				intent.putExtra(Intents.Insert.JOB_TITLE, title);
			}

			// The three numbers fill the primary, secondary and tertiary phone slots, typed
			// mobile, work and work fax.
			if (cellPhone != null) {
				intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
				intent.putExtra(Intents.Insert.PHONE, cellPhone);
			}

			if (phone != null) {
				intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_WORK);
				intent.putExtra(Intents.Insert.SECONDARY_PHONE, phone);
			}

			if (faxNo != null) {
				intent.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_FAX_WORK);
				intent.putExtra(Intents.Insert.TERTIARY_PHONE, faxNo);
			}

			if (mainEmail != null) {
				intent.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_WORK);
				intent.putExtra(Intents.Insert.EMAIL, mainEmail);
			}

			if (address != null || zipCode != null) { // 工作地址
				if (address == null) {
					address = " ";
				}
				if (zipCode == null) {
					zipCode = " ";
				}
				intent.putExtra(Intents.Insert.POSTAL_TYPE, StructuredPostal.TYPE_WORK);
				// Address and postcode are joined into one string. For example, "Main St" with no
				// postcode gives "Main St" followed by two spaces.
				intent.putExtra(Intents.Insert.POSTAL, address + " " + zipCode);
			}

			if (note != null) {
				intent.putExtra(Intents.Insert.NOTES, note.replace("##########", " "));
			}

			try {
				startActivity(intent);
			} catch (Exception e) {// fall back to the legacy People provider
				Intent in = new Intent(ContactsContract.Intents.Insert.ACTION, Contacts.People.CONTENT_URI);
				if (name != null) {
					in.putExtra(Contacts.People.NAME, name.replace(",", "").replace("，", ""));
				}

				// By this point the three values were already padded above whenever any of them
				// was set, so these checks change nothing. The test only decides whether company
				// and job title are added.
				if (organisation != null || title != null || department != null) {
					if (organisation == null) {
						organisation = " ";
					}
					if (title == null) {
						title = " ";
					}
					if (department == null) {
						department = " ";
					}
					in.putExtra(Intents.Insert.COMPANY, organisation + " " + department);
					in.putExtra(Intents.Insert.JOB_TITLE, title);
				}

				if (cellPhone != null) {
					in.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
					in.putExtra(Intents.Insert.PHONE, cellPhone);
				}

				if (phone != null) {
					in.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_WORK);
					in.putExtra(Intents.Insert.SECONDARY_PHONE, phone);
				}

				if (faxNo != null) {
					in.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_FAX_WORK);
					in.putExtra(Intents.Insert.TERTIARY_PHONE, faxNo);
				}

				if (mainEmail != null) {
					in.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_WORK);
					in.putExtra(Intents.Insert.EMAIL, mainEmail);
				}

				if (address != null || zipCode != null) { // 工作地址
					if (address == null) {
						address = " ";
					}
					if (zipCode == null) {
						zipCode = " ";
					}
					in.putExtra(Intents.Insert.POSTAL_TYPE, StructuredPostal.TYPE_WORK);
					in.putExtra(Intents.Insert.POSTAL, address + " " + zipCode);
				}

				if (note != null) {
					in.putExtra(Intents.Insert.NOTES, note.replace("##########", " "));
				}

				// Unlike the first attempt, this start is not wrapped, so a failure here is not
				// caught in this method.
				startActivity(in);
			}
		}
	}

}
