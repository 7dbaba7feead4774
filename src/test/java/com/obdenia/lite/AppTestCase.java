package com.obdenia.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obdenia.db.UserDataSource;
import com.obdenia.model.MGSModel;
import com.obdenia.model.User;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Taps through the app as a user would, against the stand-in server of stubs/. Tasks run their
 * background work in line, and their results arrive when the main looper idles. The screen is a
 * common phone's.
 */
@RunWith(AppTestCase.Runner.class)
@Config(qualifiers = "w411dp-h914dp")
public abstract class AppTestCase {

	/**
	 * Loads all of Apache's HTTP client from its jar: android-all holds a few of its classes in an
	 * older form, and their SSLSocketFactory doesn't fit the jar's client on https.
	 */
	public static class Runner extends RobolectricTestRunner {

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
		}
	}

	@Before
	public void resetApp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controllers.clear();
		MGSModel model = MGSModel.getInstance();
		model.userId = null;
		model.activeSession = null;
		model.recommendation = null;
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	static <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
	}

	/** Starts the launcher, passes over the sign-in screen it may open, and taps this button. */
	static <T extends Activity> T openFromLauncher(int buttonId, Class<T> expected) {
		MainActivity main = start(MainActivity.class);
		shadowOf(main).getNextStartedActivity();
		tap(main.findViewById(buttonId));
		return follow(main, expected);
	}

	/** The user comes back to this screen from the one it opened. */
	static void back(Activity activity) {
		controllers.get(activity).pause().resume();
		idle();
	}

	/** The row the list shows at this position. */
	static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the view and lets the tasks it started return. */
	static void tap(View view) {
		view.performClick();
		idle();
	}

	static void tapRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		shadowOf(list).performItemClick(position);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/** Stores a user with this id, as the profile screen does after saving. */
	static void storeUser(String id) {
		User user = new User();
		user.setId(id);
		UserDataSource users = new UserDataSource(RuntimeEnvironment.getApplication());
		users.open();
		users.writeUser(user);
		users.close();
	}

	static String uniqueEmail() {
		return "golfer" + System.nanoTime() + "@mail.example";
	}

	/** Posts a form to the stand-in server directly, to see what it holds. */
	static String post(String endpoint, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.fitting.example/" + endpoint).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
