package wan.util.voiceanswer;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Preference holding a SeekBar whose stored int is shown as a whole percent, e.g. 70 as "70%".
 */
public class VoiceAnswerVolume extends Preference implements SeekBar.OnSeekBarChangeListener
{
	private SeekBar seekBar;
	private TextView textView;
	private RelativeLayout layout;

	private int maxValue = 100;
	private int minValue = 0;
	private int interval = 1;
	private int value;

	private String unitsLeft = "";
	private String unitsRight = "";

	public VoiceAnswerVolume(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initSeekBar(context, attrs);
	}

	public VoiceAnswerVolume(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initSeekBar(context, attrs);
	}

	private String getStringAttribute(AttributeSet attrs, String prefSchema, String attribute, String defaultValue)
	{
		String value = attrs.getAttributeValue(prefSchema, attribute);
		if (value == null)
			value = defaultValue;

		return value;
	}

	private void initSeekBar(Context context, AttributeSet attrs)
	{
		// Read parameters from attributes
		readAttributes(attrs);

		// Progress runs from 0 to maxValue minus minValue, so value = progress + minValue.
		seekBar = new SeekBar(context, attrs);
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	private void readAttributes(AttributeSet attrs)
	{
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		// max comes from the android namespace, min from the app namespace.
		minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/wan.util.voiceanswer", "min", 0);

		unitsLeft = getStringAttribute(attrs, "http://schemas.android.com/apk/res/wan.util.voiceanswer", "unitsLeft", "");
		String units = getStringAttribute(attrs, "http://schemas.android.com/apk/res/wan.util.voiceanswer", "units", "");
		// unitsRight defaults to units.
		unitsRight = getStringAttribute(attrs, "http://schemas.android.com/apk/res/wan.util.voiceanswer", "unitsRight", units);

		// A missing or unparsable interval leaves the step at 1.
		try
		{
			String newInterval = attrs.getAttributeValue("http://schemas.android.com/apk/res/wan.util.voiceanswer", "interval");
			if (newInterval != null)
				interval = Integer.parseInt(newInterval);
		}
		catch (Exception e)
		{
		}
	}

	// Update a seekBar's views based in its current values.
	protected void updateViews(View view)
	{
		// Any exception here skips the remaining view updates without notice.
		try
		{
			RelativeLayout layout = (RelativeLayout) view;

			textView = (TextView) layout.findViewById(R.id.textViewPercent);
			String stringValue = String.valueOf(value);
			textView.setText(stringValue + "%");

			seekBar.setProgress(value - minValue);

			TextView unitsRightView = (TextView) layout.findViewById(R.id.seekBarPrefUnitsRight);
			unitsRightView.setText(unitsRight);

			TextView unitsLeftView = (TextView) layout.findViewById(R.id.seekBarPrefUnitsLeft);
			unitsLeftView.setText(unitsLeft);
		}
		catch (Exception e)
		{
		}
	}

	// Binds the seekBar into the preference's view and restores saved values.
	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);

		try
		{
			// Move our seekBar to the new view
			ViewParent oldContainer = seekBar.getParent();
			ViewGroup newContainer = (ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer);
			// A view may have only one parent, so the reused SeekBar is removed from its old
			// container first. The placeholder children of the new one are cleared.
			if (oldContainer != newContainer)
			{
				// Remove seekBar from old view
				if (oldContainer != null)
					((ViewGroup) oldContainer).removeView(seekBar);
				// Remove some useless for us views from new view
				newContainer.removeAllViews();
				// Insert seekBar into new view
				newContainer.addView(seekBar, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		catch (Exception e)
		{
		}

		if ((layout != null) && (!layout.isEnabled()))
			seekBar.setEnabled(false);

		// Sync UI with values
		updateViews(view);
	}

	// View is created using the answer_progress layout file
	@Override
	protected View onCreateView(ViewGroup parent)
	{
		// Stays null if inflation fails.
		layout = null;
		try
		{
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (RelativeLayout) mInflater.inflate(R.layout.answer_progress, parent, false);
		}
		catch (Exception e)
		{
		}

		return layout;
	}

	// Disables or enables the Preference and its children views when its
	// dependency's state changed
	@Override
	public void onDependencyChanged(Preference dependency, boolean disableDependent)
	{
		super.onDependencyChanged(dependency, disableDependent);

		if (layout != null)
			seekBar.setEnabled(!disableDependent);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// 70 is used when the XML default is not an int.
		return a.getInt(index, 70);
	}

	// onProgressChanged and call the SeekBarPreference's callback listener to
	// be called
	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromUser)
	{
		// Clamps to min..max, then snaps to the nearest interval multiple, e.g. interval 10 and
		// value 64 gives round(6.4)*10 = 60.
		newValue += minValue;

		if (newValue > maxValue)
			newValue = maxValue;
		else if (newValue < minValue)
			newValue = minValue;
		else if ((interval != 1) && ((newValue % interval) != 0))
			newValue = Math.round(((float) newValue) / interval) * interval;

		// Change current value to match the new progress (if the user hasn't denied it in the changeListener)
		if (!callChangeListener(newValue))
		{
			// Restoring the bar re-enters this method with the stored value.
			seek.setProgress(value - minValue);
			return;
		}

		// Change the current value to match the one progress
		value = newValue;

		// Update current value to display besides the bar
		textView.setText(String.valueOf(newValue) + "%");

		// Persist current selected value to sharedPreferences
		persistInt(newValue);
	}

	// When the bounded seekBar starts being tracked
	@Override
	public void onStartTrackingTouch(SeekBar seek)
	{
	}

	// When the bounded seekBar stops being tracked
	@Override
	public void onStopTrackingTouch(SeekBar seek)
	{
		// Notify that the value has been changed
		notifyChanged();
	}

	// Called when this Preference has been attached to a Preference hierarchy
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		// A non-Integer default is persisted as 0.
		if (restoreValue)
			value = getPersistedInt(value);
		else
		{
			int temp = 0;
			try
			{
				temp = (Integer) defaultValue;
			}
			catch (Exception ex)
			{
			}

			persistInt(temp);
			value = temp;
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Keeps the bar enabled only while the preference is enabled.
		seekBar.setEnabled(enabled);
	}
}
