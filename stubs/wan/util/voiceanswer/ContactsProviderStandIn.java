package wan.util.voiceanswer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), kept in an
 * in-memory SQLite table with one row per number. Registered by the start and the tests.
 * Insert fills it (display_name, data1 the number, starred); a query on Phone.CONTENT_URI lists
 * the rows; a query on PhoneLookup.CONTENT_FILTER_URI/number finds the rows whose number matches,
 * formatting aside; an update (on Contacts.CONTENT_URI) changes the rows its selection names.
 */
public class ContactsProviderStandIn extends ContentProvider
{
	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT, digits TEXT, starred INTEGER DEFAULT 0)");
		return true;
	}

	private static String digits(String number)
	{
		return number.replaceAll("[^0-9+]", "");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Exact match on digits and '+' only, stricter than the real provider's loose phone-number
		// matching.
		if (uri.getPathSegments().get(0).equals(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.getLastPathSegment()))
			return db.query("phones", projection, "digits = ?", new String[] {digits(uri.getLastPathSegment())}, null, null, null);
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues row = new ContentValues(values);
		row.put("digits", digits(values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER)));
		return ContentUris.withAppendedId(uri, db.insert("phones", null, row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update("phones", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete("phones", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		// The real contacts provider returns MIME types here.
		return null;
	}
}
