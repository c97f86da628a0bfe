package wan.util.voiceanswer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists phone contacts merged by display name, one row per name, with a star toggle that writes
 * back to the contacts provider.
 */
public class VoiceAnswerListActivity extends Activity
{
	SharedPreferences prefs;

	ListView listView;
	ArrayList<AnswerItem> items;
	AnswerAdapter adapter;
	/**
	 * titles, contents and checked are parallel lists where index i in each describes the same
	 * row. They are static, so they outlive a single activity instance.
	 */
	static ArrayList<String> titles;
	static ArrayList<String> contents;
	static ArrayList<Boolean> checked;
	
	private static WanAds ads = null;

	public static Context appContext;

	private static PollingThread refreshTimer = null;
	private static Handler handler = null;

	// When the item in list view is checked or unchecked.
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		//@formatter:off
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ContentValues values = new ContentValues();
			// Flips the row's state in memory and in the STARRED column. The update matches on
			// display name, so every contact sharing that name is changed.
			if (!checked.get(position))
			{
				checked.set(position, true);
				values.put(ContactsContract.Contacts.STARRED, 1);
			}
			else
			{
				checked.set(position, false);
				values.put(ContactsContract.Contacts.STARRED, 0);
			}
			String[] list = {titles.get(position)};
			getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.PhoneLookup.DISPLAY_NAME + "= ?", list);
			adapter.toggleChecked(position);
			adapter.notifyDataSetChanged();
		}
	};

	// Load the contacts from phone's database.
	public static void loadContacts(Context context)
	{
		// Rows arrive sorted by name. Consecutive rows with the same name merge into one entry
		// with numbers joined by newlines, and an entry is flushed only when the name changes. For
		// example, Ann "555 1", Ann "5551", Bob "7" gives Ann "555 1" and Bob "7".
		String totalPhoneNumber = ""; //For the same name with multiple numbers.
		String newPhoneNumber;
		String oldPhoneNumber = "";
		String oldName = "";
		String favoriteFlag = ""; //Starred flag of the previous row.
		String newFavoriteFlag;
		String name = "";
		boolean sameName = false;
		boolean blFirst = true;

		// Contacts list
		Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.PhoneLookup.DISPLAY_NAME + " ASC");
		while (c.moveToNext())
		{
			name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			newPhoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			newFavoriteFlag = c.getString(c.getColumnIndex(ContactsContract.Contacts.STARRED));
			// blFirst lets the first row open a group instead of flushing an empty entry before
			// it.
			if (blFirst == true || name.equals(oldName))
			{
				// A number that has not been added yet is still held in oldPhoneNumber until its
				// group grows or closes.
				if (!sameName)
					totalPhoneNumber += oldPhoneNumber; //When previous phone number is not add to the total, add it to total phone number.

				// Only the previous row's number is compared, so a repeat separated by a different
				// number is kept.
				if (!isSameNumber(oldPhoneNumber, newPhoneNumber))
				{
					if (blFirst == false)
						totalPhoneNumber += "\n";
					totalPhoneNumber += newPhoneNumber;
				}
				sameName = true;
				blFirst = false;
			}
			else
			{
				if (!sameName)
					totalPhoneNumber += oldPhoneNumber; //If previous phone number is not add to the total, add it to total phone number.
				titles.add(oldName);
				contents.add(totalPhoneNumber);
				// The star comes from the last row of the group.
				if (favoriteFlag.equals("1"))
					checked.add(true);
				else
					checked.add(false);
				sameName = false;
				totalPhoneNumber = "";
			}

			oldName = name;
			oldPhoneNumber = newPhoneNumber;
			favoriteFlag = newFavoriteFlag;
		}
		// With no rows at all there is no group to flush.
		if (blFirst)
		{
			c.close();
			return;
		}
		// Flushes the final group.
		if (!sameName)
			totalPhoneNumber += oldPhoneNumber; //If previous phone number is not add to the total, add it to total phone number.
		titles.add(oldName);
		contents.add(totalPhoneNumber);
		if (favoriteFlag.equals("1"))
			checked.add(true);
		else
			checked.add(false);

		c.close();
	}

	//Check if the phone number is repeat. 
	public static boolean isSameNumber(String number1, String number2)
	{
		//Filter the invalid data.
		number1 = number1.replace("-", "");
		// Numbers differing only by dashes and spaces count as equal, e.g. "555-1" and "555 1";
		// any other formatting still differs.
		number1 = number1.replace(" ", "");
		number2 = number2.replace("-", "");
		number2 = number2.replace(" ", "");

		return number1.equals(number2);
	}

	public void initLists()
	{
		titles = new ArrayList<String>();
		contents = new ArrayList<String>();
		checked = new ArrayList<Boolean>();
	}

	/**
	 * Requires the three lists to be the same length. Stars are re-applied through toggleChecked
	 * after the adapter is attached.
	 */
	public void setupList()
	{
		items = new ArrayList<AnswerItem>();
		AnswerItem item;
		for (int i = 0; i < titles.size(); i++)
		{
			item = new AnswerItem(titles.get(i), contents.get(i), checked.get(i));
			items.add(item);
		}
		adapter = new AnswerAdapter(appContext, items, this);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		//Reload the status of star phone number.
		for (int i = 0; i < titles.size(); i++)
		{
			if (checked.get(i))
				adapter.toggleChecked(i);
		}
	}

	//@formatter:on
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The theme must be set before super.onCreate and setContentView to take effect. Values
		// other than 0 and 1 keep the default theme.
		switch (Integer.parseInt(prefs.getString("key_answer_theme", "0")))
		{
		case 0:
			setTheme(R.style.MyWhiteTheme);
			break;
		case 1:
			setTheme(R.style.MyBlackTheme);
			break;
		}

		super.onCreate(savedInstanceState);

		appContext = this;

		setContentView(R.layout.answer_contacts_list);
		
		ads=new WanAds(this);

		initLists();
		loadContacts(appContext);
		setupList();

		// The timer is static, so only one polling thread exists; a recreated activity resumes it
		// rather than starting another.
		if (refreshTimer == null)
		{
			handler = new AnswerHandler(this);
			refreshTimer = new PollingThread(handler, 20000);
			refreshTimer.start();
		}
		else
			refreshTimer.resumePolling();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing the reference lets the next onCreate start a fresh thread.
		if (refreshTimer != null)
		{
			refreshTimer.halt();
			refreshTimer = null;
		}
		if (ads != null)
			ads.destroyAds();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (refreshTimer != null)
			refreshTimer.setPaused(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads only if the static lists were never built; otherwise the data from onCreate is
		// kept.
		if ((titles == null) || (contents == null) || (checked == null))
		{
			initLists();
			loadContacts(appContext);
			setupList();
		}
		if (refreshTimer != null)
			refreshTimer.setPaused(false);
		if(ads!=null)
			ads.showNextAd(this);
	}
}
