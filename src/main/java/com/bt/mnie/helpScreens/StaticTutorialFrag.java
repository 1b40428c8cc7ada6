/*
 * An empty fragment subclass that declares no members of its own.
 */
package com.bt.mnie.helpScreens;

import androidx.fragment.app.Fragment;

public class StaticTutorialFrag extends Fragment {
}
