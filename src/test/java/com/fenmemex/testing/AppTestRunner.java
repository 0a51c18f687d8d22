package com.fenmemex.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

import stubserver.StubServer;

/**
 * Runs the app's tests under Robolectric against the server stand-in. The server starts once for
 * the JVM, before any sandbox loads ApiConfig, and the app finds it through the system property
 * baseHost. The stubserver package is loaded outside the sandbox, so every test class sees the
 * same server and its state.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static StubServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    /** The one server of this JVM. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
            System.setProperty("baseHost", server.baseUrl());
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquireClass("com.fenmemex.testing.AppTestRunner")
                .build();
    }
}
