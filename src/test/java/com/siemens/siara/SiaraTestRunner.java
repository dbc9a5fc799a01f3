package com.siemens.siara;

import com.siemens.siara.model.DataManager;
import com.siemens.siara.sync.SyncManager;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runner that loads org.apache.http from httpclient, not from android-all's legacy copy,
 * and starts each test as a new process would: without the previous test's singletons.
 */
public class SiaraTestRunner extends RobolectricTestRunner {
	public SiaraTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return FreshProcess.class;
	}

	/** The database and a sync cut off by the test's end (it holds the sync lock) go with the test's application. */
	public static class FreshProcess extends DefaultTestLifecycle {
		@Override
		public void afterTest(Method method) {
			SyncManager sync = ReflectionHelpers.getStaticField(SyncManager.class, "instance");
			if (sync != null) {
				sync.stopSyncTimer();
				// Lets a running pass and the storing of its downloads end, so that none of its
				// answers reaches the next test.
				await(() -> !(boolean) ReflectionHelpers.getField(sync, "syncLocked"));
				CountDownLatch stored = new CountDownLatch(1);
				AsyncTask.SERIAL_EXECUTOR.execute(stored::countDown);
				await(() -> stored.getCount() == 0);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			ReflectionHelpers.setStaticField(SyncManager.class, "instance", null);
			ReflectionHelpers.setStaticField(DataManager.class, "mInstance", null);
			super.afterTest(method);
		}

		private static void await(BooleanSupplier done) {
			for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				SystemClock.sleep(50);
			}
		}
	}
}
