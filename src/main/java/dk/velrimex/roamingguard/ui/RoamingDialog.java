/*
 * Builds a retained dialog describing the current roaming state. Its text and animated image
 * depend on whether the "dialog" argument is the disable action, and it also shows the current
 * network's flag, MCC/MNC and country read from RoamingGuardApp.instance. The neutral button
 * switches the polling alarm off and finishes the host activity. Cancelling shows a toast, removes
 * the disable-tagged fragment, dismisses the dialog and recreates the activity.
 */
package dk.velrimex.roamingguard.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.logic.NetworkAndData;

public class RoamingDialog extends DialogFragment {

	/**
	 * The action string goes into the arguments so it survives re-creation, and retaining the
	 * instance keeps the fragment across configuration changes.
	 */
	public static RoamingDialog newInstance(final String dialog) {
	    final RoamingDialog dialogFragment = new RoamingDialog();
	    Bundle bundle = new Bundle();
	    bundle.putString("dialog", dialog);
	    dialogFragment.setArguments(bundle);
	    dialogFragment.setRetainInstance(true);
	    return dialogFragment; 
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		confirmToast();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The argument must be present, as newInstance ensures. Any value other than the disable
		// action, including the enable action, takes the else branch below.
		final String dialog = getArguments().getString("dialog");
		
		// Inflating through a themed context gives the custom view the dialog style. The parent is
		// null because the view has no parent until setView attaches it, which is why the lint
		// warning is suppressed.
		Context context = new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle);

		@SuppressLint("InflateParams")
		View view = View.inflate(context, R.layout.roaming_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.AppCompatAlertDialogStyle);
		builder.setIcon(2131165533);
		builder.setTitle(2131624321);
		builder.setNeutralButton(2131623985,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						RoamingGuardApp.instance.update_polling_alarm(false);
						getActivity().finish();
					}
				});

		TextView networkStatus = view.findViewById(R.id.networkStatus);
		TextView instruction = view.findViewById(R.id.instruction);
		ImageView imageView1 = view.findViewById(R.id.imageView1);
		imageView1.setBackgroundResource(0);
		
		if (dialog.contentEquals("dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE")) {
			// Disable case: the status line differs between national and other roaming, while the
			// instruction and image are fixed.
			if (NetworkAndData.isNetworkNationalRoaming())
				networkStatus.setText(2131624347);
			else
				networkStatus.setText(2131624346);
			
			instruction.setText(2131624318);
			imageView1.setBackgroundResource(2131165583);
		} else {
			networkStatus.setText(2131624348);
			
			instruction.setText(2131624317);
			// Enable case: the image depends on whether the network is connected or connecting.
			if (NetworkAndData.isNetworkConnectedOrConnecting())
				imageView1.setBackgroundResource(2131165574);
			else
				imageView1.setBackgroundResource(2131165566);
		}
		// The cast requires the background to be an animation-list drawable. Each branch above
		// sets one, replacing the cleared background.
		AnimationDrawable frameAnimation = (AnimationDrawable) imageView1
				.getBackground();
		frameAnimation.start();

		ImageView imageView2 = view.findViewById(R.id.imageView2);
		TextView countryAndShortcode = view
				.findViewById(R.id.countryAndShortcode);
		TextView network = view.findViewById(R.id.network);
		
		// An empty MCC means there is no network data, so a generic image and fallback text are
		// shown and the network line is hidden. For example, MCC "238", MNC "01" and ISO "se" give
		// "<mcc label>: 238 <mnc label>: 01" and "SE - <country name>".
		if (RoamingGuardApp.instance.mMcc.equals("")) {
			imageView2.setImageResource(2131165516);
			network.setVisibility(View.GONE);
			countryAndShortcode.setText(getText(2131624355));
		} else {
			int currentFlagResourceId = RoamingGuardApp.instance
					.getFlagImageResourceId(RoamingGuardApp.instance.currentCountryIso,
							RoamingGuardApp.instance.mMcc);
			imageView2.setImageResource(currentFlagResourceId);
			network.setText(getString(2131624278) + ": "
					+ RoamingGuardApp.instance.mMcc + " "
					+ getString(2131624280) + ": "
					+ RoamingGuardApp.instance.mMnc);
			String currentCountryShortcode = RoamingGuardApp.instance.currentCountryIso
					.toUpperCase();
			String currentCountryName = RoamingGuardApp.instance
					.getCountryName(RoamingGuardApp.instance.currentCountryIso);
			countryAndShortcode.setText(currentCountryShortcode + " - "
					+ currentCountryName);
			network.setVisibility(View.VISIBLE);
		}

		builder.setView(view);

		return builder.create();
	}

	/**
	 * Only a fragment shown under the disable tag is found and removed. When RoamingDialogAct
	 * hosts the dialog, recreate runs its onCreate again with the same intent, which shows a fresh
	 * dialog.
	 */
	void confirmToast() {
		Toast.makeText(getActivity(), 2131624316,
				Toast.LENGTH_LONG).show();
		Fragment roamingDialog = getFragmentManager().findFragmentByTag
		        ("dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE");
        if (roamingDialog != null) {
        	getFragmentManager().beginTransaction().remove(roamingDialog).commit();
        }
		getDialog().dismiss();
		dismiss();
		getActivity().recreate();
	}
}
