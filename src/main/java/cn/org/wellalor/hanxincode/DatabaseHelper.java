/*
 * Keeps a SQLite history of scanned results in one table. writeContentToDatabase picks a content
 * type from the text's prefix and splits key:value fields into card or mail columns. It then adds
 * the scan type, day and raw text, and inserts one row. onUpgrade rebuilds the table from the
 * create statement and copies old rows across, using the column list that getColumnNames reads.
 */
package cn.org.wellalor.hanxincode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		onCreateTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("111", "onUpgrade");
		// Yields a comma-terminated list such as "_id,qr_type,...,mail_txt,"; only these columns
		// are copied, so a column newly added to the create statement is null for old rows.
		String columns = getColumnNames(db, "history_table");
		updateTable(db, "history_table", columns);
	}
	
	/**
	 * Opens its own helper on History.db at version 2 and closes the database after inserting.
	 * resultString must be non-null because it is trimmed first. The new row id is returned as
	 * text, or "-1" if the insert fails.
	 */
	public static String writeContentToDatabase(Context context, String resultString, String resultType){
		String ueString = "";
		DatabaseHelper db = new DatabaseHelper(context, "History.db",
	               null, 2);
		SQLiteDatabase mHistoryDataBase = db.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		// Fields are ;-separated key:value pairs: "CARD:N:Test;TEL:123;" gives card_name "Test"
		// and card_tel "123". A segment with no colon yields an empty value, and an empty key
		// matches no branch.
		if (resultString.trim().startsWith("CARD:")) {//名片
			cv.put("content_type", "名片");
			String scanContent = resultString.trim().replaceFirst("CARD:", "");
			String[] tempNameCardArray = scanContent.split(";");
			for (int i = 0; i < tempNameCardArray.length; i++) {
				String tempContent = tempNameCardArray[i];
				String tempItem[] = tempContent.split(":");
				if (tempItem[0].equals("N")) {
					cv.put("card_name", getValueString(tempItem));//姓名
				} else if (tempItem[0].equals("TIL")) {
					cv.put("card_title", getValueString(tempItem));//职称
				} else if (tempItem[0].equals("DIV")) {
					cv.put("card_department", getValueString(tempItem));//部门
				} else if (tempItem[0].equals("COR")) {
					cv.put("card_company", getValueString(tempItem));//公司
				} else if (tempItem[0].equals("ADR")) {
					cv.put("card_adr", getValueString(tempItem));//地址
				} else if (tempItem[0].equals("ZIP")) {
					cv.put("card_zip", getValueString(tempItem));//邮政
				} else if (tempItem[0].equals("TEL")) {
					cv.put("card_tel", getValueString(tempItem));//电话
				} else if (tempItem[0].equals("M")) {
					cv.put("card_mobile", getValueString(tempItem));//手机
				} else if (tempItem[0].equals("FAX")) {
					cv.put("card_fax", getValueString(tempItem));
				} else if (tempItem[0].equals("EM")) {
					cv.put("card_email", getValueString(tempItem));
				} else if (tempItem[0].equals("URL")) {
					cv.put("card_url", getValueString(tempItem));
				} else if (tempItem[0].equals("NBC")) {
					cv.put("card_nbc", getValueString(tempItem));
				} else if (tempItem[0].startsWith("UE")) {
					ueString += getValueString(tempItem) + "##########";
					cv.put("card_ue", ueString);
				}
			}

		} else if (resultString.trim().startsWith("BEGIN:VCARD") && resultString.trim().endsWith("END:VCARD")) {
			cv.put("content_type", "名片");
			String scanContent = resultString.trim().replaceFirst("BEGIN:VCARD", "");
			String[] tempNameCardArray = scanContent.split("\n");
			for (int i = 0; i < tempNameCardArray.length; i++) {
				String tempContent = tempNameCardArray[i];
				String tempItem[] = tempContent.split(":");
				if (tempItem[0].equals("N") || tempItem[0].equals("NAME")) {
					String tempNameString = getValueString(tempItem);
					// split drops trailing empty parts, so "Doe;John;;;" becomes "Doe John " with
					// one trailing space.
					String[] tempNameArray = tempNameString.split(";");
					String name = "";
					for (int j = 0; j < tempNameArray.length; j++) {
						name += tempNameArray[j] + " ";
					}
					cv.put("card_name", name);//姓名
				} else if (tempItem[0].equals("TITLE")) {
					cv.put("card_title", getValueString(tempItem));//职称
				} else if (tempItem[0].equals("DIV")) {
					cv.put("card_department", getValueString(tempItem));//部门
				} else if (tempItem[0].equals("ORG")) {
					cv.put("card_company", getValueString(tempItem));//公司
				} else if (tempItem[0].equals("ADR")) {
					cv.put("card_adr", getValueString(tempItem));//地址
				} else if (tempItem[0].equals("ZIP")) {
					cv.put("card_zip", getValueString(tempItem));//邮政
				} else if (tempItem[0].equalsIgnoreCase("TEL;WORK;VOICE") || tempItem[0].equalsIgnoreCase("TEL;TYPE=tel")) {
					cv.put("card_tel", getValueString(tempItem));//电话
				}else if (tempItem[0].equalsIgnoreCase("TEL;CELL;VOICE") || tempItem[0].equalsIgnoreCase("TEL;TYPE=cell")) {
					cv.put("card_mobile", getValueString(tempItem));//手机
				} else if (tempItem[0].equalsIgnoreCase("TEL;WORK;FAX") || tempItem[0].equalsIgnoreCase("TEL;TYPE=fax")) {
					cv.put("card_fax", getValueString(tempItem));
				} else if (tempItem[0].equals("EMAIL") || tempItem[0].equals("EM")) {
					cv.put("card_email", getValueString(tempItem));
				} else if (tempItem[0].equals("URL")) {
					cv.put("card_url", getValueString(tempItem));
				}  else if (tempItem[0].startsWith("UE")) {
					ueString += getValueString(tempItem) + "##########";
					cv.put("card_ue", ueString);
				}
			}

		} else if (resultString.trim().startsWith("MECARD")) {
			Log.d("111", resultString);
			cv.put("content_type", "名片");
			String telString = "";
			String scanContent = resultString.trim().replaceFirst("MECARD:", "");
			String[] tempNameCardArray = scanContent.split(";");
			for (int i = 0; i < tempNameCardArray.length; i++) {
				String tempContent = tempNameCardArray[i];
				String tempItem[] = tempContent.split(":");
				// Any key containing N counts as the name except NOTE and NICKNAME, which have
				// their own branches further down, and SOUND, the name's reading.
				if (tempItem[0].contains("N") && !tempItem[0].equals("NOTE") && !tempItem[0].equals("NICKNAME")
						&& !tempItem[0].equals("SOUND")) {
					cv.put("card_name", getValueString(tempItem));//姓名
				} else if (tempItem[0].equals("TIL")) {
					cv.put("card_title", getValueString(tempItem));//职称
				} else if (tempItem[0].equals("DIV")) {
					cv.put("card_department", getValueString(tempItem));//部门
				} else if (tempItem[0].equals("COR") || tempItem[0].equals("ORG")) {
					cv.put("card_company", getValueString(tempItem));//公司
				} else if (tempItem[0].equals("ADR")) {
					cv.put("card_adr", getValueString(tempItem));//地址
				} else if (tempItem[0].equals("ZIP")) {
					cv.put("card_zip", getValueString(tempItem));//邮政
				} else if (tempItem[0].equals("TEL")) {
					// Repeated TEL fields accumulate, each followed by a semicolon: "TEL:1;TEL:2"
					// stores "1;2;". Other keys keep only their last value.
					telString += getValueString(tempItem) + ";";
					cv.put("card_tel", telString);//电话
				} else if (tempItem[0].equals("M")) {
					cv.put("card_mobile", getValueString(tempItem));//手机
				} else if (tempItem[0].equals("FAX")) {
					cv.put("card_fax", getValueString(tempItem));
				} else if (tempItem[0].equals("EMAIL") || tempItem[0].equals("EM")) {
					cv.put("card_email", getValueString(tempItem));
				} else if (tempItem[0].equals("URL")) {
					cv.put("card_url", getValueString(tempItem));
				} else if (tempItem[0].equals("NOTE")) {
					cv.put("card_note", getValueString(tempItem));
				} else if (tempItem[0].equals("BDAY")) {
					cv.put("card_bday", getValueString(tempItem));
				} else if (tempItem[0].equals("NICKNAME")) {
					cv.put("card_nickname", getValueString(tempItem));
				} else if (tempItem[0].startsWith("UE")) {
					ueString += getValueString(tempItem) + "##########";
					cv.put("card_ue", ueString);
				}
			}

		} else if (resultString.trim().startsWith("MAIL:") || resultString.trim().startsWith("MATMSG:")) {// 电子邮件
			cv.put("content_type", "邮件");
			String scanContent;
			if(resultString.trim().startsWith("MAIL:")){
				scanContent = resultString.trim().replaceFirst("MAIL:", "");
			}else{
				scanContent = resultString.trim().replaceFirst("MATMSG:", "");
			}
			String[] tempNameCardArray = scanContent.split(";");
			for (int i = 0; i < tempNameCardArray.length; i++) {
				String tempContent = tempNameCardArray[i];
				String tempItem[] = tempContent.split(":");
				if (tempItem[0].equals("TO")) {
					cv.put("mail_to", getValueString(tempItem));//收件人
				} else if (tempItem[0].equals("SUB")) {
					cv.put("mail_sub", getValueString(tempItem));//主题
				} else if (tempItem[0].equals("TXT") || tempItem[0].equals("BODY")) {
					cv.put("mail_txt", getValueString(tempItem));//正文
				}
			}
		} else {
			cv.put("content_type", "其他");
		}
		cv.put("qr_type", resultType);
		cv.put("date", getCurrentTime());
		cv.put("value", resultString);
		
		// _id is INTEGER PRIMARY KEY, a rowid alias, so the returned id equals the row's _id.
		long id = mHistoryDataBase.insert("history_table", null, cv);
		mHistoryDataBase.close();
		return id+"";
	}
	
	private void onCreateTable(SQLiteDatabase db) {
		// 扫描历史记录表
		db.execSQL("CREATE TABLE history_table (_id INTEGER PRIMARY KEY, qr_type TEXT, content_type TEXT, date TEXT, " +
				"value TEXT, card_name TEXT, card_title TEXT, card_department TEXT, card_company TEXT, card_adr TEXT, " +
				"card_zip TEXT, card_tel TEXT, card_mobile TEXT, card_fax TEXT, card_email TEXT, card_url TEXT, " +
				"card_nbc TEXT, card_ue TEXT, card_note TEXT, card_bday TEXT, card_nickname TEXT, " +
				"mail_to TEXT, mail_sub TEXT, mail_txt TEXT)");
	}
	
	/**
	 * If any step throws, setTransactionSuccessful is skipped, so endTransaction rolls back the
	 * rename, create and copy; the exception is not rethrown.
	 */
	private void updateTable(SQLiteDatabase db, String tabName, String columns) {
		try {
		db.beginTransaction();
		 String sql;
		// Strips the trailing comma: "_id,value," becomes "_id,value". An empty or null list
		// throws here, before any SQL runs.
		String reColumn = columns.substring(0,columns.length()-1);
		String tempTable = tabName + "_temp";

		// The old table is renamed, a fresh one is created under the original name, the old
		// rows are copied in and the renamed table is dropped.
		sql = "alter table " + tabName
		+ " rename to " + tempTable;
		db.execSQL(sql);

		onCreateTable(db);

		sql = "INSERT INTO " + tabName
		+ " (" + reColumn + ") "
		+ " SELECT " + reColumn + " FROM " + tempTable;
		db.execSQL(sql);

		String dropString = "drop table if exists " + tempTable;
		db.execSQL(dropString);
		db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
		db.endTransaction();
		}
		}
		
	/**
	 * @param db
	 * @param tabName
	 *            取出表中所有字段名称
	 */
	protected String getColumnNames(SQLiteDatabase db, String tabName) {
		StringBuffer sb = null;
		Cursor c = null;
		try {
			c = db.rawQuery("PRAGMA table_info(" + tabName + ")", null);
			if (null == c) {
				return sb.toString();
			}
			int columnIndex = c.getColumnIndex("name");
			if (-1 == columnIndex) {
				return null;
			}

int columnCount = c.getCount();
		sb = new StringBuffer(columnCount);
		for (c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
		String columnName = c.getString(columnIndex);
		sb.append(columnName).append(",");
		}
		return sb.toString();

		} catch (Exception e) {
		e.printStackTrace();
		} finally {
		if (c != null)
		c.close();
		}

		return sb.toString();
		}
	
	private static String getValueString(String[] tempItem) {
		String tempString = "";
		for (int j = 1; j < tempItem.length; j++) {
			tempString += tempItem[j];
			//这里一定要注意，他是将字符串进行分割的，所以并不知道谁是它内部的分割符      
			if (j != tempItem.length-1) {
				tempString += ":";
			}else{
				Log.d("111", "asa   "+tempString);
			}
		}
		return tempString;
	}
	
	/**
	 * Day-only stamp with zero-padded month and day, in the default time zone; scans made on the
	 * same day get the same date string.
	 */
	public static String getCurrentTime() { 
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		return dateFormat.format(new Date());
	}
}
