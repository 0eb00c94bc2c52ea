package dk.velrimex.roamingguard.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.ui.MainActivity;
import dk.velrimex.roamingguard.util.Log;

/**
 * Foreground service that keeps the connectivity receiver registered while roaming guard is
 * enabled and approved networks exist. It also observes the process lifecycle so the notification
 * shows only while the app is in the background.
 */
public class RoamingService extends LifecycleService  implements LifecycleObserver {
    private static final String TAG = RoamingService.class.getSimpleName();
    private boolean receiverRegistered;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

        // Unregister the connectivity broadcast receiver when onStartCommand registered it. The
        // guard is switched off before the service stops, so the preference can't tell.
        if (receiverRegistered) {
            RoamingGuardApp.instance.unregisterReceiver(RoamingGuardApp.instance.mConnReceiver);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // super must run so LifecycleService dispatches its start event before we return early.
        super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "onStartCommand");

        SharedPreferences prefs = RoamingGuardApp.prefs;
        boolean service_user_enabled = prefs.getBoolean("roaming_guard_enabled", true);

        // Stay on only when service is enabled and we have entries in the includeMccMncItems
        if (!service_user_enabled || RoamingGuardApp.instance.includeMccMncItems.isEmpty()) {
            // Not sticky, so the system will not restart a service that has nothing to guard.
            return START_NOT_STICKY;
        }

        // The foreground call comes before the receiver registration, so the service is already
        // foreground when it starts listening.
        startForeground(1, createForegroundNotification(this));


        //Register a connectivity broadcast receiver; a start while it runs keeps the one it has
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            RoamingGuardApp.instance.registerReceiver(RoamingGuardApp.instance.mConnReceiver, filter);
            receiverRegistered = true;
        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * When any app activity is visible, the ongoing notification is removed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // App in foreground
        stopForeground(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // App in background
        if (RoamingGuardApp.prefs.getBoolean("roaming_guard_enabled", true)
                && !RoamingGuardApp.instance.includeMccMncItems.isEmpty()) {
            // Re-promotes only when the guard is enabled and there are approved networks.
            startForeground(1, createForegroundNotification(this));
        }
    }

    private Notification createForegroundNotification(Context context) {

        String channelId = "ForegroundRoamingServiceChannel";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundNotificationChannel(context);
        }


        // To use in the forground service notification
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // FLAG_UPDATE_CURRENT with request code 0 reuses and refreshes a single pending intent on
        // every rebuild.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.foreground_service_title));
        builder.setSmallIcon(R.drawable.ic_foreground_service);
        builder.setContentIntent(contentIntent);
        builder.setShowWhen(false);
        builder.setOngoing(true);
        return builder.build();
    }

    private void createForegroundNotificationChannel(Context context) {
        String channelName = context.getString(R.string.about_dialog_app_name);

        // The id must match the channelId used by the builder. IMPORTANCE_NONE keeps the
        // notification from alerting or showing.
        NotificationChannel channel = new NotificationChannel("ForegroundRoamingServiceChannel", channelName, NotificationManager.IMPORTANCE_NONE);

        NotificationManager notificationManager = (NotificationManager) RoamingGuardApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
}
