/*
 * Runs Google Play in-app updates for one activity. On construction it asks once for update info,
 * starts an immediate or a flexible flow, and registers itself for install-state callbacks. The
 * host activity must forward onResume, onActivityResult and onDestroy to it. A finished flexible
 * download, seen through either the listener or onResume, shows a snackbar whose action installs
 * it. The chosen update type is shared between startUpdate and onResume through a field and the
 * preferences.
 */
package dk.velrimex.roamingguard

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color

import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

import dk.velrimex.roamingguard.util.Log

class InAppUpdate(activity: Activity) : InstallStateUpdatedListener {

    companion object {
        private const val TAG = "InAppUpdate"
        private const val REQUEST_CODE_UPDATE = 500
    }

    private var parentActivity = activity
    private val appUpdateManager = AppUpdateManagerFactory.create(activity)
    // Kept in the preferences, so a new instance after a rotation or process death still knows
    // which kind of update onResume checks.
    private var currentType: Int = RoamingGuardApp.prefs.getInt("in_app_update_type", AppUpdateType.FLEXIBLE)

    init {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // High priority wins first: priority 4 with immediate allowed starts an immediate
                // flow. Otherwise a version at least one day stale gets a flexible flow, so
                // priority 2 at 3 days stale goes flexible. A null staleness becomes -1 and starts
                // nothing.
                if (appUpdateInfo.updatePriority() >= 4 && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE)
                } else if ((appUpdateInfo.clientVersionStalenessDays() ?: -1) >= 1 && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    startUpdate(appUpdateInfo, AppUpdateType.FLEXIBLE)
                }
            }
        }
        // Without this registration onStateUpdate never fires during a flexible download;
        // onDestroy removes it again.
        appUpdateManager.registerListener(this)
    }

    private fun startUpdate(appUpdateInfo: AppUpdateInfo, updateType: Int) {
        // The request code comes back to onActivityResult, which only handles results carrying
        // that code.
        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, parentActivity, REQUEST_CODE_UPDATE)
        // Recorded only after the flow starts, so onResume knows which kind of update to check.
        currentType = updateType
        RoamingGuardApp.prefs.edit().putInt("in_app_update_type", updateType).apply()
    }

    fun onResume() {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            when(currentType) {
                AppUpdateType.FLEXIBLE -> {
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        flexibleUpdateDownloadCompleted()
                    }
                }
                AppUpdateType.IMMEDIATE -> {
                    // Resume an immediate update that was interrupted
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE)
                    }
                }
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_UPDATE) {
            Log.d(TAG, "resultCode: $resultCode")
            // A cancelled or failed flow is only logged and is not retried here.
            if (resultCode != RESULT_OK) {
                Log.d(TAG, "Update flow failed! Result code: $resultCode")
            }
        }
    }

    private fun flexibleUpdateDownloadCompleted() {
        // The snackbar is attached to the activity's activity_main view and stays until the user
        // acts on it.
        val snackbar = Snackbar.make(parentActivity.findViewById(R.id.activity_main),
                                      parentActivity.getString(R.string.an_update_has_just_been_downloaded),
                                      Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(parentActivity.getString(R.string.restart)) {
            // Installs the downloaded update and restarts the app.
            appUpdateManager.completeUpdate()
        }
        snackbar.setActionTextColor(Color.WHITE)
        snackbar.show()
    }


    fun onDestroy() {
        appUpdateManager.unregisterListener(this)
    }

    override fun onStateUpdate(state: InstallState) {
        // Every install status other than DOWNLOADED is ignored.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            flexibleUpdateDownloadCompleted()
        }
    }
}
