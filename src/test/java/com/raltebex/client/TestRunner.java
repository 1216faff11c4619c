package com.raltebex.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves org.apache.http to httpclient 4.5 (android-all carries an old copy), and starts each
 * test without the Volley queue of the one before.
 */
public class TestRunner extends RobolectricTestRunner {

	public TestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * After each test the app's Volley queue is dropped, as a new process starts without it. The queue outlives the
	 * test, but an answer that comes in after the test is never delivered, and Volley would hold back the same request
	 * (same URL, same second) of the next test until that answer came.
	 */
	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		super.afterTest(method, bootstrappedMethod);
		try {
			Field queue = Class.forName("com.raltebex.client.api.request2.VolleyBaseRequest", true,
					bootstrappedMethod.getDeclaringClass().getClassLoader()).getDeclaredField("requestQueue");
			queue.setAccessible(true);
			Object requests = queue.get(null);
			if (requests != null) {
				requests.getClass().getMethod("stop").invoke(requests);
				queue.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
