package com.vellaren.owners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vellaren.base.BaseApplication;
import com.vellaren.ta.util.config.TAIConfig;
import com.vellaren.ta.util.config.TAPropertiesConfig;
import com.vellaren.utils.InitClass;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubapi.ApiServer;

/**
 * Base of the app's tests: the stub API server (one per test run, on a free port), the app's
 * settings pointed at it through the saved copy of config.properties, activities launched and
 * destroyed again (EventBus and the activity stack outlive a test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ApiServer server;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void pointAtStubServer() throws Exception {
		if (server == null) {
			server = ApiServer.start(0, "stubs/api/data.properties");
		}
		String port = server.url().substring(server.url().lastIndexOf(':') + 1);
		TAIConfig config = TAPropertiesConfig.getPropertiesConfig(BaseApplication.getInstance());
		config.setString("SITE_URL_pro", "http://127.0.0.1:" + port);
		config.setString("SITE_URL_test", "http://localhost:" + port);
		InitClass.InitConstant();
	}

	@After
	public void destroyActivities() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		}
		BaseApplication.getInstance().finishAllActivity();
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		idle();
		return c.get();
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs r, which must end the app with System.exit(0): the exit is trapped, the test run goes on. */
	@SuppressWarnings("removal")
	protected static void assertExits(Runnable r) {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			r.run();
			fail("the app did not exit");
		} catch (RuntimeException e) {
			Throwable t = e;
			while (!(t instanceof SecurityException) && t.getCause() != null) {
				t = t.getCause();
			}
			assertEquals("exit 0", t.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** Runs the main looper until cond holds (answers of the stub server arrive on it). */
	protected static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}
}
