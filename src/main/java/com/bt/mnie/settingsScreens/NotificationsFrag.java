/*
 * Declares a fragment with only a public no-argument constructor and no view.
 */
package com.bt.mnie.settingsScreens;

import androidx.fragment.app.Fragment;

public class NotificationsFrag extends Fragment
{
	public NotificationsFrag() { }
}
