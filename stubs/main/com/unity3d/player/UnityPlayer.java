package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer (Unity is the host and is not to be had here). Unity sets
 * currentActivity to its running activity; a run or an example sets it the same way.
 */
public class UnityPlayer
{
	public static Activity currentActivity = null;
}
