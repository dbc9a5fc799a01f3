package com.siemens.siara;

import com.siemens.siara.model.DataManager;
import com.siemens.siara.sync.SyncManager;

import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Method;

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
				// Lets a running pass end, so that none of its answers reaches the next test.
				for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
						&& (boolean) ReflectionHelpers.getField(sync, "syncLocked"); ) {
					Shadows.shadowOf(Looper.getMainLooper()).idle();
					SystemClock.sleep(50);
				}
			}
			ReflectionHelpers.setStaticField(SyncManager.class, "instance", null);
			ReflectionHelpers.setStaticField(DataManager.class, "mInstance", null);
			super.afterTest(method);
		}
	}
}
