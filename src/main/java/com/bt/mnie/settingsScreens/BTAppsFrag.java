/*
 * Declares an empty fragment with no view or behaviour of its own.
 */
package com.bt.mnie.settingsScreens;

import androidx.fragment.app.Fragment;

public class BTAppsFrag extends Fragment {
}
