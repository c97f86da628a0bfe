package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the support library's notification builder under its shortened names; each call
 * hands on to android.app.Notification.Builder.
 */
public class ac
{
	public static class d
	{
		private final Notification.Builder builder;

		public d(Context context)
		{
			builder = new Notification.Builder(context);
		}

		// when
		public d a(long when)
		{
			builder.setWhen(when);
			return this;
		}

		// small icon
		public d a(int icon)
		{
			builder.setSmallIcon(icon);
			return this;
		}

		// ongoing
		public d a(boolean ongoing)
		{
			builder.setOngoing(ongoing);
			return this;
		}

		// auto-cancel
		public d b(boolean autoCancel)
		{
			builder.setAutoCancel(autoCancel);
			return this;
		}

		// priority
		public d b(int priority)
		{
			builder.setPriority(priority);
			return this;
		}

		// content intent
		public d a(PendingIntent intent)
		{
			builder.setContentIntent(intent);
			return this;
		}

		// title
		public d a(CharSequence title)
		{
			builder.setContentTitle(title);
			return this;
		}

		// text
		public d b(CharSequence text)
		{
			builder.setContentText(text);
			return this;
		}

		// build
		public Notification a()
		{
			return builder.build();
		}
	}
}
