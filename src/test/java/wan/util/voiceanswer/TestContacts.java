/*
 * Test helpers for contact data: register installs ContactsProviderStandIn under the contacts
 * authority, and add inserts one phone row with a name, a number kept as written and a starred
 * flag of 0 or 1.
 */
package wan.util.voiceanswer;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import org.robolectric.Robolectric;

/** Registers the contacts-provider stand-in and fills it. */
final class TestContacts {
  private TestContacts() {}

  static void register() {
    Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
  }

  static void add(Context context, String name, String number, int starred) {
    ContentValues values = new ContentValues();
    values.put(ContactsContract.PhoneLookup.DISPLAY_NAME, name);
    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
    values.put(ContactsContract.Contacts.STARRED, starred);
    context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
  }
}
