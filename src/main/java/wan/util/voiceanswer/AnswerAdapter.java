/*
 * Binds a list of AnswerItem rows to rows built from answer_list_item, filling the name, the
 * numbers and a star box. getView reuses a passed-in row or inflates a new one, and the star drawn
 * at each position comes from the adapter's own boolean array rather than from the item. That
 * array is sized once, from the list, in the constructor.
 */
package wan.util.voiceanswer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each contact row with its name, numbers and star. The star shown is the adapter's own
 * state, all off at first, which toggleChecked flips.
 */
public class AnswerAdapter extends BaseAdapter
{
	private ArrayList<AnswerItem> items;
	private Activity activity;
	private boolean[] starred;

	public AnswerAdapter(Context context, ArrayList<AnswerItem> items, Activity activity)
	{
		this.items = items;
		this.activity = activity;
		// One flag per item, all false at first; positions passed to toggleChecked and getView
		// must stay below this size.
		this.starred = new boolean[items.size()];
	}

	public void toggleChecked(int position)
	{
		starred[position] = !starred[position];
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// A reused row already holds the three views, so only their contents are reset below;
		// attachToRoot false leaves adding the row to the list view.
		if (row == null)
			row = activity.getLayoutInflater().inflate(R.layout.answer_list_item, parent, false);
		AnswerItem item = items.get(position);
		((TextView) row.findViewById(R.id.textName)).setText(item.title);
		((TextView) row.findViewById(R.id.textNumbers)).setText(item.content);
		((CheckBox) row.findViewById(R.id.checkStar)).setChecked(starred[position]);
		return row;
	}
}
