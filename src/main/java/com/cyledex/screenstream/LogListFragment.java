/*
 * Shows a newest-first, two-line list of timestamped log entries, fed by client join and leave
 * broadcasts from the streaming service. The fragment binds to the service and registers its
 * receiver in onResume and drops both in onPause, so it gets messages only while resumed. The
 * receiver posts to the UI thread and calls addLogMessage, which formats the entry and refreshes
 * the adapter. The bound service reference decides whether the copy menu item is shown.
 */
package com.cyledex.screenstream;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogListFragment extends ListFragment {

	/**
	 * Static, so every instance shares the service set by whichever connection callback ran last;
	 * it is null until bound and after a disconnect.
	 */
	private static ScreenStreamService screenStreamService;

	/**
	 * Backing list of the adapter; each map holds a "time" and a "message" key, mapped to text1
	 * and text2 in onCreate.
	 */
	private List<Map<String, String>> logEntries = new ArrayList<>();

	private SimpleAdapter logAdapter = null;

	public LogListFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logAdapter = new SimpleAdapter(getActivity(), logEntries,
				android.R.layout.simple_list_item_2, 
				new String[] { "time", "message" }, new int[] { android.R.id.text1, android.R.id.text2 });
        setListAdapter(logAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent intent = new Intent(getActivity(), ScreenStreamService.class);
		// Flag 0 binds only to a service that is already running; it does not create the service.
		getActivity().bindService(intent, serviceConnection, 0);
	 	getActivity().registerReceiver(
				logReceiver,
				new IntentFilter(ScreenStreamService.NOTIFICATION_RECEIVER));
	}

	@Override
	public void onPause() {
		super.onPause();

		getActivity().unregisterReceiver(logReceiver);
	 	getActivity().unbindService(serviceConnection);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_loglist, container, false);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.fragment_loglist, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Copy is shown only while a bound service reports running; a menu without the item is
		// left alone.
		if (screenStreamService == null || !screenStreamService.running) {
			if (menu.findItem(R.id.menu_copy) != null) {
				menu.findItem(R.id.menu_copy).setVisible(false);
			}
		} else {
			if (menu.findItem(R.id.menu_copy) != null) {
				menu.findItem(R.id.menu_copy).setVisible(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_clear_logs) {
			// Clearing changes the adapter's own list, so notifyDataSetChanged is enough to empty
			// the view.
			logEntries.clear();
			if (logAdapter != null) {
				logAdapter.notifyDataSetChanged();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Adds a log entry at the top of the list; client added/removed messages are
	 * formatted as "TYPE//client".
	 *
	 * @param message
	 */
	public void addLogMessage(String message) {
		Map<String, String> logEntry = new HashMap<>();
		logEntry.put("time", SimpleDateFormat.getDateTimeInstance().format(new Date()));

		// Messages are split on "//", so "CLIENT_ADDED//x" gives the parts CLIENT_ADDED and x, and
		// x fills the string resource; any other text is logged as it is.
		String[] parts = message.split("//");
		if (parts[0].equals("CLIENT_ADDED")) {
			// getString needs an attached fragment, so while detached a client entry keeps only
			// its time.
			if (isAdded()) {
				logEntry.put("message", getString(R.string.client_added_message, parts[1]));
			}
		} else if (parts[0].equals("CLIENT_REMOVED")) {
			if (isAdded()) {
				logEntry.put("message", getString(R.string.client_removed_message, parts[1]));
			}
		} else {
			logEntry.put("message", message);
		}
		// Inserting at index 0 keeps the newest entry first.
		logEntries.add(0, logEntry);

		if (logAdapter != null) {
			logAdapter.notifyDataSetChanged();
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public final void onServiceConnected(ComponentName name, IBinder service) {
			screenStreamService = ((ScreenStreamService.LocalBinder) service).getService();
		}

		public final void onServiceDisconnected(ComponentName name) {
			screenStreamService = null;
		}
	};

	/**
	 * Logs client added/removed messages broadcast by the service.
	 */
	private BroadcastReceiver logReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				final String message = bundle.getString("com.cyledex.screencast.gstreamerMessage");

				if (message != null) {
					if (isAdded()) {
						// Only CLIENT_ADDED and CLIENT_REMOVED messages reach the list; other
						// service messages are dropped here.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String[] parts = message.split("//");
								if (parts[0].equals("CLIENT_ADDED")) {
									addLogMessage(message);
								} else if (parts[0].equals("CLIENT_REMOVED")) {
									addLogMessage(message);
								}
							}
						});
					}
				}
			}
		}
	};
}
