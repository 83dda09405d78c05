/*
 * Robolectric tests for writing scanned text to the history database. Each save reads its row back
 * by the id that writeContentToDatabase returns, and checks the value, the type and the time
 * string from getCurrentTime. content_type and the card or mail columns follow from the keyword
 * the text starts with. The last test writes a version 1 table by hand and checks that the next
 * save upgrades it to version 2 and keeps its rows.
 */
package cn.org.wellalor.hanxincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ContentValues save(String text) {
		String id = DatabaseHelper.writeContentToDatabase(context, text, "QR_CODE");
		// A second helper on the same file and version reads the row the save wrote.
		SQLiteDatabase db = new DatabaseHelper(context, "History.db", null, 2).getReadableDatabase();
		// The returned id is a string, bound here as a query argument.
		Cursor c = db.rawQuery("SELECT * FROM history_table WHERE _id = ?", new String[] { id });
		assertTrue(c.moveToFirst());
		ContentValues row = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, row);
		c.close();
		db.close();
		assertEquals(text, row.getAsString("value"));
		assertEquals("QR_CODE", row.getAsString("qr_type"));
		assertEquals(DatabaseHelper.getCurrentTime(), row.getAsString("date"));
		return row;
	}

	@Test
	public void cardsAreSortedIntoTheirColumns() {
		// CARD keys N, TIL, COR, TEL, M and URL each fill one card column. UE1 and UE2 share
		// card_ue, each value followed by ten '#', so x and y give x##########y##########.
		ContentValues card = save("CARD:N:张三;TIL:经理;COR:汉信;TEL:010-1;M:139;URL:http://a.cn;UE1:x;UE2:y;");
		assertEquals("名片", card.getAsString("content_type"));
		assertEquals("张三", card.getAsString("card_name"));
		assertEquals("经理", card.getAsString("card_title"));
		assertEquals("汉信", card.getAsString("card_company"));
		assertEquals("010-1", card.getAsString("card_tel"));
		assertEquals("139", card.getAsString("card_mobile"));
		assertEquals("http://a.cn", card.getAsString("card_url"));
		assertEquals("x##########y##########", card.getAsString("card_ue"));

		// VCARD: the N parts are each followed by a space, so a family part and a given part come
		// out with a trailing space. TEL with TYPE=cell is the mobile, and TEL;WORK;VOICE is the
		// telephone.
		ContentValues vcard = save("BEGIN:VCARD\nVERSION:3.0\nN:Doe;John\nORG:Acme\nTEL;TYPE=cell:139\n"
				+ "TEL;WORK;VOICE:010\nEMAIL:j@d.com\nEND:VCARD");
		assertEquals("名片", vcard.getAsString("content_type"));
		assertEquals("Doe John ", vcard.getAsString("card_name"));
		assertEquals("Acme", vcard.getAsString("card_company"));
		assertEquals("139", vcard.getAsString("card_mobile"));
		assertEquals("010", vcard.getAsString("card_tel"));
		assertEquals("j@d.com", vcard.getAsString("card_email"));
		// An empty N line must not stop ORG from being read.
		assertEquals("Acme", save("BEGIN:VCARD\nN:\nORG:Acme\nEND:VCARD").getAsString("card_company"));

		// MECARD: a repeated TEL keeps every number, each followed by ';', giving 1;2;.
		ContentValues mecard = save("MECARD:N:李四;SOUND:li si;ORG:汉信;TEL:1;TEL:2;NOTE:n;NICKNAME:四;ADR:北京;ZIP:100000;;");
		assertEquals("名片", mecard.getAsString("content_type"));
		assertEquals("李四", mecard.getAsString("card_name"));
		assertEquals("汉信", mecard.getAsString("card_company"));
		assertEquals("1;2;", mecard.getAsString("card_tel"));
		assertEquals("n", mecard.getAsString("card_note"));
		assertEquals("四", mecard.getAsString("card_nickname"));
		assertEquals("北京", mecard.getAsString("card_adr"));
		assertEquals("100000", mecard.getAsString("card_zip"));
	}

	@Test
	public void mailAndOtherTextAndTheReturnedRowIds() {
		// Each test starts with an empty database, so the first row gets _id 1 and the mail row
		// below gets 2.
		assertEquals("1", DatabaseHelper.writeContentToDatabase(context, "first", "QR_CODE"));
		// TXT:a:b keeps a:b whole, colon included.
		ContentValues mail = save("MAIL:TO:a@b.cn;SUB:你好;TXT:a:b;");
		assertEquals("邮件", mail.getAsString("content_type"));
		assertEquals("a@b.cn", mail.getAsString("mail_to"));
		assertEquals("你好", mail.getAsString("mail_sub"));
		assertEquals("a:b", mail.getAsString("mail_txt"));
		assertEquals(Long.valueOf(2), mail.getAsLong("_id"));

		// MATMSG counts as mail too, with BODY stored in mail_txt.
		ContentValues matmsg = save("MATMSG:TO:c@d.cn;SUB:s;BODY:body;;");
		assertEquals("邮件", matmsg.getAsString("content_type"));
		assertEquals("c@d.cn", matmsg.getAsString("mail_to"));
		assertEquals("body", matmsg.getAsString("mail_txt"));

		// Text without a known keyword is filed as other and leaves the card and mail columns
		// null.
		ContentValues other = save("http://www.example.cn");
		assertEquals("其他", other.getAsString("content_type"));
		assertNull(other.getAsString("card_name"));
		assertNull(other.getAsString("mail_to"));
	}

	@Test
	public void version1DatabaseIsUpgradedKeepingItsRows() {
		// A version 1 table with four columns and one row is made directly, so the helper's next
		// open has to upgrade it.
		SQLiteDatabase old = context.openOrCreateDatabase("History.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE history_table (_id INTEGER PRIMARY KEY, qr_type TEXT, date TEXT, value TEXT)");
		old.execSQL("INSERT INTO history_table (qr_type, date, value) VALUES ('QR_CODE', '2012年01月02日', 'old')");
		old.setVersion(1);
		old.close();

		// _id 2 here, after the old row's 1, shows that the old row survived the upgrade.
		assertEquals("2", DatabaseHelper.writeContentToDatabase(context, "MAIL:TO:x@y.cn;", "QR_CODE"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("History.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, db.getVersion());
		// No table named history_table_temp may be left afterwards.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = 'history_table_temp'"));
		Cursor c = db.rawQuery("SELECT _id, qr_type, date, value, mail_to, card_name FROM history_table ORDER BY _id", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("QR_CODE|2012年01月02日|old", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
		// The old row gets null in the new mail_to column.
		assertTrue(c.isNull(4));
		c.moveToNext();
		assertEquals("x@y.cn", c.getString(4));
		c.close();
		db.close();
	}
}
