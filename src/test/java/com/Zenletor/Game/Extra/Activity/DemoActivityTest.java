/*
 * Robolectric tests of the main activity, which is built fresh before each test. They cover what a
 * start sets up, how back moves through the pager and then the exit dialog, and whether killMySelf
 * ends background processes only for its own package. Kills replaces the system activity manager,
 * so kills are recorded instead of carried out.
 */
package com.Zenletor.Game.Extra.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;

import com.ObvaTro.OnlineMusicPlayer.R;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.Preferences.Keys;
import com.Zenletor.Game.Extra.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

	/** The device's activity manager, keeping each package whose background processes it killed. */
	@Implements(ActivityManager.class)
	public static class Kills extends ShadowActivityManager {
		/**
		 * Static because Robolectric creates the shadow instance itself; the list outlives a
		 * single test, so the test that reads it clears it first.
		 */
		static final List<String> killed = new ArrayList<>();

		@Implementation
		@Override
		protected void killBackgroundProcesses(String packageName) {
			killed.add(packageName);
		}
	}

	private CloudPlayer app;
	private DemoActivity activity;
	private ViewPager pager;

	@Before
	public void start() throws Exception {
		app = TestApp.awaitOutput();
		// setup() drives the activity through create, start and resume, so its views and pager
		// adapter exist.
		activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.viewpager);
	}

	@Test
	public void startConnectsTheOutputAndShowsFiveTabs() {
		assertNotNull(app.output);
		String[] titles = { "Online", "Favorite", "Home", "Playing...", "Settings" };
		// The order of the titles fixes the page indexes the other tests use: 2 is Home and 4 is
		// Settings.
		assertEquals(titles.length, pager.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		assertNotNull(activity.findViewById(R.id.adView));
		// A fresh install counted this start as the first.
		assertEquals(1, app.getOpenTime());
		assertEquals(Integer.valueOf(1), app.preferences.get(Keys.openTimes));
		assertEquals(8, app.audio_effect_preset_manager.getPresetsList().size());
	}

	@Test
	public void backGoesHomeThenAsksToExit() {
		pager.setCurrentItem(4);
		// From Settings, back returns to Home instead of leaving.
		activity.onBackPressed();
		assertEquals(2, pager.getCurrentItem());

		activity.onBackPressed();
		// Idling the main looper lets the dialog fragment's pending commit run, so the tag lookup
		// finds it.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog8");
		AlertDialog dialog = (AlertDialog) exit.getDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// Only confirming the dialog finishes the activity; the looper is idled again before that
		// is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(shadows = Kills.class)
	public void killMySelfLeavesOtherApps() {
		PackageInfo other = new PackageInfo();
		other.packageName = "org.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// With another package installed, an implementation that killed every package would show
		// up in the recorded list.
		shadowOf(app.getPackageManager()).installPackage(other);
		Kills.killed.clear();
		activity.killMySelf();
		assertFalse(Kills.killed.contains(other.packageName));
		assertTrue(Kills.killed.contains(app.getPackageName()));
	}
}
