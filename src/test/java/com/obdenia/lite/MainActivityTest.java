/*
 * Checks that the manifest makes MainActivity the launcher, that it opens sign-in when no user is
 * stored, and that its two buttons open their screens. Also checks that a stored user skips
 * sign-in and sets the model's user id.
 */
package com.obdenia.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.obdenia.model.MGSModel;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

	@Test
	public void launcherStartsMainActivityWhichOpensSignInWithoutUserAndItsScreens() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.obdenia.lite");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);

		MainActivity main = start(MainActivity.class);
		follow(main, LoginActivity.class);

		tap(main.findViewById(R.id.recommendationsButton));
		follow(main, SessionsActivity.class);
		tap(main.findViewById(R.id.profileButton));
		follow(main, ProfileActivity.class);
	}

	@Test
	public void storedUserSetsModelUserIdAndSkipsSignIn() {
		storeUser("4242");
		MainActivity main = start(MainActivity.class);
		// setup runs the activity through onResume, so by now the id is already copied and nothing
		// has been started.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertEquals("4242", MGSModel.getInstance().userId);
	}
}
