package com.fenmemex.appupdate;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;

/**
 * Helper class to store information about an ongoing update (the update info and the last
 * reported install state).
 */
public class UpdateStateHolder {

    /**
     * Update info from the update API. It stays null until setAppUpdateInfo is called.
     */
    public com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo;
    public InstallState installState;

    /**
     * Convenience method to quickly check if an update has been downloaded or not
     */
    public boolean isUpdateDownloaded() {
        // A null installState means no progress has been reported yet, so this counts as not
        // downloaded.
        return installState != null && installState.installStatus() == InstallStatus.DOWNLOADED;
    }

    public void setAppUpdateInfo(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        this.appUpdateInfo = appUpdateInfo;
    }

    public void setInstallState(InstallState installState) {
        this.installState = installState;
    }
}
