/*
 * Dialog-based preference with no added behavior; both constructors pass the attributes and style
 * straight to DialogPreference so it can be inflated from preference XML.
 */
package wan.util.voiceanswer;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class VoiceAnswerConfig extends DialogPreference
{
	public VoiceAnswerConfig(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public VoiceAnswerConfig(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
