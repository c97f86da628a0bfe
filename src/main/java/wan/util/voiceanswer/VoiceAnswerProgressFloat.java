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
 * Preference holding a SeekBar whose stored int is shown divided by ten, e.g. 15 is shown as "X
 * 1.5%".
 */
public class VoiceAnswerProgressFloat extends Preference implements SeekBar.OnSeekBarChangeListener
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
	private String unitsMarker = "";

	//@formatter:off
	public VoiceAnswerProgressFloat(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initSeekBar(context, attrs);
	}

	public VoiceAnswerProgressFloat(Context context, AttributeSet attrs, int defStyle)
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

		// The bar is built from the same XML attributes. Its range starts at 0, so progress is
		// value minus minValue; min 5 and max 30 give a bar of 0..25.
		seekBar = new SeekBar(context, attrs);
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	private void readAttributes(AttributeSet attrs)
	{
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		// max is read from the android namespace, while min, units and interval come from the app
		// namespace.
		minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/wan.util.voiceanswer", "min", 0);

		unitsLeft = getStringAttribute(attrs, "http://schemas.android.com/apk/res/wan.util.voiceanswer", "unitsLeft", "");
		String units = getStringAttribute(attrs, "http://schemas.android.com/apk/res/wan.util.voiceanswer", "units", "");
		// unitsRight falls back to units when it is not given.
		unitsRight = getStringAttribute(attrs, "http://schemas.android.com/apk/res/wan.util.voiceanswer", "unitsRight", units);

		unitsMarker = getStringAttribute(attrs, "http://schemas.android.com/apk/res/wan.util.voiceanswer", "unitsMarker", "%");
		// An unparsable interval keeps the step at 1.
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
		// Exceptions are swallowed, so a missing view stops the remaining updates silently.
		try
		{
			RelativeLayout layout = (RelativeLayout) view;

			textView = (TextView) layout.findViewById(R.id.textViewPercent);
			// One decimal place of scale, e.g. 25 shows as "2.5".
			String stringValue = String.valueOf(value / 10.0);
			textView.setText("X " + stringValue + unitsMarker);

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
			// The SeekBar is reused across binds. A view can have only one parent, so it is
			// detached from the old container before being added to the new one.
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
		// Returns null when inflation fails.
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

	// Called when a Preference is being inflated and the default value
	// attribute needs to be read
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// 50 is used when the XML default cannot be read as an int.
		return a.getInt(index, 50);
	}

	// onProgressChanged and call the SeekBarPreference's callback listener to
	// be called
	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromUser)
	{
		// Maps progress back to a value and snaps it to the interval, e.g. min 0, interval 5,
		// progress 12 gives round(2.4)*5 = 10. The bar itself is not moved to the snapped spot.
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
			// A rejected change moves the bar back to the stored value, which calls this method
			// again with that value.
			seek.setProgress(value - minValue);
			return;
		}

		// Change the current value to match the one progress
		value = newValue;

		// Update current value to display besides the bar
		String t = String.valueOf(newValue / 10.0);
		textView.setText("X " + t + unitsMarker);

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
		// When restoring, falls back to the current field. Otherwise the default is persisted,
		// with 0 if it is not an Integer.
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
		// Keeps the bar's enabled state in step with the preference.
		seekBar.setEnabled(enabled);
	}
}
