/*
 * Collects error traces in a bounded in-memory buffer and forwards them to the Android log. A
 * critical error either opens an error dialog on the given Activity or launches LogCeAct from the
 * application. The dialog's report button emails the exception text, build info and that buffer.
 * Both dialog buttons and cancelling finish the host Activity.
 */
package dk.velrimex.roamingguard.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.ui.LogCeAct;

public class Log {
    private final static String LOGTAG = Log.class.getSimpleName();
    /**
     * Public so the report button can append the whole buffer to the error email.
     */
    public static StringBuilder log = new StringBuilder(18000);

    private static void logappend(final String message) {
        log.append(message);
        log.append('\n');
        // Trims from the front once the buffer passes 17500 chars, dropping the oldest 7000. For
        // example, a length of 17600 becomes 10600.
        if (log.length() > 17500) {
            log.delete(0, 7000);
        }
    }

    public static void d(final String tag, final Object message) {
    }

    /**
     * Sends the message with its stack trace to the Android log under a "Roaming Guard-" prefixed
     * tag. The full trace text also goes into the buffer.
     */
    public static void e(final String tag, final String message, final Exception e) {
        android.util.Log.e("Roaming Guard-" + tag, message, e);
        logappend("Roaming Guard-" + tag + "-" + android.util.Log.getStackTraceString(e));
    }

    /**
     * Stores the exception in the app instance field e, then starts LogCeAct from the application
     * context. Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startLogCeAct(final Exception e) {
        RoamingGuardApp.instance.e = e;
        Intent log_ce_act_intent = new Intent(RoamingGuardApp.instance, LogCeAct.class);
        log_ce_act_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RoamingGuardApp.instance.startActivity(log_ce_act_intent);
    }

    /**
     * Logs first so the buffer already holds this trace when the dialog's report is built.
     */
    public static void ce(Activity activity, final Exception e) {
        e(LOGTAG, "Critical error", e);
        showDialog(activity, R.string.err, e);
    }

    private static void showDialog(Activity activity, int titleId, final Exception exception) {
        d("Roaming Guard", "showDialog()");
        DialogFragment newFragment = LogAlertDialogFragment.newInstance(activity, titleId, exception);
        newFragment.show(activity.getFragmentManager(), "errordialog");
    }

    public static class LogAlertDialogFragment extends DialogFragment {
        private final static String TAG = LogAlertDialogFragment.class.getSimpleName();
        /**
         * The Activity the dialog is shown on; onCreateDialog sets it again after a rotation.
         */
        private Activity activity = null;

        @Override
        public void onCancel(DialogInterface dialog) {
            Log.d(TAG, "onCancel()");
            super.onCancel(dialog);
            // Cancelling also finishes the Activity, as both buttons do.
            if (activity != null) activity.finish();
        }

        public static LogAlertDialogFragment newInstance(Activity act, int titleId, final Exception e) {
            Log.d(TAG, "newInstance()");
            LogAlertDialogFragment f = new LogAlertDialogFragment();
            f.activity = act;
            Bundle args = new Bundle();
            args.putInt("title", titleId);
            // Only toString() of the exception goes into the arguments, so the "Stacktrace" in the
            // report holds that line and not the frames.
            args.putString("exception", e.toString());
            f.setArguments(args);
            f.setRetainInstance(true); // Keep the fragment across configuration changes.
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Log.d(TAG, "onCreateDialog()");
            // After recreation the stored Activity is stale, so the current one is taken from the
            // fragment.
            activity = getActivity();
            int title = getArguments().getInt("title");
            final String message = getArguments().getString("exception");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(title) + "-Roaming Guard");
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.report), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The email body is the description prompt, a separator, the exception text,
                    // build info, and then the log buffer.
                    String errormessage =
                            activity.getString(R.string.please_type_error_description) + "\n\n\n---\n";
                    errormessage = errormessage + "\n" + "Stacktrace:" + "\n" + message;
                    errormessage = errormessage + "\n\n" + Utils.createBuildInfo(activity);
                    errormessage = errormessage + "\n\n" + log;

                    Utils.sendInformation(activity, "Errorreport-Roaming Guard", errormessage);

                    // Finishing after sending means the error screen does not remain open.
                    activity.finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.finish();
                }
            });

            return builder.create();
        }
    }
}
