package com.fenmemex.appupdate;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * In-app update through Play's app-update library: checks whether the store has a newer version
 * and, with auto update on, starts the update flow of the chosen type (the result comes back to
 * the activity's onActivityResult under the request code). Every answer, and every install state
 * of a flexible update, is reported to the listener in an {@link UpdateStateHolder}.
 */
public class AppUpdateManager {

    /** Told of the update check's outcome, or of its failure (the Play error code, or -1). */
    public interface UpdateListener {
        void onUpdateError(int responseCode, Throwable cause);

        void onUpdateResult(UpdateStateHolder updateResultHolder);
    }

    private final Activity activity;
    private final int requestCode;
    /**
     * Fully qualified because this class shares the simple name AppUpdateManager with Play's
     * interface.
     */
    private final com.google.android.play.core.appupdate.AppUpdateManager playUpdateManager;
    /**
     * One holder for the object's lifetime; every report hands the listener this same instance, so
     * a kept reference later shows newer state.
     */
    private final UpdateStateHolder state = new UpdateStateHolder();
    private UpdateListener listener;
    private boolean autoUpdate;
    private UpdateType updateType = UpdateType.FLEXIBLE;

    private final InstallStateUpdatedListener installListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {
            state.setInstallState(installState);
            if (listener != null) {
                listener.onUpdateResult(state);
            }
        }
    };

    private AppUpdateManager(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.playUpdateManager = AppUpdateManagerFactory.create(activity);
        this.playUpdateManager.registerListener(installListener);
    }

    public static AppUpdateManager create(Activity activity, int requestCode) {
        return new AppUpdateManager(activity, requestCode);
    }

    public AppUpdateManager setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
        return this;
    }

    public AppUpdateManager setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /** Chooses the update type; when an update is already known to be available, starts it now. */
    public void startUpdate(UpdateType type) {
        updateType = type;
        // Before a check has succeeded only the type is stored; with auto update off, call this
        // again after onUpdateResult to start the flow.
        if (state.appUpdateInfo != null) {
            startFlow(state.appUpdateInfo);
        }
    }

    /** Asks the store for the update info; with auto update on, an available update starts. */
    public void checkUpdate() {
        playUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    // Stored first so a later startUpdate can reuse it. A failure to start the
                    // flow reaches onUpdateError before this result is reported.
                    state.setAppUpdateInfo(info);
                    if (autoUpdate) {
                        startFlow(info);
                    }
                    if (listener != null) {
                        listener.onUpdateResult(state);
                    }
                })
                .addOnFailureListener(this::reportError);
    }

    /** Installs a downloaded flexible update (the app restarts). */
    public void completeUpdate() {
        playUpdateManager.completeUpdate().addOnFailureListener(this::reportError);
    }

    private void startFlow(AppUpdateInfo info) {
        // Any type other than IMMEDIATE maps to Play's flexible flow.
        int type = updateType == UpdateType.IMMEDIATE ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;
        // When no update is available or the type is not allowed, nothing starts and no error is
        // reported.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(type)) {
            try {
                // A launch failure is caught below and sent to onUpdateError.
                playUpdateManager.startUpdateFlowForResult(info, type, activity, requestCode);
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    private void reportError(Exception e) {
        if (listener != null) {
            // -1 when the failure carries no Play status code.
            listener.onUpdateError(e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1, e);
        }
    }
}
