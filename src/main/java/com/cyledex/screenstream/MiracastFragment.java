/*
 * Shows the Miracast controls on API 17 or above and an incompatibility notice below that. While
 * the fragment is resumed, it keeps the streaming service started and bound. Once the binding
 * connects, the service is stored and handed to the ad manager.
 */
package com.cyledex.screenstream;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyledex.screenstream.service.ScreenStreamService;
import unnamed.AdManager;

public class MiracastFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance; it is null before connection and after a
	 * disconnect.
	 */
	private static ScreenStreamService screenStreamService;

	private boolean serviceBound;

	public MiracastFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_miracast, container, false);

		View layoutCompat = (View) rootView
				.findViewById(R.id.miracast_layout);
		View layoutIncompat = (View) rootView
				.findViewById(R.id.incompatible_layout);
		// JELLY_BEAN_MR1 is API 17, so on API 16 the Miracast layout is gone and the incompatible
		// one is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			layoutCompat.setVisibility(View.VISIBLE);
			layoutIncompat.setVisibility(View.GONE);
		} else {
			layoutCompat.setVisibility(View.GONE);
			layoutIncompat.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// start the service and bind to it:
		getActivity().startService(new Intent(getActivity(), ScreenStreamService.class));
		// startService comes first because flag 0 does not create the service. The returned flag
		// records whether onPause must unbind.
		serviceBound = getActivity().bindService(new Intent(getActivity(), ScreenStreamService.class), serviceConnection, 0);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unbinds whenever the binding in onResume succeeded.
		if (serviceBound) {
			getActivity().unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			screenStreamService = ((ScreenStreamService.LocalBinder) binder)
					.getService();

			AdManager.showAdsOnStart(getActivity(), screenStreamService);
		}

		public final void onServiceDisconnected(ComponentName name) {
			screenStreamService = null;
		}
	};
}
