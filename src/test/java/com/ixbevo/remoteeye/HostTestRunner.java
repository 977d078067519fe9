package com.ixbevo.remoteeye;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with OpenCV's classes (the face-detection stand-in's engine) left to the
 * JVM's class loader: a native library loads into one class loader only, whichever sandbox runs.
 */
public class HostTestRunner extends RobolectricTestRunner {
    public HostTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.bytedeco.").build();
    }
}
