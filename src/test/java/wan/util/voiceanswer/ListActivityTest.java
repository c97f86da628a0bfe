/*
 * Checks VoiceAnswerListActivity against contacts inserted through TestContacts. Phone rows are
 * grouped per name into one list row, sorted by name, with numbers joined by newlines and the star
 * box showing the stored flag. A tap flips the contact's starred flag in the provider and on
 * screen. The empty case checks that an empty phone book gives no rows and that a poll tick
 * through AnswerHandler runs.
 */
package wan.util.voiceanswer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starred-contacts list. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    TestContacts.register();
  }

  private int starred(String number) {
    // Reads the starred column of the first contact matching the number; a number with no match
    // leaves the cursor empty, and getInt then fails.
    Cursor cursor = app.getContentResolver().query(
        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number),
        new String[] {"starred"}, null, null, null);
    cursor.moveToFirst();
    int starred = cursor.getInt(0);
    cursor.close();
    return starred;
  }

  private View row(ListView list, int position) {
    // Idling lets the list lay out its children before a row is read; getChildAt counts from the
    // first visible row.
    shadowOf(Looper.getMainLooper()).idle();
    return list.getChildAt(position);
  }

  private void assertRow(View row, String name, String numbers, boolean star) {
    assertEquals(name, ((TextView) row.findViewById(R.id.textName)).getText().toString());
    assertEquals(numbers, ((TextView) row.findViewById(R.id.textNumbers)).getText().toString());
    assertEquals(star, ((CheckBox) row.findViewById(R.id.checkStar)).isChecked());
  }

  @Test
  public void listsContactsByNameAndTapWritesStar() {
    // Bea is inserted first and Ann's two numbers are inserted separately, yet the list shows Ann
    // first and as a single row.
    TestContacts.add(app, "Bea", "555-0202", 1);
    TestContacts.add(app, "Ann", "555-0101", 0);
    TestContacts.add(app, "Ann", "555-0102", 0);
    ActivityController<VoiceAnswerListActivity> controller =
        Robolectric.buildActivity(VoiceAnswerListActivity.class).setup();
    ListView list = controller.get().findViewById(R.id.list);
    assertEquals(2, list.getCount());
    assertRow(row(list, 0), "Ann", "555-0101\n555-0102", false);
    assertRow(row(list, 1), "Bea", "555-0202", true);

    list.performItemClick(row(list, 0), 0, 0);
    // Looked up by Ann's second number: the tap on the merged row sets the flag that this number's
    // lookup reads.
    assertEquals(1, starred("5550102"));
    assertRow(row(list, 0), "Ann", "555-0101\n555-0102", true);
    list.performItemClick(row(list, 1), 1, 1);
    assertEquals(0, starred("5550202"));
    assertRow(row(list, 1), "Bea", "555-0202", false);
    controller.pause().stop().destroy();
  }

  @Test
  public void emptyPhoneBookShowsNoRowAndSurvivesPollTick() {
    ActivityController<VoiceAnswerListActivity> controller =
        Robolectric.buildActivity(VoiceAnswerListActivity.class).setup();
    ListView list = controller.get().findViewById(R.id.list);
    assertEquals(0, list.getCount());
    // The list hands itself to its poll handler; a tick must pass without a ClassCastException.
    new AnswerHandler(controller.get()).sendEmptyMessage(0);
    shadowOf(Looper.getMainLooper()).idle();
    controller.pause().stop().destroy();
  }
}
