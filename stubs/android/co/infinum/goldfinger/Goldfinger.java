// Stand-in for Goldfinger (not served by the registries here): fingerprint prompts against a reader that a test plugs in.
package co.infinum.goldfinger;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Fingerprint authentication. A fingerprint reader is a device: until a test plugs one in with
 * {@link Reader#plugIn()}, {@link #canAuthenticate(int)} is false and {@link #authenticate}
 * reports an error. With a reader, authenticate waits for {@link Reader#touch(boolean)}, which
 * answers the waiting prompt with success or a failed match.
 */
public interface Goldfinger {

    boolean canAuthenticate(int authenticators);

    void authenticate(PromptParams params, Callback callback);

    /** Outcome of a prompt. */
    interface Callback {
        void onError(Exception e);

        void onResult(Result result);
    }

    enum Type {
        SUCCESS, INFO, ERROR
    }

    enum Reason {
        AUTHENTICATION_SUCCESS, AUTHENTICATION_FAIL
    }

    final class Result {

        private final Type type;
        private final Reason reason;

        Result(Type type, Reason reason) {
            this.type = type;
            this.reason = reason;
        }

        public Type type() {
            return type;
        }

        public Reason reason() {
            return reason;
        }
    }

    final class Builder {

        private final Context context;
        private boolean logEnabled;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder logEnabled(boolean logEnabled) {
            // Stored but never read here, so nothing is logged, unlike the library.
            this.logEnabled = logEnabled;
            return this;
        }

        public Goldfinger build() {
            return new Goldfinger() {
                @Override
                public boolean canAuthenticate(int authenticators) {
                    // The authenticators argument is ignored in this stub; only a plugged-in
                    // reader counts, unlike the library, which checks the device's fingerprint
                    // support.
                    return Reader.pluggedIn;
                }

                @Override
                public void authenticate(PromptParams params, Callback callback) {
                    if (!Reader.pluggedIn) {
                        callback.onError(new IllegalStateException("No fingerprint reader"));
                        return;
                    }
                    Reader.waiting = callback;
                }
            };
        }
    }

    /** Texts of the system prompt. */
    final class PromptParams {

        private final String title;
        private final String description;
        private final String negativeButtonText;

        PromptParams(String title, String description, String negativeButtonText) {
            this.title = title;
            this.description = description;
            this.negativeButtonText = negativeButtonText;
        }

        public static final class Builder {

            private final Activity activity;
            private String title;
            private String description;
            private String negativeButtonText;

            public Builder(Activity activity) {
                this.activity = activity;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder description(String description) {
                this.description = description;
                return this;
            }

            public Builder negativeButtonText(String negativeButtonText) {
                this.negativeButtonText = negativeButtonText;
                return this;
            }

            public PromptParams build() {
                return new PromptParams(title, description, negativeButtonText);
            }
        }
    }

    /** The device's fingerprint reader, for tests to plug in and touch. */
    final class Reader {

        static boolean pluggedIn;
        static Callback waiting;

        private Reader() {
        }

        public static void plugIn() {
            pluggedIn = true;
        }

        public static void unplug() {
            pluggedIn = false;
            waiting = null;
        }

        /** A finger on the reader: answers the waiting prompt, on the main thread. */
        public static void touch(final boolean matches) {
            final Callback callback = waiting;
            waiting = null;
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(matches
                            ? new Result(Type.SUCCESS, Reason.AUTHENTICATION_SUCCESS)
                            : new Result(Type.INFO, Reason.AUTHENTICATION_FAIL));
                }
            });
        }
    }
}
