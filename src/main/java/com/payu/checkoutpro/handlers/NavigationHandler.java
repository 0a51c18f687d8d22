/*
 * Produces the next state on a background HandlerThread and hands it to the payment layer's
 * transaction listener on the main thread. loadNextState starts the worker thread on first use and
 * posts work to it. computeNextState then invokes the provider there and posts delivery back.
 * deliverNextState notifies the listener, then shuts the worker down so that a later load starts a
 * fresh thread.
 */
package com.payu.checkoutpro.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.fragment.app.q;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.checkoutpro.layers.PaymentLayer;
import com.payu.checkoutpro.layers.PaymentParamsTask;

import kotlin.jvm.functions.Function0;

public final class NavigationHandler {
    /**
     * Null until the first load, and null again after each delivery.
     */
    public Handler workerHandler;
    public final PaymentLayer paymentLayer;
    public final Handler mainHandler;

    public NavigationHandler(PaymentLayer paymentLayer) {
        this.paymentLayer = paymentLayer;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Hands the next state to the transaction listener and stops the worker thread. */
    public static final void deliverNextState(NavigationHandler navigationHandler, q nextState) {
        PaymentLayer paymentLayer = navigationHandler.paymentLayer;
        // With no payment layer or listener the state is dropped, but the worker still shuts down.
        if (paymentLayer != null) {
            BaseTransactionListener baseTransactionListener = paymentLayer.listenerProvider.getBaseTransactionListener$one_payu_biz_sdk_wrapper_android_release();
            if (baseTransactionListener != null) {
                baseTransactionListener.loadNextState(nextState);
            }
        }
        Handler handler = navigationHandler.workerHandler;
        if (handler != null) {
            Looper looper = handler.getLooper();
            if (looper != null) {
                // quitSafely lets messages already due in the queue run before the looper stops.
                looper.quitSafely();
            }
            navigationHandler.workerHandler = null;
        }
    }

    /** Builds the next state on the worker thread and delivers it on the main thread. */
    public static final void computeNextState(Function0 nextStateProvider, final NavigationHandler navigationHandler) {
        // Runs on the worker thread, which keeps the provider's work off the main thread.
        final q nextState = (q) nextStateProvider.invoke();
        navigationHandler.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                deliverNextState(navigationHandler, nextState);
            }
        });
    }

    public final void loadNextState(PaymentParamsTask paymentParamsTask) {
        final Function0 nextStateProvider = paymentParamsTask;
        // Created lazily and only when absent, so loads made before a delivery share one thread.
        if (this.workerHandler == null) {
            HandlerThread handlerThread = new HandlerThread("payu_navigation_handler");
            handlerThread.start();
            this.workerHandler = new Handler(handlerThread.getLooper());
        }
        Handler handler = this.workerHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    computeNextState(nextStateProvider, NavigationHandler.this);
                }
            });
        }
    }
}
