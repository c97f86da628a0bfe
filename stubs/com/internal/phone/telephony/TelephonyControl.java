package com.internal.phone.telephony;

/**
 * Stand-in for the phone's telephony interface that TelephonyManager.getITelephony hands back on
 * a device. Nothing here implements it, so the callers fall back to headset-hook key events.
 */
public interface TelephonyControl
{
	void silenceRinger();

	boolean answerRingingCall();

	boolean endCall();
}
