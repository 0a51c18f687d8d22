package com.fenmemex.listener;

/**
 * Told by a list adapter that one of its rows changed something (a request approved, a
 * beneficiary or account deleted...), so the screen can reload. Callers pass three strings,
 * often null or empty.
 * <p>
 * One name for the callback: {@code onAction}.
 */
public interface ActionListener {

    /**
     * Implementations must accept null or empty for any of the three strings.
     */
    void onAction(String code, String message, String tag);
}
