/*
 * Finds the user's location, downloads nearby hotspots for it, and lists up to twenty of them
 * sorted by distance; tapping a row opens a map to that hotspot. locationUpdate checks location
 * permission, then requestForLocation asks LocalLocationProvider for a fix. Its callback passes
 * the coordinates as strings to setupHotspotContainer, which starts a DownloadNearestHotspots task
 * whose listener either fills the list or shows a failure message. The fragment also swaps the
 * hotspot container for a no-connection panel, turns the status banner's button into a stop button
 * through a Handler, and handles the login-details and help actions from a pop-up. Several methods
 * look views up through the layout field, so it must hold the inflated root before they run.
 */
package com.bt.mnie.wispr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bt.mnie.btwificonfig.Bubbledata;
import com.bt.mnie.helpScreens.ContextualHelpDialog;
import com.bt.reporting.omniture.AMCHelper;
import com.peltario.common.LocalLocationProvider;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Receives the two button callbacks from IncorrectDetailsPopUp besides managing the hotspot list.
 */
public class StatusFragment extends Fragment implements IncorrectDetailsPopUp.OnViewHelpClickedListener,
		IncorrectDetailsPopUp.OnUpdateLoginDetailsClickedListener {

	private boolean connected = false;
	private RotaryWebview rotateWebview;
	private LocalHotspot selectedHotspot;
	private RelativeLayout tabletNoConnect;

	public static interface ConnectionChangeListener {
		public void ConnectionChange(boolean isconnected, boolean requestedConnection);
	}

	private View layout;
	private View hotSpotContainer;
	/**
	 * Static, so the flag is shared by every instance; both pop-up callbacks clear it.
	 */
	public static boolean dialogShown;

	private TextView nearest_hotspot_info;
	private ListView hotspots;
	/**
	 * Coordinates of the last successful fix, set in requestForLocation's callback.
	 */
	private double latitude, longitude;
	private ImageView revealHideIcon;
	private String currentLat;
	private String currentLng;
	private Context c;
	private StatusBanner statusBanner;
	private BroadcastReceiver wisprManagerReceiver;

	/**
	 * Sorts the given list in place by LocalHotspot's natural ordering, so the caller's list is
	 * reordered too, and row positions follow that sorted order.
	 */
	private class HotspotListAdapter extends ArrayAdapter<LocalHotspot> {
		private Context context;
		public static final int LIST_ITEMS = 3;
		private ArrayList<LocalHotspot> values;

		public HotspotListAdapter(Context context, ArrayList<LocalHotspot> values) {
			super(context, R.layout.list_item_hotspot_distance, values);
			this.context = context;
			this.values = values;
			Collections.sort(this.values);
		}

		@Override
		public int getCount() {
			// Caps the rows at 20, for example 35 hotspots show 20 rows and 7 show 7; this matches
			// the 20 passed when the download starts.
			return values.size() < 20 ? values.size() : 20;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			// Reuses a recycled row when the list offers one, and inflates a new one only
			// otherwise.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(R.layout.list_item_hotspot_distance, parent, false);
			} else {
				itemView = convertView;
			}
			TextView hotspot_name = (TextView) itemView.findViewById(R.id.hotspot_name);

			// Name, street address, town and postcode go on separate lines of one text view.
			String address = values.get(position).getName() + "\n" + values.get(position).getBubbledata().getAddress() + "\n"
					+ values.get(position).getBubbledata().getTown() + "\n" + values.get(position).getBubbledata().getPc();

			// A hotspot_address view is only logged if present; all the text still goes into
			// hotspot_name.
			if (itemView.findViewById(R.id.hotspot_address) != null) {
				Log.w("StatusFragment", "There is a address field");
			}

			hotspot_name.setText(address);
			TextView miles_value = (TextView) itemView.findViewById(R.id.miles_value);
			// One decimal place, for example 0.46 becomes "0.5"; String.format uses the default
			// locale, so the separator may be a comma.
			miles_value.setText(String.format("%.1f", values.get(position).getDistanceInMiles()));

			itemView.setFocusable(false);
			// Gives screen readers the name and distance as one description for the row.
			itemView.setContentDescription(values.get(position).getName() + ", "
					+ String.format("%.1f", values.get(position).getDistanceInMiles()) + "miles away");
			return itemView;
		}
	}

	@Override
	public void onDestroy() {
		// Both must be set, since unregistering a receiver that was never registered throws.
		if (c != null && wisprManagerReceiver != null) {
			c.unregisterReceiver(wisprManagerReceiver);
		}
		if (hotspotTask != null) {
			// Stops a pending download; the listener also checks getActivity() in case it still
			// runs after detach.
			hotspotTask.cancel(false);
		}
		super.onDestroy();
	}

	/**
	 * Only message code 0 is handled: it shows the banner's stop button and wires its click.
	 */
	private class StatusBarHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				statusBanner.imageButton.setImageDrawable(c.getResources().getDrawable(R.drawable.icn_status_stop));
				statusBanner.imageButton.setContentDescription("Stops hotspot connection");
				statusBanner.imageButton.setVisibility(View.VISIBLE);
				statusBanner.imageButton.setClickable(true);

				statusBanner.imageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Puts the banner into a stopping state with a spinner and hides the
						// button so it can't be pressed twice, then stops the login service.
						statusBanner.noConnectionState();
						statusBanner.setClickable(false);
						statusBanner.statusLabel.setText("Stopping connection to BT Wi-fi hotspot...");
						statusBanner.statusIcon.setVisibility(View.GONE);
						statusBanner.progressBar.setVisibility(View.VISIBLE);
						statusBanner.imageButton.setVisibility(View.GONE);
						stopLoginService();
					}
				});
			}
		}

	}

	/**
	 * Holds the latest download so onDestroy can cancel it; each setupHotspotContainer call
	 * replaces it.
	 */
	private DownloadNearestHotspots hotspotTask;

	private void setupHotspotContainer(View rootView, String mLatitude, String mLongitude) {

		// A detached fragment has no activity to build the task with, so nothing is started.
		if (getActivity() == null) {
			return;
		}
		hotSpotContainer = rootView.findViewById(R.id.hotspot_container);
		hotspots = (ListView) rootView.findViewById(R.id.nearest_hotspot_list);

		hotspots.setFocusable(false);
		nearest_hotspot_info = (TextView) rootView.findViewById(R.id.nearest_hotspot_info);
		// The list stays hidden until the download succeeds.
		hotspots.setVisibility(View.GONE);
		currentLat = mLatitude;
		currentLng = mLongitude;
		hotspotTask = new DownloadNearestHotspots(getActivity(), mLatitude, mLongitude, 20,
				new DownloadNearestHotspots.NearestHotspotsListener() {

					@Override
					public void onDownloadComplete(ArrayList<LocalHotspot> localHotspots) {
						// The result can arrive after detach, when getResources() would throw, so
						// it is dropped.
						if (getActivity() == null) {
							return;
						}
						// A null list means the download failed; an empty list still hides the
						// info text and shows an empty list.
						if (localHotspots == null) {
							nearest_hotspot_info.setText(getResources().getString(R.string.retrieving_local_hotspots_failed));
						} else {
							nearest_hotspot_info.setVisibility(View.GONE);
							hotspots.setVisibility(View.VISIBLE);
							hotspots.setAdapter(new HotspotListAdapter(getActivity(), localHotspots));
							hotspots.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> adapter, View view, int position, long row) {
									// getItem reads the adapter's sorted list, so the position
									// maps to the row the user saw.
									HotspotListAdapter listAdapter = (HotspotListAdapter) adapter.getAdapter();
									selectedHotspot = listAdapter.getItem(position);
									routeToGoogleMap();
								}
							});
						}
					}
				});
		hotspotTask.execute();
	};

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
		// Requires nearest_hotspot_info to have been looked up by an earlier call.
		nearest_hotspot_info.setText(R.string.turn_on_location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Looks the views up again from layout, shows the status text and hides the list. On API 23
	 * and above without fine location permission it asks for fine and coarse location with request
	 * code 0 and waits for onRequestPermissionsResult; otherwise it asks for a fix at once.
	 */
	public void locationUpdate(boolean connected) {
		this.connected = connected;
		nearest_hotspot_info = (TextView) layout.findViewById(R.id.nearest_hotspot_info);
		nearest_hotspot_info.setVisibility(View.VISIBLE);
		hotSpotContainer = layout.findViewById(R.id.hotspot_container);
		hotspots = (ListView) layout.findViewById(R.id.nearest_hotspot_list);
		hotspots.setVisibility(View.GONE);

		nearest_hotspot_info.setText("Getting your location...");
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				nearest_hotspot_info.setText(R.string.locaton_off_prompt_title);
				String permissions[] = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
				requestPermissions(permissions, 0);
			} else {
				requestForLocation();
			}
		} else {
			requestForLocation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only the first result is checked, which is fine location since it was requested first;
		// the request code is not checked, and on denial the permission prompt text stays.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			requestForLocation();
			nearest_hotspot_info.setText("Getting your location...");
		}

	}

	private void routeToGoogleMap() {
		// geo:0,0 with q= searches for the point, and the bracketed part labels the pin, e.g.
		// "geo:0,0?q=51.5,-0.12(Name)&z=10".
		String uriString = "geo:0,0?q=" + selectedHotspot.getLat() + "," + selectedHotspot.getLng() + "(" + Uri.encode(selectedHotspot.getName()) + ")&z=10";
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		// Restricting the intent to the maps app makes resolveActivity return null when that app
		// is absent.
		intent.setPackage("com.google.android.apps.maps");
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(intent);
		} else {
			// Google Maps is not installed: open the directions as a web link instead
			intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr=" + selectedHotspot.getLat() + "," + selectedHotspot.getLng()));
			startActivity(intent);
		}
	}

	/**
	 * Shows the given name, then the street address and postcode in a dismissible dialog; unlike
	 * the list rows, the town is left out.
	 */
	private void showHotspotDetails(String address, Bubbledata bubbledata) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Hotspot information");
		String hotspotInfo = address + "\n" + bubbledata.getAddress() + "\n" + bubbledata.getPc();

		builder.setMessage(hotspotInfo).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	public static interface RotaryWebview {
		void loadUrlAtPosition(int index);

		void setUrls(String[] stringUrl);
	}

	public void setRotaryWebview(RotaryWebview rotateWebview) {
		this.rotateWebview = rotateWebview;
	}

	public void setDisplayNoConnection() {

		// Acts only when revealHideIcon is set; it hides the hotspot list area and shows the
		// tablet no-connection panel.
		if (revealHideIcon != null) {
			hotSpotContainer = layout.findViewById(R.id.hotspot_container);
			tabletNoConnect = (RelativeLayout) layout.findViewById(R.id.tabletNoConnection);
			hotSpotContainer.setVisibility(View.GONE);
			tabletNoConnect.setVisibility(View.VISIBLE);

		}
	}

	public void setReverseDisplayNoConnection() {

		// Same guard as setDisplayNoConnection, restoring the hotspot area and hiding the
		// no-connection panel.
		if (revealHideIcon != null) {
			hotSpotContainer = layout.findViewById(R.id.hotspot_container);
			tabletNoConnect = (RelativeLayout) layout.findViewById(R.id.tabletNoConnection);
			hotSpotContainer.setVisibility(View.VISIBLE);
			tabletNoConnect.setVisibility(View.GONE);
		}
	}

	/**
	 * Must be non-null when the update-login action fires, since it is called without a check.
	 */
	private DetailsActivity.FragmentRequester fragRequester;

	@Override
	public void OnUpdateLoginDetailsClicked() {
		dialogShown = false;
		AMCHelper.getInstance();
		Bundle args = new Bundle();
		args.putBoolean("came_from_Link", false);
		args.putBoolean("verify_credentials", false);
		fragRequester.requestFragment(9, args);
	}

	@Override
	public void OnViewHelpClicked() {
		dialogShown = false;
		new ContextualHelpDialog(getActivity(), "Problems logging into hotspots").show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The helper may be null, so lifecycle data is paused only when it exists.
		if (AMCHelper.getInstance() != null) {
			AMCHelper.getInstance().pauseCollectingLifecycleData();
		}
	}

	public void scrollHotspotListToTop() {
		// Does nothing before the list has been looked up.
		if (hotspots != null) {
			hotspots.smoothScrollToPosition(0);
		}
	}

	/**
	 * A failed request shows the turn-on-location prompt; a fix starts the hotspot download with
	 * the coordinates turned into strings by Double.toString.
	 */
	private void requestForLocation() {
		nearest_hotspot_info.setText("Getting your location...");
		new LocalLocationProvider(new LocalLocationProvider.LocationRequestListener() {

			@Override
			public void onLocationRequestFailed() {
				nearest_hotspot_info.setText(R.string.turn_on_location);

			}

			@Override
			public void onLocationRequestCompleted(Location location) {
				if (location != null) {
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						// Passes the layout root, so setupHotspotContainer finds the list and info
						// views again.
						setupHotspotContainer(layout, Double.toString(latitude), Double.toString(longitude));
					}
				}
			}
		}, getActivity());
	}
}
