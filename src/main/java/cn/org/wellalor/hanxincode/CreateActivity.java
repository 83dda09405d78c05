/*
 * Lets the user turn typed text, a web address or contact details into a 2D code image and opens
 * ImageDisplay to show it. Three tab images switch which of three input panels is visible. Each
 * generate path builds a string, passes it with half the screen width to
 * CodeGenerator.Create2DCodeHX, JPEG-encodes the returned bitmap and sends the bytes to
 * ImageDisplay under the extra "bitmap_hx". The contact path first asks for a card format in a
 * dialog, stores the choice in singleSelectedId and targetCard, and only then calls createBitmap.
 * The contact fields can be prefilled from a contact chosen in the system picker, and
 * onActivityResult fills them with one provider query per kind of data.
 */
package cn.org.wellalor.hanxincode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.org.wellalor.hanxincode.utils.CodeGenerator;

import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;

/**
 * The listeners made in onCreate read these instance fields when a click happens, not when they
 * are registered, so every field they touch must be assigned in onCreate before the listeners can
 * fire.
 */
public class CreateActivity extends Activity {
	
	
	/**
	 * Tab images; a click on one gives it its chosen background and resets the other two.
	 */
	ImageView mTabText;
	ImageView mTabWeb;
	ImageView mTabContact;
	
	/**
	 * Input panels, one per tab; after any tab click exactly one of them is VISIBLE and the other
	 * two are GONE.
	 */
	LinearLayout mLayoutEditText;
	LinearLayout mLayoutEditWeb;
	LinearLayout mLayoutEditContact;
	Button mGenerateText;
	Button mGenerateWeb;
	Button mGenerateContact;
	/**
	 * Opens the system contact picker so the contact fields can be filled from an existing
	 * contact.
	 */
	Button mLocalContact;
	
	/**
	 * Request code sent with the picker intent and matched again in onActivityResult to recognise
	 * the picker's reply.
	 */
	int PICK_CONTACT_SUBACTIVITY = 101;
	
	/**
	 * Contact input fields: onActivityResult fills them, clearContactFeild empties them, and
	 * createBitmap reads them to build the card text.
	 */
	EditText editText_contact_familyname;
	EditText editText_contact_givenname;
	EditText editText_contact_position;
	EditText editText_contact_department;
	EditText editText_contact_company;
	EditText editText_contact_address;
	EditText editText_contact_zipcode;
	EditText editText_contact_phone;
	EditText editText_contact_mobile;
	EditText editText_contact_fax;
	EditText editText_contact_email;
	EditText editText_contact_web;
	EditText editText_contact_note;
	
	EditText mEditText;
	EditText mEditWeb;

	/**
	 * Half the display width in pixels, set once in onCreate and passed as the size argument of
	 * every Create2DCodeHX call.
	 */
	int ScreenWidth;
	/**
	 * Label of the card format chosen in the dialog, compared against the three labels in
	 * createBitmap; it stays empty until the dialog's OK button sets it.
	 */
	String targetCard = "";
	/**
	 * Index into the dialog's label array for the current selection; it is -1 until simpleDialog
	 * first runs, which resets it to 0.
	 */
	int singleSelectedId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_create);
		
		// Integer division halves the width and rounds down, e.g. 1080 px gives 540 and 1081 px
		// also gives 540.
		DisplayMetrics metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    ScreenWidth = metric.widthPixels / 2;

		mTabText = (ImageView) findViewById(R.id.create_tab_text);
		mTabWeb = (ImageView)findViewById(R.id.create_tab_web);
		mTabContact = (ImageView)findViewById(R.id.create_tab_contact);
		
		mLayoutEditText = (LinearLayout)findViewById(R.id.layout_create_text);
		mLayoutEditWeb = (LinearLayout)findViewById(R.id.layout_create_web);
		mLayoutEditContact = (LinearLayout)findViewById(R.id.layout_create_contact);
		
		//联系人输入框
		editText_contact_familyname = (EditText)findViewById(R.id.editText_contact_familyname);
		editText_contact_givenname = (EditText)findViewById(R.id.editText_contact_givenname);
		editText_contact_position = (EditText)findViewById(R.id.editText_contact_position);
		editText_contact_department = (EditText)findViewById(R.id.editText_contact_department);
		editText_contact_company = (EditText)findViewById(R.id.editText_contact_company);
		editText_contact_address = (EditText)findViewById(R.id.editText_contact_address);
		editText_contact_zipcode = (EditText)findViewById(R.id.editText_contact_zipcode);
		editText_contact_phone = (EditText)findViewById(R.id.editText_contact_phone);
		editText_contact_mobile = (EditText)findViewById(R.id.editText_contact_mobile);
		editText_contact_fax = (EditText)findViewById(R.id.editText_contact_fax);
		editText_contact_email = (EditText)findViewById(R.id.editText_contact_email);
		editText_contact_web = (EditText)findViewById(R.id.editText_contact_web);
		editText_contact_note = (EditText)findViewById(R.id.editText_contact_note);
		
		//选择对话框
		mLayoutDialogCard = (RelativeLayout)findViewById(R.id.dialog_card_choose);
		mLayoutDialogVCard = (RelativeLayout)findViewById(R.id.dialog_vcard_choose);
		mLayoutDialogMeCard = (RelativeLayout)findViewById(R.id.dialog_mecard_choose);
		
		// Every tab listener sets all three backgrounds and all three visibilities, so the result
		// does not depend on which tab was active before.
		mTabText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTabText.setBackgroundResource(R.drawable.tab_text_choose);
				mTabWeb.setBackgroundResource(R.drawable.tab_web);
				mTabContact.setBackgroundResource(R.drawable.tab_contact);
				mLayoutEditText.setVisibility(LinearLayout.VISIBLE);
				mLayoutEditWeb.setVisibility(LinearLayout.GONE);
				mLayoutEditContact.setVisibility(LinearLayout.GONE);
			}
		});
		
		mTabWeb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTabText.setBackgroundResource(R.drawable.tab_text);
				mTabWeb.setBackgroundResource(R.drawable.tab_web_choose);
				mTabContact.setBackgroundResource(R.drawable.tab_contact);
				mLayoutEditText.setVisibility(LinearLayout.GONE);
				mLayoutEditWeb.setVisibility(LinearLayout.VISIBLE);
				mLayoutEditContact.setVisibility(LinearLayout.GONE);
			}
		});

		mTabContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTabText.setBackgroundResource(R.drawable.tab_text);
				mTabWeb.setBackgroundResource(R.drawable.tab_web);
				mTabContact.setBackgroundResource(R.drawable.tab_contact_choose);
				mLayoutEditText.setVisibility(LinearLayout.GONE);
				mLayoutEditWeb.setVisibility(LinearLayout.GONE);
				mLayoutEditContact.setVisibility(LinearLayout.VISIBLE);
			}
		});

		mEditText = (EditText) findViewById(R.id.create_edittext);
		mEditWeb = (EditText)findViewById(R.id.create_editweb);
		
		
		mGenerateText = (Button) findViewById(R.id.btn_create_text);
		mGenerateText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an exactly empty string is rejected; text made only of spaces passes and is
				// encoded as typed.
				if(mEditText.getText().toString().equals(""))
				{
					toastShow("“输入框”不能为空！");
				}
				else
				{
				String mCodeString = mEditText.getText().toString();
				// Writes the text to standard output before encoding.
				System.out.println("mCodeString" + mCodeString);

				// A WriterException is caught and printed, leaving the bitmap null, so the check
				// below turns both a thrown exception and a null result into the failure toast and
				// an early return.
				Bitmap mImageHX= null;
				try {
					mImageHX = CodeGenerator.Create2DCodeHX(mCodeString,ScreenWidth);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				if (mImageHX == null) {
					toastShow("生成失败！");
					return;
				}

				// Explicit intent to ImageDisplay; the image travels as bytes in an extra, not as
				// the Bitmap object.
				Intent intent = new Intent();
				intent.setClass(CreateActivity.this, ImageDisplay.class);
				
				ByteArrayOutputStream baos_hx = new ByteArrayOutputStream();
				// JPEG at quality 100; any screen reading the image must use the same "bitmap_hx"
				// key and decode the JPEG bytes.
				mImageHX.compress(Bitmap.CompressFormat.JPEG, 100, baos_hx);
				byte[] bitmapByte_hx = baos_hx.toByteArray();
				intent.putExtra("bitmap_hx", bitmapByte_hx);

				startActivity(intent);
				// Called straight after startActivity so the slide-in and slide-out animations
				// apply to this transition.
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);}
			}
		});

		// Same steps as the text button, but reads the web field and prints nothing; the address
		// is encoded exactly as typed, with no URL check.
		mGenerateWeb = (Button) findViewById(R.id.btn_create_web);
		mGenerateWeb.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mEditWeb.getText().toString().equals(""))
				{
					toastShow("“输入框”不能为空！");
				}
				else
				{
				String mCodeString = mEditWeb.getText().toString();

				Bitmap mImageHX= null;
				try {
					mImageHX = CodeGenerator.Create2DCodeHX(mCodeString,ScreenWidth);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				if (mImageHX == null) {
					toastShow("生成失败！");
					return;
				}

				Intent intent = new Intent();
				intent.setClass(CreateActivity.this, ImageDisplay.class);

				ByteArrayOutputStream baos_hx = new ByteArrayOutputStream();
				mImageHX.compress(Bitmap.CompressFormat.JPEG, 100, baos_hx);
				byte[] bitmapByte_hx = baos_hx.toByteArray();
				intent.putExtra("bitmap_hx", bitmapByte_hx);

				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);}
			}
		});

		mGenerateContact = (Button) findViewById(R.id.btn_create_contact);
		mGenerateContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rejects only when both name fields are empty, so either the family or the given
				// name is enough.
				if(editText_contact_familyname.getText().toString().equals("")&&
						editText_contact_givenname.getText().toString().equals(""))
				{
					toastShow("“姓名”不能为空！");
				}
				else
				{
				// The code is built only after the user presses OK in the format dialog, not here.
				simpleDialog(); 
				}
			}
		});
		
		mLocalContact = (Button) findViewById(R.id.btn_local_contact);
		mLocalContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears every contact field before the picker opens, so a field the picked
				// contact lacks ends up empty instead of keeping an earlier value.
				clearContactFeild();
				// ACTION_PICK on the contacts URI returns the chosen contact's URI in the result
				// intent read by onActivityResult.
				Intent intent=new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);   
				startActivityForResult(intent,PICK_CONTACT_SUBACTIVITY);
			}
		});
	}
	
	/**
	 * Shows a single-choice dialog of the three card formats with the first one preselected; OK
	 * builds the code and Cancel only closes the dialog.
	 */
	private void simpleDialog() {
		// Reset to 0 so it matches the preselected item; pressing OK without tapping the list then
		// gives the first format.
		singleSelectedId = 0;
		// The labels also act as keys in createBitmap, which compares targetCard with these exact
		// strings, so changing a label here means changing that comparison too.
		final String[] cardType = {"CARD(默认)", "VCARD","MECARD",};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("名片标准");
		builder.setSingleChoiceItems(cardType, 0,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped item, 0 to 2 for these three labels.
				singleSelectedId = which;
				}
			});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				// Copies the chosen label into targetCard and builds the code; a negative index
				// falls back to the first label.
				if(singleSelectedId >=0)
				{
					targetCard = cardType[singleSelectedId];
					createBitmap();
				}
				else
				{
					singleSelectedId = 0;
					targetCard = cardType[0];
					createBitmap();
				}
				
				}
			});
			// Cancel does nothing else, so targetCard keeps whatever value an earlier OK set.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			}
			});
 
			builder.create().show();
	}
	
	RelativeLayout mLayoutDialogCard;
	RelativeLayout mLayoutDialogVCard;
	RelativeLayout mLayoutDialogMeCard;
	ImageButton mDialogCancel;

	/**
	 * Builds the payload text in the format named by targetCard from the contact fields, then
	 * encodes, checks and launches exactly as the text and web buttons do. Empty optional fields
	 * are left out, and the tags and their order differ between formats.
	 */
	private void createBitmap()
	{
		String mCodeString = null;
		if(targetCard.equals("CARD(默认)"))
		{
			// Family and given names are joined with no separator, e.g. "Li" and "Lei" give
			// "CARD:N:LiLei;". Each non-empty field then adds "TAG:value;" in the order below.
			mCodeString = "CARD:N:"+ editText_contact_familyname.getText().toString() + editText_contact_givenname.getText().toString() + ";";
			if(!editText_contact_position.getText().toString().equals(""))
			{
			mCodeString +="TIL:"+ editText_contact_position.getText().toString() + ";";}
			
			if(!editText_contact_department.getText().toString().equals(""))
			{
			mCodeString +="DIV:"+ editText_contact_department.getText().toString() + ";";}
			
			if(!editText_contact_company.getText().toString().equals(""))
			{
			mCodeString +="COR:"+ editText_contact_company.getText().toString() + ";";}
			
			if(!editText_contact_address.getText().toString().equals(""))
			{
			mCodeString +="ADR:"+ editText_contact_address.getText().toString() + ";";}
			
			if(!editText_contact_zipcode.getText().toString().equals(""))
			{
			mCodeString +="ZIP:"+ editText_contact_zipcode.getText().toString() + ";";}
			
			if(!editText_contact_phone.getText().toString().equals(""))
			{
			mCodeString +="TEL:"+ editText_contact_phone.getText().toString() + ";";}
			
			if(!editText_contact_mobile.getText().toString().equals(""))
			{
			mCodeString +="M:"+ editText_contact_mobile.getText().toString() + ";";}
			
			if(!editText_contact_fax.getText().toString().equals(""))
			{
			mCodeString +="FAX:"+ editText_contact_fax.getText().toString() + ";";}
			
			if(!editText_contact_email.getText().toString().equals(""))
			{
			mCodeString +="EM:"+ editText_contact_email.getText().toString() + ";";}
			
			if(!editText_contact_web.getText().toString().equals(""))
			{
			mCodeString +="URL:"+ editText_contact_web.getText().toString() + ";";}
			
			if(!editText_contact_note.getText().toString().equals(""))
			{
			mCodeString +="UE0:"+ editText_contact_note.getText().toString() + ";";}
			
			// One more ';' ends the record, so a card with only phone "123" becomes
			// "CARD:N:LiLei;TEL:123;;".
			mCodeString += ";";
		}
		else if(targetCard.equals("VCARD"))
		{
			// Lines are separated by \n. N holds family;given while FN joins them with nothing
			// between, e.g. "N:Li;Lei" and "FN:LiLei".
			mCodeString = "BEGIN:VCARD\nVERSION:2.1\nN:"+editText_contact_familyname.getText().toString() + ";" +  
					editText_contact_givenname.getText().toString() + "\n";
			mCodeString += "FN:" + editText_contact_familyname.getText().toString() + 
					editText_contact_givenname.getText().toString() + "\n";
			
			if(!editText_contact_company.getText().toString().equals(""))
			{
			mCodeString +="ORG:"+ editText_contact_company.getText().toString() + "\n";}
			
			if(!editText_contact_position.getText().toString().equals(""))
			{
			mCodeString +="TITLE:"+ editText_contact_position.getText().toString() + "\n";}
			
			if(!editText_contact_department.getText().toString().equals(""))
			{
			mCodeString +="DIV:"+ editText_contact_department.getText().toString() + "\n";}			
			
			if(!editText_contact_address.getText().toString().equals(""))
			{
			mCodeString +="ADR:"+ editText_contact_address.getText().toString() + "\n";}
			
			if(!editText_contact_zipcode.getText().toString().equals(""))
			{
			mCodeString +="ZIP:"+ editText_contact_zipcode.getText().toString() + "\n";}
			
			if(!editText_contact_phone.getText().toString().equals(""))
			{
			// The phone, mobile and fax fields all use a TEL line, told apart only by their type
			// parameters.
			mCodeString +="TEL;WORK;VOICE:"+ editText_contact_phone.getText().toString() + "\n";}
			
			if(!editText_contact_mobile.getText().toString().equals(""))
			{
			mCodeString +="TEL;CELL;VOICE:"+ editText_contact_mobile.getText().toString() + "\n";}
			
			if(!editText_contact_fax.getText().toString().equals(""))
			{
			mCodeString +="TEL;WORK;FAX:"+ editText_contact_fax.getText().toString() + "\n";}
			
			if(!editText_contact_email.getText().toString().equals(""))
			{
			mCodeString +="EMAIL:"+ editText_contact_email.getText().toString() + "\n";}
			
			if(!editText_contact_web.getText().toString().equals(""))
			{
			mCodeString +="URL:"+ editText_contact_web.getText().toString() + "\n";}
			
			if(!editText_contact_note.getText().toString().equals(""))
			{
			mCodeString +="UE0:"+ editText_contact_note.getText().toString() + "\n";}			
			
			// The closing line has no trailing newline.
			mCodeString += "END:VCARD";
		}
		else if(targetCard.equals("MECARD"))
		{
			// Name is built the same way as in CARD, but the company uses ORG instead of COR and
			// the email tag is EMAIL.
			mCodeString = "MECARD:N:"+ editText_contact_familyname.getText().toString() + editText_contact_givenname.getText().toString() + ";";
			if(!editText_contact_position.getText().toString().equals(""))
			{
			mCodeString +="TIL:"+ editText_contact_position.getText().toString() + ";";}
			
			if(!editText_contact_department.getText().toString().equals(""))
			{
			mCodeString +="DIV:"+ editText_contact_department.getText().toString() + ";";}
			
			if(!editText_contact_company.getText().toString().equals(""))
			{
			mCodeString +="ORG:"+ editText_contact_company.getText().toString() + ";";}
			
			if(!editText_contact_address.getText().toString().equals(""))
			{
			// Address and zipcode share one ADR value, joined by a space, e.g. "ADR:Main St
			// 100000;". The zipcode appears only when the address is non-empty, and an empty
			// zipcode leaves a trailing space before the ';'.
			mCodeString +="ADR:"+ editText_contact_address.getText().toString() + " " +
			editText_contact_zipcode.getText().toString() + ";";}
			
			// Mobile, phone and fax are all written as plain TEL entries in that order, so the
			// kind of each number is not kept in this format.
			if(!editText_contact_mobile.getText().toString().equals(""))
			{
			mCodeString +="TEL:"+ editText_contact_mobile.getText().toString() + ";";}
			
			if(!editText_contact_phone.getText().toString().equals(""))
			{
			mCodeString +="TEL:"+ editText_contact_phone.getText().toString() + ";";}
			
			if(!editText_contact_fax.getText().toString().equals(""))
			{
			mCodeString +="TEL:"+ editText_contact_fax.getText().toString() + ";";}
			
			if(!editText_contact_email.getText().toString().equals(""))
			{
			mCodeString +="EMAIL:"+ editText_contact_email.getText().toString() + ";";}
			
			if(!editText_contact_web.getText().toString().equals(""))
			{
			mCodeString +="URL:"+ editText_contact_web.getText().toString() + ";";}
			
			if(!editText_contact_note.getText().toString().equals(""))
			{
			mCodeString +="UE0:"+ editText_contact_note.getText().toString() + ";";}
			
			// Extra ';' ends the record, as in the CARD branch.
			mCodeString += ";";
		}
		
		// If targetCard matched none of the three labels, mCodeString is still null at this point.
		Bitmap mImageHX= null;
		try {
			mImageHX = CodeGenerator.Create2DCodeHX(mCodeString,ScreenWidth);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if (mImageHX == null) {
			toastShow("生成失败！");
			return;
		}

		Intent intent = new Intent();
		intent.setClass(CreateActivity.this, ImageDisplay.class);

		ByteArrayOutputStream baos_hx = new ByteArrayOutputStream();
		mImageHX.compress(Bitmap.CompressFormat.JPEG, 100, baos_hx);
		byte[] bitmapByte_hx = baos_hx.toByteArray();
		intent.putExtra("bitmap_hx", bitmapByte_hx);

		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Empties all thirteen contact fields; called before the picker opens.
	 */
	private void clearContactFeild()
	{
		editText_contact_familyname.setText("");
		editText_contact_givenname.setText("");
		editText_contact_position.setText("");
		editText_contact_department.setText("");
		editText_contact_company.setText("");
		editText_contact_address.setText("");
		editText_contact_zipcode.setText("");
		editText_contact_phone.setText("");
		editText_contact_mobile.setText("");
		editText_contact_fax.setText("");
		editText_contact_email.setText("");
		editText_contact_web.setText("");
		editText_contact_note.setText("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's reply is handled here, and only when it returns RESULT_OK; every
		// result still reaches super at the end.
		if(requestCode == PICK_CONTACT_SUBACTIVITY )
		{
			if(resultCode == RESULT_OK)
			{
				// URI of the picked contact, as returned by ACTION_PICK.
				Uri contactData = data.getData();
				//查询
				Cursor c = managedQuery(contactData, null, null, null, null);
				// Stays null when the cursor has no rows.
				String contactid = null;
				if (c.moveToFirst()) {
					
				String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				contactid = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
				}
				//得到ContentResolver对象
				ContentResolver cr = getContentResolver();
				
				// Like every query below, this filters Data rows by CONTACT_ID and one MIME type;
				// here the MIME type is written into the selection as a quoted literal while the
				// id is bound through selectionArgs.
				Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.Data.CONTACT_ID, 
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, 
						ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, 
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME },
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "='" + 
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", 
						new String[] {contactid}, null);
				// Only the first structured-name row is read. The family part fills the family
				// field, and middle plus given are joined into the given field, e.g. middle "A" and
				// given "B" give "AB".
				if (nameCur.moveToFirst()) {
					// getString may return null for a column with no value, hence the null and
					// empty checks before each setText.
					String familyName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
					String middleName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
					String givenName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
					
					if(familyName !=null && !familyName.equals(""))
						editText_contact_familyname.setText(familyName);
					if(middleName !=null && !middleName.equals(""))
					{
						if(givenName !=null && !givenName.equals(""))
							middleName += givenName;
						editText_contact_givenname.setText(middleName);
					}
					else
					{
						if(givenName !=null && !givenName.equals(""))
						editText_contact_givenname.setText(givenName);
					}
				}
				// Each cursor from the ContentResolver is closed right after its first row is
				// read.
				nameCur.close();

				
				// Company, title and department come from three separate queries on Organization
				// rows; each reads only the first row and writes only non-null values.
				Cursor companyCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Organization.COMPANY}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "='" + 
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", 
						new String[] {contactid}, null);

				if(companyCur.moveToFirst()) {
					String company = companyCur.getString(companyCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
					if(company != null)
					{
						editText_contact_company.setText(company);
					}
				}
				companyCur.close();

				Cursor titleCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Organization.TITLE}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "='" + 
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", 
						new String[] {contactid}, null);

				if(titleCur.moveToFirst()) {
					String title = titleCur.getString(titleCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
					if(title != null)
					{
						editText_contact_position.setText(title);
					}
				}
				titleCur.close();
				
				Cursor departmentCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Organization.DEPARTMENT}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "='" + 
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", 
						new String[] {contactid}, null);

				if(departmentCur.moveToFirst()) {
					String department = departmentCur.getString(departmentCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
					
					if(department != null)
					{
						editText_contact_department.setText(department);
					}
				}
				departmentCur.close();
				
				// Binds the MIME type as a selection argument instead of a literal; street and
				// postcode come from the first postal row only.
				Cursor addressCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {
								ContactsContract.CommonDataKinds.StructuredPostal.STREET,
								ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "= ? ",  
						new String[] {contactid,ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, 
						null);

				if(addressCur.moveToFirst()) {
					String address = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
					String postcode = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
					
					if(address != null)
					{
						editText_contact_address.setText(address);
					}
					if(postcode != null)
					{
						editText_contact_zipcode.setText(postcode);
					}
				}
				addressCur.close();
				
				// Work email is read first and home email second, so when both exist the home
				// address overwrites the work one in the single email field.
				Cursor emailCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Email.DATA}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "= ? " +" AND "+
							ContactsContract.CommonDataKinds.Email.TYPE+"=?" , 
						new String[] {contactid,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK)}, 
						null);

				if(emailCur.moveToFirst()) {
					String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					
					if(email != null)
					{
						editText_contact_email.setText(email);
					}
				}
				emailCur.close();
				
				// Same query as above but for TYPE_HOME; writing into the same field makes this
				// value win.
				Cursor emailCur2 = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Email.DATA}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "= ? " +" AND "+
							ContactsContract.CommonDataKinds.Email.TYPE+"=?" , 
						new String[] {contactid,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_HOME)}, 
						null);

				if(emailCur2.moveToFirst()) {
					String email2 = emailCur2.getString(emailCur2.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					
					if(email2 != null)
					{
						editText_contact_email.setText(email2);
					}
				}
				emailCur2.close();

				// Home and work numbers both go to the phone field; the work query runs second, so
				// a work number replaces a home number when both exist.
				Cursor homePhoneCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "= ? " +" AND "+
							ContactsContract.CommonDataKinds.Phone.TYPE+"=?" , 
						new String[] {contactid,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)}, 
						null);

				if(homePhoneCur.moveToFirst()) {
					String homePhone = homePhoneCur.getString(homePhoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					
					if(homePhone != null)
					{
						editText_contact_phone.setText(homePhone);
					}
				}
				homePhoneCur.close();

				Cursor workPhoneCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "= ? " +" AND "+
							ContactsContract.CommonDataKinds.Phone.TYPE+"=?" , 
						new String[] {contactid,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)}, 
						null);

				if(workPhoneCur.moveToFirst()) {
					String workPhone = workPhoneCur.getString(workPhoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					
					if(workPhone != null)
					{
						editText_contact_phone.setText(workPhone);
					}
				}
				workPhoneCur.close();

				// Mobile numbers go to their own field, so they never compete with the home and
				// work numbers.
				Cursor mobilePhoneCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "= ? " +" AND "+
							ContactsContract.CommonDataKinds.Phone.TYPE+"=?" , 
						new String[] {contactid,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)}, 
						null);

				if(mobilePhoneCur.moveToFirst()) {
					String mobilePhone = mobilePhoneCur.getString(mobilePhoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					
					if(mobilePhone != null)
					{
						editText_contact_mobile.setText(mobilePhone);
					}
				}
				mobilePhoneCur.close();
				
				// Work fax is read first and home fax second, so when both exist the home fax ends
				// up in the fax field.
				Cursor faxPhoneCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "= ? " +" AND "+
							ContactsContract.CommonDataKinds.Phone.TYPE+"=?" , 
						new String[] {contactid,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)}, 
						null);

				if(faxPhoneCur.moveToFirst()) {
					String faxPhone = faxPhoneCur.getString(faxPhoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					
					if(faxPhone != null)
					{
						editText_contact_fax.setText(faxPhone);
					}
				}
				faxPhoneCur.close();
				
				Cursor faxPhoneCur2 = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "= ? " +" AND "+
							ContactsContract.CommonDataKinds.Phone.TYPE+"=?" , 
						new String[] {contactid,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME)}, 
						null);

				if(faxPhoneCur2.moveToFirst()) {
					String faxPhone2 = faxPhoneCur2.getString(faxPhoneCur2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					
					if(faxPhone2 != null)
					{
						editText_contact_fax.setText(faxPhone2);
					}
				}
				faxPhoneCur2.close();
				
				// Only the first website row is used; the MIME type is again a quoted literal in
				// the selection.
				Cursor webSiteCur = cr.query(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Website.DATA }, 
						ContactsContract.Data.CONTACT_ID + "=?" + " AND " 
						+ ContactsContract.Data.MIMETYPE + "='" 
							+ ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'", 
						new String[] {contactid}, null);
		        if(webSiteCur.moveToFirst()) {
		        	String webUrl = webSiteCur.getString(webSiteCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA));
		        	if(webUrl != null)
					{
		        		editText_contact_web.setText(webUrl);
					}
		        }
				webSiteCur.close();
			}
		}

		// Runs for every request code and result, including replies that are not from the picker.
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Adds nothing to the base onResume; no state is refreshed when the activity returns to the
	 * front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Shows the given message in a short toast on this activity; used for the empty-input and
	 * generation-failure messages.
	 */
	private void toastShow(String sh)
	{
	   Toast toast=Toast.makeText(this, sh, Toast.LENGTH_SHORT);

	   toast.show();
	}
}
