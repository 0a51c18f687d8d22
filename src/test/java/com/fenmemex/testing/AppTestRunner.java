package com.fenmemex.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * Runs the app's tests under Robolectric against the server stand-in. The server starts once for
 * the JVM, before any sandbox loads ApiConfig, and the app finds it through the system property
 * baseHost. The stubserver package is loaded outside the sandbox, so every test class sees the
 * same server and its state.
 */
public class AppTestRunner extends RobolectricTestRunner {
    /**
     * The runner class is kept out of the sandbox, so this field is one per JVM, not one per
     * sandbox.
     */
    private static StubServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Starting in the constructor puts the server up before any sandbox loads ApiConfig and
        // reads baseHost.
        server();
    }

    /** The one server of this JVM. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port.
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
            System.setProperty("baseHost", server.baseUrl());
        }
        return server;
    }

    /**
     * Each test gets a new Application, but the sandbox keeps the app's static fields from the
     * tests before it: singletons (the request classes, VolleyQueueManager...) would still hold
     * the old Application's context and its preferences. Before the new Application is made, the
     * app's static fields that hold an instance of their own class, an AppSession or a Context
     * are cleared, so the app builds them again from the new Application, as a new process would.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The bootstrapped method's class comes from the sandbox loader, the one that holds the
        // app's classes.
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        // Must run before super.beforeTest, which makes the new Application; cleared singletons
        // then build from it.
        clearSingletons(loader);
        dropLateReplies(loader);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * A server answer that the last test did not wait for is posted to the main looper after that
     * test's reset, and would run (and draw the last test's screen) while the next Application is
     * being made. A new process gets no such answers: let them land, then drop them.
     */
    private static void dropLateReplies(ClassLoader loader) throws Exception {
        // Gives answers still in flight time to be posted before the loopers are reset; one that
        // arrives later is not dropped.
        Thread.sleep(100);
        // Called through the sandbox loader so that the sandbox's own copy of the looper shadow is
        // reset.
        Class.forName("org.robolectric.shadows.ShadowPausedLooper", true, loader)
                .getMethod("resetLoopers").invoke(null);
    }

    /**
     * Filled once per JVM; the class files do not change between tests.
     */
    private static List<String> appClasses;

    private static void clearSingletons(ClassLoader loader) throws Exception {
        if (appClasses == null) {
            // The compiled app classes, under app.classes when set, else target/classes.
            Path root = Paths.get(System.getProperty("app.classes", "target/classes"));
            try (Stream<Path> files = Files.walk(root.resolve("com/fenmemex"))) {
                appClasses = files.map(f -> root.relativize(f).toString())
                        .filter(f -> f.endsWith(".class"))
                        .map(f -> f.substring(0, f.length() - 6).replace('/', '.'))
                        .collect(Collectors.toList());
            }
        }
        // Unsafe can tell whether a class is initialized without initializing it.
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        Class<?> session = Class.forName("com.fenmemex.appsession.AppSession", false, loader);
        Class<?> context = Class.forName("android.content.Context", false, loader);
        for (String name : appClasses) {
            // initialize=false, so loading a class here runs no static initializer.
            Class<?> c = Class.forName(name, false, loader);
            // A class not yet initialized has nothing to clear (and is not initialized here).
            if (unsafe.shouldBeInitialized(c)) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                // Final fields cannot be reset; only statics of the class's own type, an
                // AppSession or any Context are cleared.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)
                        && (t == c || t == session || context.isAssignableFrom(t))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // stubserver and the runner load outside the sandbox, so the server and its state are
        // shared by all tests.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquireClass("com.fenmemex.testing.AppTestRunner")
                .build();
    }
}
