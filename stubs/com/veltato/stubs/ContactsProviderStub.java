// Stub, a host part: stands in for the phone's contacts provider (ContactsContract.AUTHORITY),
// which Robolectric does not have. A test registers it with Robolectric.setupContentProvider.
// Two SQLite tables, in memory: contacts (_id, display_name) and data (_id, contact_id, mimetype,
// data1..data15); every column CreateActivity reads is one of these.
package com.veltato.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProviderStub extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT = 2;
	private static final int DATA = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name keeps the database in memory.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
				StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT");
				for (int i = 1; i <= 15; i++) {
					data.append(", data").append(i).append(" TEXT");
				}
				db.execSQL(data.append(")").toString());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table(uri));
		if (MATCHER.match(uri) == CONTACT) {
			builder.appendWhere("_id = " + ContentUris.parseId(uri));
		}
		return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match == CONTACT) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
		Uri base = match == DATA ? ContactsContract.Data.CONTENT_URI : ContactsContract.Contacts.CONTENT_URI;
		return ContentUris.withAppendedId(base, id);
	}

	@Override
	public String getType(Uri uri) {
		// Every uri gives null here, where the contacts provider answers with the MIME type of its
		// contact or data rows.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Nothing is changed and 0 is returned, where the contacts provider updates the matching
		// rows and returns their count.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted here, where the contacts provider removes the matching rows and
		// returns how many it removed.
		return 0;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
		case CONTACT:
			return "contacts";
		case DATA:
			return "data";
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}
}
