package stubs.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part of a run under Robolectric (stand-in for the device and Android's activity
 * manager): it starts activities through their lifecycle, launches the app's own activities
 * that the app starts, runs the main looper in step with real time, taps and types on views
 * named by their resource id, and reads the screen and the log.
 */
public final class Phone
{
	private static final long STEP_MS = 10;
	private static final int MAX_TASKS_PER_STEP = 50;

	private final List<ActivityController<? extends Activity>> m_listControllers = new ArrayList<ActivityController<? extends Activity>>();
	private String m_szLastLog = null;
	private int m_iRepeats = 0;
	private int m_iToasts = 0;

	/** The phone has this app installed, signed as an installed app is, and an sdcard folder. */
	public Phone()
	{
		new java.io.File("sdcard").mkdirs();
		PackageInfo kInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		if (kInfo != null && kInfo.signatures == null)
			kInfo.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
	}

	/** Starts an activity as Android does: create, start, resume, and its window made visible. */
	public <T extends Activity> T Start(Class<T> kClass, Intent kIntent)
	{
		ActivityController<T> kController = Robolectric.buildActivity(kClass, kIntent);
		m_listControllers.add(kController);
		kController.create().start().postCreate(null).resume().visible().windowFocusChanged(true);
		return kController.get();
	}

	/** The most recently started activity that is still running. */
	public Activity Top()
	{
		for (int i = m_listControllers.size() - 1; i >= 0; i--)
		{
			Activity kActivity = m_listControllers.get(i).get();
			if (!kActivity.isFinishing() && !kActivity.isDestroyed())
				return kActivity;
		}
		return null;
	}

	/** Runs the main looper for the given time, in step with the real clock. */
	public void Pump(long lMs)
	{
		long lEnd = System.currentTimeMillis() + lMs;
		do
		{
			try
			{
				Thread.sleep(STEP_MS);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(STEP_MS));
			RunDueTasks();
			LaunchStartedActivities();
			FinishClosedActivities();
		}
		while (System.currentTimeMillis() < lEnd);
	}

	/** Pumps until the condition holds, or fails after the given time. */
	public void PumpUntil(String szWhat, long lTimeoutMs, java.util.function.BooleanSupplier kCondition)
	{
		long lEnd = System.currentTimeMillis() + lTimeoutMs;
		while (!kCondition.getAsBoolean())
		{
			if (System.currentTimeMillis() > lEnd)
				throw new AssertionError("timed out waiting for " + szWhat + "\n" + Screen());
			Pump(STEP_MS);
		}
	}

	/** Runs the main looper's tasks that are due now, a bounded number of them. */
	public void RunDueTasks()
	{
		ShadowLooper kLooper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < MAX_TASKS_PER_STEP; i++)
		{
			Duration kNext = kLooper.getNextScheduledTaskTime();
			if (kNext.isZero() || kNext.toMillis() > SystemClock.uptimeMillis())
				break;
			kLooper.runOneTask();
		}
	}

	/** Launches the activities of this app that the app started, as the activity manager would. */
	private void LaunchStartedActivities()
	{
		Intent kIntent;
		while ((kIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
		{
			if (kIntent.getComponent() == null)
			{
				// An implicit intent goes to the app's activity whose filter takes it, if any.
				ResolveInfo kInfo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(kIntent, 0);
				if (kInfo == null || !kInfo.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName()))
					continue;
				kIntent.setClassName(kInfo.activityInfo.packageName, kInfo.activityInfo.name);
			}
			try
			{
				Class<?> kClass = Class.forName(kIntent.getComponent().getClassName());
				if (Activity.class.isAssignableFrom(kClass))
				{
					System.out.println("[phone] starting " + kClass.getName());
					Start(kClass.asSubclass(Activity.class), kIntent);
				}
			}
			catch (ClassNotFoundException e)
			{
				System.out.println("[phone] opening another app's activity " + kIntent.getComponent().flattenToShortString());
			}
		}
	}

	private void FinishClosedActivities()
	{
		for (ActivityController<? extends Activity> kController : new ArrayList<ActivityController<? extends Activity>>(m_listControllers))
		{
			if (kController.get().isFinishing() && !kController.get().isDestroyed())
			{
				kController.pause().stop().destroy();
				m_listControllers.remove(kController);
			}
		}
	}

	/** Finishes every running activity through its lifecycle. */
	public void Close()
	{
		for (int i = m_listControllers.size() - 1; i >= 0; i--)
		{
			ActivityController<? extends Activity> kController = m_listControllers.get(i);
			if (!kController.get().isDestroyed())
				kController.pause().stop().destroy();
		}
		m_listControllers.clear();
	}

	/** The shown view with this resource id name, in any window; null when none is shown. */
	public View Find(String szIdName)
	{
		int iId = RuntimeEnvironment.getApplication().getResources().getIdentifier(szIdName, "id", RuntimeEnvironment.getApplication().getPackageName());
		if (iId == 0)
			throw new IllegalArgumentException("no resource id " + szIdName);
		List<View> listRoots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = listRoots.size() - 1; i >= 0; i--)
		{
			View kView = listRoots.get(i).findViewById(iId);
			if (kView != null && kView.isShown())
				return kView;
		}
		return null;
	}

	private View Need(String szIdName)
	{
		View kView = Find(szIdName);
		if (kView == null)
			throw new AssertionError("no view " + szIdName + " on screen\n" + Screen());
		return kView;
	}

	public void Tap(String szIdName)
	{
		View kView = Need(szIdName);
		if (!kView.isEnabled())
			throw new AssertionError(szIdName + " is disabled");
		kView.performClick();
		RunDueTasks();
	}

	public void Type(String szIdName, String szText)
	{
		EditText kEdit = (EditText) Need(szIdName);
		kEdit.requestFocus();
		// Robolectric keeps an activity's focused view apart from the views' own focus.
		if (kEdit.getContext() instanceof Activity)
			shadowOf((Activity) kEdit.getContext()).setCurrentFocus(kEdit);
		kEdit.setText(szText);
		kEdit.setSelection(szText.length());
		RunDueTasks();
	}

	/** Selects an item of a spinner or list, as a tap on it would. */
	public void Select(String szIdName, int iPosition)
	{
		AdapterView<?> kAdapterView = (AdapterView<?>) Need(szIdName);
		kAdapterView.setSelection(iPosition);
		RunDueTasks();
	}

	/** The text shown by the view with this id, or null when it isn't shown. */
	public String Text(String szIdName)
	{
		View kView = Find(szIdName);
		return kView instanceof TextView ? ((TextView) kView).getText().toString() : null;
	}

	/** The views shown in every window: id name, kind and text. */
	public String Screen()
	{
		StringBuilder kOut = new StringBuilder();
		for (View kRoot : WindowManagerGlobal.getInstance().getWindowViews())
		{
			if (!kRoot.isShown())
				continue;
			kOut.append("== window ").append(kRoot.getClass().getSimpleName()).append('\n');
			Describe(kRoot, kOut, "  ");
		}
		return kOut.toString();
	}

	private static void Describe(View kView, StringBuilder kOut, String szIndent)
	{
		if (kView.getVisibility() != View.VISIBLE)
			return;
		String szName = "";
		if (kView.getId() != View.NO_ID)
		{
			try
			{
				szName = kView.getResources().getResourceEntryName(kView.getId());
			}
			catch (RuntimeException e)
			{
				szName = "#" + kView.getId();
			}
		}
		String szKind = kView instanceof Button ? "button" : kView instanceof EditText ? "edit" : kView instanceof TextView ? "text" : null;
		if (szKind != null)
		{
			kOut.append(szIndent).append('[').append(szKind).append(szName.isEmpty() ? "" : " " + szName)
				.append(kView.isEnabled() ? "" : ", disabled").append("] ").append(((TextView) kView).getText()).append('\n');
		}
		else if (!szName.isEmpty() && !szName.startsWith("#") && !"content".equals(szName))
		{
			kOut.append(szIndent).append('<').append(kView.getClass().getSimpleName()).append(' ').append(szName).append(">\n");
		}
		if (kView instanceof ViewGroup)
		{
			ViewGroup kGroup = (ViewGroup) kView;
			for (int i = 0; i < kGroup.getChildCount(); i++)
				Describe(kGroup.getChildAt(i), kOut, szIndent + "  ");
		}
	}

	/** Prints the log written since the last call, with repeated lines folded. */
	public void PrintNewLog(PrintStream kOut)
	{
		for (ShadowLog.LogItem kItem : ShadowLog.getLogs())
		{
			String szLine = kItem.tag + ": " + kItem.msg;
			if (szLine.equals(m_szLastLog))
			{
				m_iRepeats++;
				continue;
			}
			if (m_iRepeats > 0)
				kOut.println("    (repeated " + m_iRepeats + " more times)");
			m_iRepeats = 0;
			m_szLastLog = szLine;
			kOut.println("[log] " + szLine);
		}
		ShadowLog.clear();
		if (ShadowToast.shownToastCount() > m_iToasts)
		{
			m_iToasts = ShadowToast.shownToastCount();
			kOut.println("[phone] toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
