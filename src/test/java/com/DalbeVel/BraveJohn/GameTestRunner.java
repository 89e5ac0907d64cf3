/*
 * Builds each test's class loader from Robolectric's default configuration with one package
 * excluded from instrumentation.
 */
package com.DalbeVel.BraveJohn;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the app's own classes left uninstrumented so that System.loadLibrary and the
 * native methods reach the engine stand-in as they would on a device. Every test runs on this one
 * configuration, so one class loader loads the library.
 */
public class GameTestRunner extends RobolectricTestRunner {
	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The per-method default is kept and only the exclusion added, so framework classes are
		// still shadowed and the app's calls into them behave as in any Robolectric test.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
			.doNotInstrumentPackage("com.DalbeVel.BraveJohn")
			.build();
	}
}
