/*
 * Shows scan history from the history_table table of History.db, grouped by date with the newest
 * first, and lets the user open or delete records. getHistoryListContent fills two shared lists,
 * historyListContent and datePointValue, and the adapter's getView reads both to draw each row,
 * its date header and its top, middle or bottom background. loadHistoryList must run after
 * getHistoryListContent, because it decides the list's visibility from the same data. Tapping a
 * row opens QrResultActivity with the row's _id. The edit toggle sets isDeleteBtnShow, which makes
 * getView show delete buttons; a delete re-queries the database and then refreshes the list.
 */
package cn.org.wellalor.hanxincode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltato.qrcodedemo.CaptureActivity;
import com.veltato.qrcodedemo.QrResultActivity;

import java.util.ArrayList;

public final class HistoryActivity extends Activity
{	
	private ListView mHistoryList;
	private TextView dateIndicator;
	/**
	 * Read by getView on every bind: true shows each row's delete button in place of the collapse
	 * icon.
	 */
	private boolean isDeleteBtnShow = false;
	Button allHistoryShowButton;
	Button qr1historyShowButton;
	Button qr2historyShowButton;
	Button qr3historyShowButton;	
	/**
	 * Filter codes for getHistoryListContent; any value other than 0, 2 or 3 (SHOW_1D included)
	 * falls to the branch that excludes QR_CODE, DATA_MATRIX and HX_CODE.
	 */
	private int SHOW_ALL = 0;
	private int SHOW_1D = 1;
	private int SHOW_2D = 2;
	private int SHOW_HANXIN = 3;
	/**
	 * Filter passed back to getHistoryListContent when a delete reloads the list.
	 */
	private int currentCodeType = 0;	
	
	@Override
    protected void onCreate(final Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.history);
		mHistoryList = (ListView) findViewById(R.id.history_qr_list);
		dateIndicator = (TextView) findViewById(R.id.history_date_indicator);
		// Both lists must exist before the adapter and getHistoryListContent run, since both read
		// them.
		historyListContent = new ArrayList<ArrayList<String>>();
		datePointValue = new ArrayList<Integer>();
		adapter = new historyListAdapter(this);
		
		getHistoryListContent(SHOW_ALL);
		// false attaches the adapter and scrolls to the top for the first display.
		loadHistoryList(false);
		
		final LinearLayout edithistoryShowButton = (LinearLayout) findViewById(R.id.history_edit_area);
		final TextView edithistoryShowText = (TextView) findViewById(R.id.history_edit);
		edithistoryShowButton.setOnClickListener(new Button.OnClickListener()
        {
			public void onClick(View v) 
			{
				// The label's own text holds the edit state, so the two branches must each switch
				// both the text and the flag.
				if (edithistoryShowText.getText().equals("编辑"))
				{
					edithistoryShowText.setText("完成");
					edithistoryShowText.setBackgroundResource(R.drawable.history_edit_on_style);
					isDeleteBtnShow = true;
					// true only notifies the adapter, so rows redraw with or without delete
					// buttons and the scroll position stays put.
					loadHistoryList(true);
				}
				else
				{
					edithistoryShowText.setText("编辑");
					edithistoryShowText.setBackgroundResource(R.drawable.history_edit_off_style);
					isDeleteBtnShow = false;
					loadHistoryList(true);
				}
			}
        });
	}

	@Override
	protected void onResume()
	{
		// Only redraws from the cached lists; it does not re-query the database, so records added
		// while away do not appear here.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	private historyListAdapter adapter;
	private int firstVisibleScrollItem = 0;
	private int visibleItemScrollCount = 0;
	private int totalItemScrollCount = 0;
	
	/**
	 * With isSavePosition true the existing adapter is notified and the scroll position is kept;
	 * with false the adapter is set again and the list jumps to row 0. Both listeners are replaced
	 * on every call.
	 */
	private void loadHistoryList(boolean isSavePosition)
	{
		if (isSavePosition)
		{
			adapter.notifyDataSetChanged();
		}
		else
		{
			mHistoryList.setAdapter(adapter);
			mHistoryList.setSelection(0);
		}
		
		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(HistoryActivity.this,	QrResultActivity.class);
				// Element 0 of each cached row is the record's _id as a string.
				intent.putExtra("id", historyListContent.get(position).get( 0 ) );	
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		mHistoryList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			
			public void 	onScrollStateChanged(AbsListView view, int scrollState)
			{
				// The date indicator appears only while dragging a list longer than the screen.
				if (scrollState == SCROLL_STATE_IDLE)
				{
					dateIndicator.setVisibility(View.GONE);
					// Refreshing when scrolling stops redraws the rows that were bound during the
					// scroll.
					loadHistoryList(true);
				}
				else if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
				{
					// When every item fits on screen (visible count equals total count), the date
					// indicator stays hidden.
					if (visibleItemScrollCount != totalItemScrollCount)
					{
						dateIndicator.setVisibility(View.VISIBLE);
					}
				}
			}
			
			public void 	onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount)
			{
				firstVisibleScrollItem = firstVisibleItem;
				visibleItemScrollCount = visibleItemCount;
				totalItemScrollCount = totalItemCount;
				// Guards the get below, which would throw on an empty list.
				if(historyListContent.size() != 0)
				{
					// Element 2 is the date, so the indicator shows the date of the top visible
					// row.
					dateIndicator.setText(historyListContent.get(firstVisibleItem).get(2));
				}
			}
		});
		// An empty result hides the list entirely.
		if (historyListContent.size() == 0)
		{
			mHistoryList.setVisibility(View.GONE);
		}
		else
		{
			mHistoryList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each inner list holds, in order, _id, qr_type, date, content_type and the display text;
	 * everything else reads these by index.
	 */
	private ArrayList<ArrayList<String>> historyListContent;
	
	/**
	 * Positions where a new date group starts, so dates A, A, B, B, B give [0, 2].
	 */
	private ArrayList<Integer> datePointValue;
	/**
	 * Date of the previous row while the lists are built; null means no row has been read yet.
	 */
	private String tempDate = null;
	
	/**
	 * Rebuilds both cached lists from the database. Sorting by date DESC and then _id DESC keeps
	 * rows with the same date next to each other, which the group detection below relies on.
	 */
	private void getHistoryListContent(int currentCodeType)
	{
		historyListContent.clear();
		datePointValue.clear();
		tempDate = null;
		
		DatabaseHelper databaseHelper = new DatabaseHelper(HistoryActivity.this, "History.db", null, 2);
		SQLiteDatabase mHistoryDataBase = databaseHelper.getWritableDatabase();
		Cursor cursor;
		
		// No where clause, so every record is returned.
		if(currentCodeType == SHOW_ALL)
		{
			cursor = mHistoryDataBase.query("history_table", null, // 要取出的列
					null, // where语句
					null, // where语句的条件值
					null, null, "date DESC, _id DESC", null); 			
		}
		else if (currentCodeType == SHOW_HANXIN)
		{
			String type[] = { "HX_CODE" };
			
			cursor = mHistoryDataBase.query("history_table", null, // 要取出的列
					"qr_type=?", // where语句
					type, // where语句的条件值
					null, null, "date DESC, _id DESC", null); 
		}
		else if(currentCodeType == SHOW_2D)
		{
			String type[] = { "QR_CODE", "DATA_MATRIX" };
			
			cursor = mHistoryDataBase.query("history_table", null, // 要取出的列
					"qr_type=?OR qr_type=?OR qr_type=?", // where语句
					type, // where语句的条件值
					null, null, "date DESC, _id DESC", null); 
		}
		else
		{
			// Keeps only rows whose qr_type is none of the three listed types.
			String type[] = { "QR_CODE", "DATA_MATRIX", "HX_CODE"};
			
			cursor = mHistoryDataBase.query("history_table", null, // 要取出的列
					"qr_type!=?AND qr_type!=?AND qr_type!=?", // where语句
					type, // where语句的条件值
					null, null, "date DESC, _id DESC", null); 
		}
		
		int idIndex = cursor.getColumnIndex("_id");
		int qrTypeIndex = cursor.getColumnIndex("qr_type");
		int contentTypeIndex = cursor.getColumnIndex("content_type");
		int dateIndex = cursor.getColumnIndex("date");
		int valueIndex = cursor.getColumnIndex("value");
		int cardNameIndex = cursor.getColumnIndex("card_name");
		int mailToIndex = cursor.getColumnIndex("mail_to");
		
		// On an empty cursor isAfterLast is already true, so the loop is skipped and both lists
		// stay empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			ArrayList<String> tempArray = new ArrayList<String>();

			tempArray.add(cursor.getString(idIndex));
			
			tempArray.add(cursor.getString(qrTypeIndex));
			
			tempArray.add(cursor.getString(dateIndex));
			
			tempArray.add(cursor.getString(contentTypeIndex));	
			// 名片取姓名，邮件取收件人，其余取内容
			if (cursor.getString (contentTypeIndex).equals("名片"))
			{
				tempArray.add(cursor.getString(cardNameIndex));	
			}
			else if (cursor.getString (contentTypeIndex).equals("邮件"))
			{
				tempArray.add(cursor.getString(mailToIndex));	
			}
			else
			{
				tempArray.add(cursor.getString(valueIndex));
			}
			
			historyListContent.add(tempArray);
			
			// The first row always opens a group at index 0.
			if (tempDate == null)
			{
				tempDate = cursor.getString(dateIndex);
				datePointValue.add(historyListContent.size()-1);
			}
			else 
			{
				// A date different from the previous row's opens a new group at the current index.
				// With dates A, A, B the index 2 is added when B first appears.
				if(cursor.getString(dateIndex).equals(tempDate))
				{
				}
				else
				{
					datePointValue.add(historyListContent.size()-1);
					tempDate = cursor.getString(dateIndex);
				}
			}
			
			cursor.moveToNext();
		}		
		
		Log.d("111",""+datePointValue);
		cursor.close();
		// The database is opened and closed on each load, so no connection is held between calls.
		mHistoryDataBase.close();
	}

	/**
	 * Reads the activity's lists directly instead of keeping its own copy, so it must be notified
	 * after any change to them. getItem and getItemId return placeholders; clicks look rows up by
	 * position instead.
	 */
	public class historyListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public historyListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		public int getCount()
		{
			return historyListContent.size();
		}
		
		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Recycled views keep the state of an earlier row, so each visibility and background
			// below is set in both branches.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.history_item, null);
			}
			
			final TextView titleValue = (TextView) convertView.findViewById(R.id.history_item_title);
			final TextView contentValue = (TextView) convertView.findViewById(R.id.history_item_content);
			final RelativeLayout timeScape =(RelativeLayout) convertView.findViewById(R.id.history_timescape);
			final RelativeLayout historyItem =(RelativeLayout) convertView.findViewById(R.id.history_item_main_content);
			final TextView timeScapeValue =(TextView) convertView.findViewById(R.id.history_timescape_value);
			final ImageView seperatorbar =(ImageView) convertView.findViewById(R.id.history_space_seperator);
			final ImageView divideSeperatorbar =(ImageView) convertView.findViewById(R.id.history_item_seperator);
			final ImageView othersIconValue =(ImageView) convertView.findViewById(R.id.history_item_icon);
			final ImageView collapseIcon =(ImageView) convertView.findViewById(R.id.history_open_image);
			final LinearLayout deleteBtn =(LinearLayout) convertView.findViewById(R.id.history_delete);							

			if(isDeleteBtnShow)
			{
				deleteBtn.setVisibility(View.VISIBLE);
				collapseIcon.setVisibility(View.INVISIBLE);
			}
			else
			{
				deleteBtn.setVisibility(View.INVISIBLE);
				collapseIcon.setVisibility(View.VISIBLE);
			}
			
			// A row whose date string equals CaptureActivity.getCurrentTime() is labelled today;
			// any other date is shown as stored.
			if (CaptureActivity.getCurrentTime().equals(historyListContent.get(position).get(2)))
			{
				timeScapeValue.setText("今天");
			}
			else timeScapeValue.setText(historyListContent.get(position).get(2));
			
			contentValue.setText(historyListContent.get(position).get(4));
			
			if (historyListContent.get(position).get(3).equals("其他"))
			{
				if ((historyListContent.get(position).get(4)).toLowerCase().startsWith("http:")
	    		|| (historyListContent.get(position).get(4)).toLowerCase().startsWith("www.")
	    		|| (historyListContent.get(position).get(4)).toLowerCase().startsWith("https:"))
				{
					titleValue.setText("网址");
					othersIconValue.setBackgroundResource(R.drawable.history_item_icon_weblink);
				}
				else
				{
					titleValue.setText("文本");
					othersIconValue.setBackgroundResource(R.drawable.history_item_icon_text);
				}
			}
			else
			{
				// Other content types use the type itself as the title; "名片" gets the vCard icon
				// and every other type the email icon.
				titleValue.setText(historyListContent.get(position).get(3));
				if (historyListContent.get(position).get(3).equals("名片"))
				{
					othersIconValue.setBackgroundResource(R.drawable.history_item_icon_vcard);
				}
				else
				{
					othersIconValue.setBackgroundResource(R.drawable.history_item_icon_email);
				}
			}
			
			
			
			// The first row of a date group shows the date header, the separator and the top
			// background.
			if (datePointValue.contains(position))
			{
				timeScape.setVisibility(View.VISIBLE);
				historyItem.setBackgroundResource(R.drawable.history_list_top);
				seperatorbar.setVisibility(View.VISIBLE);
				seperatorbar.setOnClickListener(new Button.OnClickListener()
		        {
					public void onClick(View v) 
					{
						
					}
		        });
			}
			else
			{
				timeScape.setVisibility(View.GONE);
				historyItem.setBackgroundResource(R.drawable.history_list_middle);
				seperatorbar.setVisibility(View.GONE);
			}
			// If the next position starts a new group, this row closes its group: it gets the
			// bottom background and no divider. In a one-row group this overrides the top
			// background set just above.
			if (datePointValue.contains(position+1))
			{
				historyItem.setBackgroundResource(R.drawable.history_list_bottom);
				divideSeperatorbar.setVisibility(View.GONE);
			}
			else
			{
				divideSeperatorbar.setVisibility(View.VISIBLE);
			}
			
			// The last row overall has no following group start, so it is closed here.
			if (position == historyListContent.size() - 1)
			{
				historyItem.setBackgroundResource(R.drawable.history_list_bottom);
				divideSeperatorbar.setVisibility(View.GONE);
			}
			

			// position is captured when the row is bound, and it picks the _id that is joined into
			// the where clause.
			deleteBtn.setOnClickListener(new Button.OnClickListener()
	        {
				public void onClick(View v)
				{
					DatabaseHelper databaseHelper;
					databaseHelper = new DatabaseHelper(HistoryActivity.this, "History.db", null, 2);
					SQLiteDatabase mHistoryDataBase = databaseHelper.getWritableDatabase();
					
					mHistoryDataBase.delete("history_table",
							"_id="+historyListContent.get(position).get( 0 ),
							null); 
					mHistoryDataBase.close();
					// The cached lists must be rebuilt before the adapter is notified, or getCount
					// and getView would still show the deleted row.
					getHistoryListContent(currentCodeType);
					loadHistoryList(true);	
				}
	        });
			
			return convertView;
		}
		
	}
}
