/*
 * Robolectric tests of HistoryActivity against the app's real History.db. Rows are written through
 * DatabaseHelper.writeContentToDatabase, or by a raw insert, before the activity starts, because
 * the list is built during setup. The adapter is then read position by position. The helpers
 * inflate a fresh row view from the adapter instead of reading laid-out children, so a row can be
 * checked whether or not it is on screen. The tests cover ordering, date headers, edit and delete
 * mode, and a tap that starts QrResultActivity with the stored row's id.
 */
package cn.org.wellalor.hanxincode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltato.qrcodedemo.QrResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Returns the id string that writeContentToDatabase hands back; the tap test compares it with
	 * the "id" extra of the started intent.
	 */
	private String save(String text) {
		return DatabaseHelper.writeContentToDatabase(context, text, "QR_CODE");
	}

	private HistoryActivity start() {
		return Robolectric.buildActivity(HistoryActivity.class).setup().get();
	}

	private static ListView list(HistoryActivity activity) {
		return (ListView) activity.findViewById(R.id.history_qr_list);
	}

	/**
	 * getView with a null convertView inflates a new row on every call, so a row fetched before a
	 * click shows the old state; the tests call row again after each click.
	 */
	private static View row(HistoryActivity activity, int position) {
		ListView list = list(activity);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Opens its own connection with the same name and version the app uses, so a delete is
	 * confirmed in storage and not only in the adapter.
	 */
	private static int rowCount() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "History.db", null, 2).getReadableDatabase();
		int count = (int) DatabaseUtils.queryNumEntries(db, "history_table");
		db.close();
		return count;
	}

	@Test
	public void rowsComeNewestFirstUnderDateHeadsWithTitlesAndIconsByKind() {
		save("hello");
		save("www.example.com");
		save("CARD:N:张三;TEL:138;;");
		save("MAIL:TO:a@b.cn;SUB:hi;TXT:body;");
		// The fifth row is inserted directly with a fixed past date, so it falls into a separate
		// date group from the four saved rows, which all carry today's date.
		SQLiteDatabase db = new DatabaseHelper(context, "History.db", null, 2).getWritableDatabase();
		ContentValues old = new ContentValues();
		old.put("qr_type", "QR_CODE");
		old.put("content_type", "其他");
		old.put("date", "2025年01月02日");
		old.put("value", "old text");
		db.insert("history_table", null, old);
		db.close();

		HistoryActivity activity = start();
		assertEquals(View.VISIBLE, list(activity).getVisibility());
		// Today's rows come back in reverse order of saving, and the older dated row comes last;
		// the kind follows the content: a MAIL: prefix, a CARD: prefix, a web address, plain text.
		String[][] expected = { { "邮件", "a@b.cn" }, { "名片", "张三" }, { "网址", "www.example.com" },
				{ "文本", "hello" }, { "文本", "old text" } };
		int[] icons = { R.drawable.history_item_icon_email, R.drawable.history_item_icon_vcard,
				R.drawable.history_item_icon_weblink, R.drawable.history_item_icon_text, R.drawable.history_item_icon_text };
		assertEquals(expected.length, list(activity).getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			View row = row(activity, i);
			assertEquals(expected[i][0], text(row, R.id.history_item_title));
			assertEquals(expected[i][1], text(row, R.id.history_item_content));
			// The icon is identified by the resource id its background drawable was created from.
			assertEquals(icons[i], shadowOf(row.findViewById(R.id.history_item_icon).getBackground()).getCreatedFromResId());
			// Only the first row of each date group shows its header: row 0 opens today's group,
			// row 4 opens the older date.
			boolean head = i == 0 || i == 4;
			assertEquals(head ? View.VISIBLE : View.GONE, row.findViewById(R.id.history_timescape).getVisibility());
		}
		assertEquals("今天", text(row(activity, 0), R.id.history_timescape_value));
		assertEquals("2025年01月02日", text(row(activity, 4), R.id.history_timescape_value));
	}

	@Test
	public void editTogglesDeleteButtonsAndDeleteRemovesTheRow() {
		save("first");
		save("second");
		HistoryActivity activity = start();
		View edit = activity.findViewById(R.id.history_edit_area);
		// Outside edit mode the delete button is INVISIBLE rather than GONE, and each click on the
		// edit area toggles both the label and the buttons.
		assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.history_delete).getVisibility());
		edit.performClick();
		assertEquals("完成", ((TextView) activity.findViewById(R.id.history_edit)).getText().toString());
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.history_delete).getVisibility());
		edit.performClick();
		assertEquals("编辑", ((TextView) activity.findViewById(R.id.history_edit)).getText().toString());
		assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.history_delete).getVisibility());

		// Edit mode is entered again, then the newest row ("second") is deleted; "first" moves to
		// position 0, and deleting it empties the table and hides the list itself.
		edit.performClick();
		row(activity, 0).findViewById(R.id.history_delete).performClick();
		assertEquals(1, rowCount());
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("first", text(row(activity, 0), R.id.history_item_content));
		row(activity, 0).findViewById(R.id.history_delete).performClick();
		assertEquals(0, rowCount());
		assertEquals(View.GONE, list(activity).getVisibility());
	}

	@Test
	public void tapOpensResultWithTheRowsId() {
		save("first");
		String second = save("second");
		HistoryActivity activity = start();
		ListView list = list(activity);
		// Position 0 holds the newest row, so the intent must carry the id of "second".
		list.performItemClick(row(activity, 0), 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(QrResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(second, started.getStringExtra("id"));
	}
}
