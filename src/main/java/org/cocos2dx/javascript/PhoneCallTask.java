/*
 * Holds a private helper that builds a new-task dial intent for a phone number.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;

public class PhoneCallTask
{
	private void call(String phoneNumber)
	{
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
