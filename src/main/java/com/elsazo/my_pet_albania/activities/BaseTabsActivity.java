/*
 * Hosts the main tabbed screen for the selected watch. On creation it runs the startup permission
 * flow, wires the header buttons (settings, watch switcher, watch finder, event log, profile
 * picture) and starts a download of the watch's data. The DownloadWatchInfo response stores the
 * parsed data in the static info field and sets the nickname. On a first load it also builds the
 * ViewPager and TabLayout, hides the loading overlay and broadcasts "DATA" so other views refresh.
 * Picking another watch saves the choice, updates the watch id in Utils and repeats the download;
 * profile pictures go through permission checks to onActivityResult, which saves a file path keyed
 * by the watch nickname that setImageProfile reads back.
 */
package com.elsazo.my_pet_albania.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;
import android.support.design.widget.TabLayout.ViewPagerOnTabSelectedListener;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.MyViewPager;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.TypeFaceUtil;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.adapters.AllWatchesAdapter;
import com.elsazo.my_pet_albania.adapters.EventLogAdapter;
import com.elsazo.my_pet_albania.adapters.FragmentsPagerAdapter;
import com.elsazo.my_pet_albania.fragments.FragmentMapPath;
import com.elsazo.my_pet_albania.items.ItemLogEvent;
import com.elsazo.my_pet_albania.items.LocaleHelper;
import com.elsazo.my_pet_albania.items.WatchInfo;
import com.elsazo.my_pet_albania.items.WatchNickname;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseTabsActivity extends FragmentActivity
{

	/**
	 * Tag for this class's log output; it is also passed to Utils.getErrorResponse so error
	 * reports carry the same tag.
	 */
	private static String LOG = "BaseTabsActivity";

	// gcm
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Preference key for the version code stored next to the registration ID; getRegistrationId
	 * compares it with the installed version code.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	String regid;

	// custom toast
	CustomToast myToast;

	/**
	 * Position, in Utils.getAllWatches(), of the watch last picked in the switcher dialog; static
	 * so other code can read it without this instance.
	 */
	public static int mSelectedWatch;

	/**
	 * Watch data parsed from the last successful app-data response; it stays null until that
	 * response arrives and is read when the call permission is granted.
	 */
	public static WatchInfo info;

	private ListView lvLogs;

	/**
	 * Set to this instance in onCreate so the load runnable and DownloadWatchInfo can reach the
	 * activity through a static field.
	 */
	public static Activity activity;

	public static TextView txtNicname;

	/**
	 * Kept as a field so a repeated click on the switcher icon does not stack a second dialog
	 * while one is showing.
	 */
	Dialog dialogAllWatches;

	private TabLayout tabLayout;
	public MyViewPager viewPager;

	/**
	 * Page opened on the first load, and also the tab whose selected icon is applied then; it must
	 * stay within 0 to 3 to index the icon arrays.
	 */
	public int startPosition = 0;

	// loading
	private RelativeLayout rlLoading;

	// image
	private ImageView ivProfile;
	private ImageView ivCamera;
	private ImageView ivAllWatches;

	boolean showWatches = true;

	private PackageManager pm;
	// loading
	public RelativeLayout rlFullView;

	/**
	 * True until the first successful data load. While it is true, no progress dialog is shown
	 * because the full-screen loading overlay is already visible; the first success hides that
	 * overlay and clears the flag.
	 */
	private boolean firstStart = true;

	/**
	 * Unselected tab icons, one per tab position from 0 to 3. The tab listener swaps entries
	 * between this array and tabIconsSelected by position, so both arrays must have the same
	 * length and order as the pager's pages.
	 */
	private int[] tabIcons =
	{ R.drawable.location2, R.drawable.footprints2, R.drawable.intercom2, R.drawable.health_rewards2

	};

	private int[] tabIconsSelected =
	{ R.drawable.location_2, R.drawable.footprints_2, R.drawable.intercom_2, R.drawable.health_rewards_2

	};

	/**
	 * Wraps the base context with the saved language before any resources are loaded, so strings
	 * resolve in that locale; an empty saved value keeps the system locale.
	 */
	@Override
	protected void attachBaseContext(Context base)
	{
		String lang = Preferences.getLang(base.getApplicationContext());
		if (!lang.isEmpty())
			super.attachBaseContext(LocaleHelper.wrap(base, lang));
		else
			super.attachBaseContext(base);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.e(LOG, "onCreate()");

		// Check device for Play Services APK.
		Log.d(LOG, "play services = " + checkPlayServices());

		// apply font
		TypeFaceUtil.setDefaultFont(this, "MONOSPACE", "fonts/Tele-GroteskNor.ttf");
		TypeFaceUtil.setDefaultFont(this, "SERIF", "fonts/Tele-GroteskFet.ttf");

		// initiate volly
		MyVolley.init(this);

		myToast = new CustomToast();

		// close dialog of previous activity
		try
		{
			// Closes the dialog left open by MainActivity; any exception is caught and printed so
			// startup continues.
			MainActivity.closeDialog();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// check language from previous activity
		String newLang = Preferences.getString(this, "language", "");
		// A non-empty "language" preference is reapplied through Utils.changeLanguage before the
		// layout is inflated, so the views are created with it.
		if (!newLang.equals(""))
		{
			// save new language
			Utils.changeLanguage(this, newLang);
		}

		setContentView(R.layout.activity_base_tabs);

		// The status bar colour can only be set from API 21, so older versions skip this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.ColorPrimaryDark));
		}

		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		rlFullView = (RelativeLayout) findViewById(R.id.rl_base_container);

		// This must be set before load.run(), because the permission dialogs inside it are opened
		// on BaseTabsActivity.activity.
		activity = this;

		// Runs the permission flow directly, on the main thread, before the views are wired.
		load.run();

		// The current credentials are saved only when both the username and the password are
		// non-empty.
		if ((!Utils.getUserName().equals("")) && (!Utils.getUserPassword().equals("")))
		{
			Preferences.putString(this, "Username", Utils.getUserName());
			Preferences.putString(this, "Password", Utils.getUserPassword());
		}

		// settings
		ImageView settings = (ImageView) findViewById(R.id.iv_settings);
		settings.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Log.e("BaseTabsActivity", "Settings click");
				Intent intent = new Intent(BaseTabsActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});

		// all watches
		ivAllWatches = (ImageView) findViewById(R.id.iv_all_watches);

		// With fewer than two watches there is nothing to switch to, so the icon is hidden.
		// INVISIBLE keeps its space in the layout.
		if (Utils.getAllWatches().size() < 2)
			ivAllWatches.setVisibility(View.INVISIBLE);
		else
			ivAllWatches.setVisibility(View.VISIBLE);

		ivAllWatches.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Log.e(LOG, "all watches click");

				// A new dialog is built only when none exists or the last one is no longer
				// showing.
				if (dialogAllWatches == null
						|| !dialogAllWatches.isShowing())
				{

					Log.e("BaseTabsActivity", "Show dialog all watches");
					dialogAllWatches = new Dialog(BaseTabsActivity.this, R.style.DialogTheme);
					dialogAllWatches.setContentView(R.layout.custom_dialog_all_watches);
					// Anchors the dialog to the top-left and removes the dimming, so it opens like
					// a drop-down under the header.
					dialogAllWatches.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
					dialogAllWatches.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

					// set list
					ListView listView = (ListView) dialogAllWatches.findViewById(R.id.lv_all_watches);
					ArrayList<WatchNickname> allWatches = Utils.getAllWatches();
					final AllWatchesAdapter adapterAllWatches = new AllWatchesAdapter(BaseTabsActivity.this, R.layout.custom_dialog_all_watches, allWatches);

					RelativeLayout rlDialogBackground = (RelativeLayout) dialogAllWatches.findViewById(R.id.rl_dialog_background);
					// Tapping the background around the list closes the dialog.
					rlDialogBackground.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{

							if ((dialogAllWatches != null) && (dialogAllWatches.isShowing()))
								dialogAllWatches.dismiss();
						}
					});

					listView.setAdapter(adapterAllWatches);

					listView.setOnItemClickListener(new OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{

							// The list position is also the index into Utils.getAllWatches(),
							// because the adapter is built from that same list.
							mSelectedWatch = position;
							// Stores the chosen id under a per-user key, the username followed by
							// "SELECTED_WATCH", so each account keeps its own selection.
							Preferences.putString(BaseTabsActivity.this, Utils.getUserName() + "SELECTED_WATCH",
									Utils.getAllWatches().get(position).getId());

							// An empty id is still saved above but not applied, so the previously
							// active watch id stays in use for the download below.
							if (!Utils.getAllWatches().get(position).getId().equals(""))
								Utils.setWatchId(Utils.getAllWatches().get(position).getId());

							// Reloads data for the chosen watch. Passing isFirst as true makes the
							// response rebuild the pager and tabs at startPosition and reload the
							// profile picture.
							getInfo(true, true);

							// refresh data
							adapterAllWatches.notifyDataSetChanged();

							try
							{
								// Tells the map fragment to treat its next update as the first one
								// for the newly selected watch.
								FragmentMapPath.firstTime = true;
							} catch (Exception e)
							{
								e.printStackTrace();
							}

							// send broadcast to change values if on
							Intent intent = new Intent("DATA");
							sendBroadcast(intent);

							dialogAllWatches.dismiss();
						}
					});

					dialogAllWatches.show();
				}
			}
		});

		ImageView btnWatchFinder = (ImageView) findViewById(R.id.iv_find_watch);
		btnWatchFinder.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// A new finder dialog is created on each click and is not kept in a field.
				final Dialog dialog = new Dialog(BaseTabsActivity.this, R.style.DialogTheme);
				dialog.setContentView(R.layout.custom_dialog_watch_finder);

				Button btnWatchFinderClose = (Button) dialog.findViewById(R.id.btn_watch_finder_close);
				btnWatchFinderClose.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

				Button btnFindWatch = (Button) dialog.findViewById(R.id.btn_watch_finder);
				btnFindWatch.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Each tap sends one find request, and the dialog stays open so the
						// request can be repeated.
						startWatchRinging();
					}
				});

				dialog.show();
			}
		});

		ImageView btnWatchAlarm = (ImageView) findViewById(R.id.iv_log_alarms);
		btnWatchAlarm.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				final Dialog dialog = new Dialog(BaseTabsActivity.this, R.style.DialogTheme);
				dialog.setContentView(R.layout.custom_dialog_watch_event_log);

				// lvLogs must point at this dialog's list before setAllEvents runs, because the
				// response fills whichever list lvLogs holds when it arrives.
				lvLogs = (ListView) dialog.findViewById(R.id.lv_event_log);
				setAllEvents();

				Button btnWatchAlarmClose = (Button) dialog.findViewById(R.id.btn_watch_event_log_close);
				btnWatchAlarmClose.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		ivProfile = (ImageView) findViewById(R.id.iv_picture);
		ivCamera = (ImageView) findViewById(R.id.iv_camera);

		// Shows the picture saved for the current nickname, or the camera placeholder if there is
		// none.
		setImageProfile();

		// makePicture uses this to check whether the device has a camera.
		pm = getPackageManager();

		ivProfile.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.i(LOG, "ivProfile clicked");
				openDialogChooseImageSource();
			}
		});

		ivCamera.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Log.i(LOG, "ivCamera clicked");
				openDialogChooseImageSource();
			}
		});

		txtNicname = (TextView) findViewById(R.id.txt_nickname);

		// This is the first download. Because firstStart is still true, no progress dialog is
		// shown over the loading overlay.
		getInfo(true, true);
	}

	/**
	 * Each picture choice dismisses this dialog right after starting its permission or intent
	 * flow. Since setCancelable(false) is set, only Cancel or one of the two choices closes it.
	 */
	public void openDialogChooseImageSource()
	{
		final Dialog dialogChooseImageSource = new Dialog(this, R.style.DialogTheme);
		dialogChooseImageSource.setContentView(R.layout.custom_dialog_select_icons);

		final ImageView camera = (ImageView) dialogChooseImageSource.findViewById(R.id.iv_camera);
		final ImageView gallery = (ImageView) dialogChooseImageSource.findViewById(R.id.iv_gallery);
		Button btnCancel = (Button) dialogChooseImageSource.findViewById(R.id.btn_cancel);

		btnCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialogChooseImageSource.dismiss();
			}
		});

		camera.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				makePicture();

				dialogChooseImageSource.dismiss();
			}
		});

		gallery.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				getPictureFromGallery();

				dialogChooseImageSource.dismiss();
			}
		});

		dialogChooseImageSource.setCancelable(false);
		dialogChooseImageSource.show();
	}

	/**
	 * Both picture sources are handled the same way. The bitmap is copied into MediaStore, the
	 * resulting file path is saved under the watch nickname, the bitmap is made square and
	 * cropped, and it replaces the camera icon; then "image" is broadcast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.e(LOG, "picture 3");
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode)
		{

		case Utils.TAKE_PICTURE:
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Log.e(LOG, "picture 3");
				if (intent != null)
				{
					Log.e(LOG, "picture 5");
					// The capture intent is started without an output URI, so the result carries
					// only a small bitmap in the "data" extra.
					Bitmap capPicture = (Bitmap) intent.getExtras().get("data");
					// Inserting the bitmap into MediaStore gives a file path. That path, not the
					// bitmap, is what setImageProfile reloads later.
					Uri tempUri = getImageUri(this, capPicture);
					// The preference key is the watch nickname, so each watch keeps its own
					// picture.
					Preferences.putString(this, Utils.getWatchNickname(), getRealPathFromURI(tempUri));
					Log.e(LOG, "profile image is " + getRealPathFromURI(tempUri));

					Bitmap bmp = Utils.getQuadradBitmap(capPicture);
					Bitmap output = Utils.getCroppedBitmap(bmp);

					if (output != null)
					{
						ivProfile.setImageBitmap(output);
						ivProfile.setVisibility(View.VISIBLE);
						ivCamera.setVisibility(View.INVISIBLE);
					}

					try
					{
						Intent broadcastIntent = new Intent("image");
						sendBroadcast(broadcastIntent);
					} catch (Exception e)
					{
						e.printStackTrace();
						Log.e(LOG, "exception occured " + e.toString());
					}
				}
			}
			break;
		}

		case Utils.GET_PICTURE_FROM_GALLERY:
		{
			if (resultCode == RESULT_OK)
			{
				Log.e(LOG, "picture 3");
				if (intent != null)
				{
					// The picked content URI is turned into a file path through the MediaStore
					// DATA column, and the file at that path is decoded.
					Uri selectedImage = intent.getData();
					String[] filePath =
					{ MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePath[0]);
					String picturePath = c.getString(columnIndex);
					c.close();
					Bitmap capPicture = BitmapFactory.decodeFile(picturePath);

					if (capPicture == null)
						Log.d(LOG, "image bitmap is null");

					// Like a camera capture, the picked image is stored in MediaStore as a new
					// copy, so both sources end up with the same kind of saved path.
					Uri tempUri = getImageUri(this, capPicture);
					Preferences.putString(this, Utils.getWatchNickname(), getRealPathFromURI(tempUri));
					Log.e(LOG, "profile image is " + getRealPathFromURI(tempUri));

					Bitmap bmp = Utils.getQuadradBitmap(capPicture);

					Bitmap output = Utils.getCroppedBitmap(bmp);

					ivProfile.setImageBitmap(output);
					ivProfile.setVisibility(View.VISIBLE);
					ivCamera.setVisibility(View.INVISIBLE);

					try
					{

						Intent broadcastIntent = new Intent("image");
						sendBroadcast(broadcastIntent);
					} catch (Exception e)
					{
						e.printStackTrace();
						Log.e(LOG, "exception occured " + e.toString());
					}
				}
			}
			break;
		}
		}
	}

	/**
	 * Asks the server to make the current watch ring. A response with "isok" true shows a "request
	 * sent" toast; a false or missing "isok" shows nothing.
	 */
	private void startWatchRinging()
	{
		String updateRequest = Utils.baseUrl + "watch/find?id=" + Utils.getWatchId();

		Log.e(LOG, "watch id " + Utils.getWatchId());

		MyVolley.requestJSONObject(updateRequest, new Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.e(LOG, "OnResponse " + response.toString());
				// parsing data
				boolean isok = response.optBoolean("isok", false);

				Log.e(LOG, "watch isok " + isok);
				if (isok)
				{
					myToast.showToast(BaseTabsActivity.this, getResources().getString(R.string.request_send_text), false);
				}
			}

		}, new ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError e)
			{
				Utils.getErrorResponse(BaseTabsActivity.this, e, LOG, myToast, "");
				Log.e(LOG, "onErrorResponse");
				e.printStackTrace();
			}
		}, new HashMap<String, String>(), true, true);
	}

	/**
	 * Sends one request per watch on the account, so every watch gets the language, not only the
	 * selected one.
	 */
	private void saveDeviceLanguageForAccount(String deviceLanguage)
	{
		for (int i = 0; i < Utils.getAllWatches().size(); i++)
		{
			updateLanguage(deviceLanguage, Utils.getAllWatches().get(i).getId());
		}
	}

	/**
	 * The language is sent as the "lang" setting for the given id. The response is only logged,
	 * and an error shows nothing to the user.
	 */
	private void updateLanguage(String deviceLanguage, String id)
	{
		String updateRequest = Utils.baseUrl + "watch/save-settings?id=" + id + "&key=lang&val=" + deviceLanguage;

		Log.e(LOG, "language url = " + updateRequest);
		MyVolley.requestJSONObject(updateRequest, new Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{

				// parsing data
				boolean isok = response.optBoolean("isok", false);

				Log.e(LOG, "watch isok " + isok);
			}

		}, new ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError e)
			{

				Log.e(LOG, "onErrorResponse");
				e.printStackTrace();
			}
		}, new HashMap<String, String>(), true, true);
	}

	/**
	 * Gives each of the four tabs its unselected icon. The tabs must already exist from
	 * setupWithViewPager, so the adapter has to supply at least four pages.
	 */
	private void setupTabIcons()
	{
		tabLayout.getTabAt(0).setIcon(tabIcons[0]);
		tabLayout.getTabAt(1).setIcon(tabIcons[1]);
		tabLayout.getTabAt(2).setIcon(tabIcons[2]);
		tabLayout.getTabAt(3).setIcon(tabIcons[3]);
	}

	/**
	 * Permission flow at startup. Phone state: if granted, or if no rationale is due, registration
	 * starts at once. If a rationale is due, a dialog is shown, but only while the
	 * "fcm_notifications" preference is true (default true). Location: if a rationale is due, a
	 * dialog is shown when "get_my_location" is true. Otherwise the permission is requested with
	 * code Utils.allowMyLocation.
	 */
	private Runnable load = new Runnable()
	{
		@Override
		public void run()
		{
			// Without usable Play Services neither permission is checked, and checkPlayServices
			// may also have finished the activity.
			if (checkPlayServices())
			{
				if (ContextCompat.checkSelfPermission(BaseTabsActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				{
					Log.i(LOG, "check permission status 1");
					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(BaseTabsActivity.this, Manifest.permission.READ_PHONE_STATE))
					{
						Log.i(LOG, "check permission status 2");

						if (Preferences.getBoolean(BaseTabsActivity.this, "fcm_notifications", true))
							Utils.openDialogPermissionDisabled(BaseTabsActivity.activity, "Phone1");

					} else
					{
						Utils.registerInBackground(BaseTabsActivity.this);

						Log.i(LOG, "check permission status 3");
					}
				} else
				{
					Log.i(LOG, "check permission status 4");
					Utils.registerInBackground(BaseTabsActivity.this);
				}

				// Location is checked separately from the phone-state result. When location is
				// already granted, this block does nothing.
				if (ContextCompat.checkSelfPermission(BaseTabsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					Log.i(LOG, "check permission status 1");
					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(BaseTabsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION))
					{
						Log.i(LOG, "check permission status 2");

						if (Preferences.getBoolean(BaseTabsActivity.this, "get_my_location", true))
							Utils.openDialogPermissionDisabled(BaseTabsActivity.activity, "Location");

					} else
					{
						// No explanation needed, we can request the permission.

						Log.i(LOG, "check permission status 3");

						String[] permissions =
						{ Manifest.permission.ACCESS_FINE_LOCATION };
						ActivityCompat.requestPermissions(BaseTabsActivity.this, permissions, Utils.allowMyLocation);
					}
				}

			} else
			{
				Log.e(LOG, "No valid Google Play Services APK found.");
			}
		}
	};

	/**
	 * Runs the task on the thread pool so it runs alongside other AsyncTasks instead of waiting on
	 * the serial executor. isFirst controls whether the pager and tabs are rebuilt, and
	 * showProgress allows the wait dialog.
	 */
	public void getInfo(boolean isFirst, boolean showProgress)
	{
		Log.e(LOG, "getInfo()");
		new DownloadWatchInfo(isFirst, showProgress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * doInBackground only queues work: it posts the progress dialog to the UI thread, enqueues a
	 * Volley request and returns. All result handling, including dismissing the dialog, happens in
	 * the Volley callbacks.
	 */
	public class DownloadWatchInfo extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Created on the UI thread only when the dialog is shown, otherwise it stays null; that is
		 * why each dismiss checks for null first.
		 */
		Dialog pd;
		Map<String, String> parametres = new HashMap<String, String>();
		boolean isFirst = true;
		boolean showProgress = true;

		public DownloadWatchInfo(boolean isFirstdownload, boolean showProgress)
		{
			super();
			this.isFirst = isFirstdownload;
			this.showProgress = showProgress;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The message is read on the worker thread and captured as final by the UI runnable.
			final String wait = getResources().getString(R.string.wait_message);

			try
			{
				// Skips the dialog once the activity is finishing, because showing a dialog on a
				// closing window throws.
				if (!BaseTabsActivity.this.isFinishing())
					BaseTabsActivity.activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{

							try
							{

								// The dialog needs all three conditions. For example, the startup
								// call from onCreate shows none because firstStart is true, while
								// a later watch switch with a network shows one.
								if (showProgress && (Utils.isNetworkAvailable(BaseTabsActivity.this) && (!firstStart)))
								{
									pd = new Dialog(BaseTabsActivity.this, R.style.DialogTheme);
									pd.setContentView(R.layout.custom_progress_dialog);
									TextView pdText = (TextView) pd.findViewById(R.id.txt_progress_text);
									pdText.setText(wait);

									pd.setCancelable(false);
									pd.show();

									Log.i(LOG, "isNetworkAvailable true");
								} else
									Log.i(LOG, "isNetworkAvailable false");
							} catch (Exception e)
							{
								Log.e(LOG, "exception in  pd.show()");
							}
						}
					});

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// Uses the watch id that is current when the task runs, which is why the switcher
			// calls Utils.setWatchId before getInfo.
			String updateRequest = Utils.baseUrl + "watch/app-data?id=" + Utils.getWatchId();
			Log.e(LOG, "watch info " + updateRequest);

			MyVolley.requestJSONObject(updateRequest, new Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					Log.e(LOG, "123 OnResponse");

					// parsing data
					boolean isok = response.optBoolean("isok", false);

					Log.e(LOG, "watch isok " + isok);
					if (isok)
					{

						// Replaces the shared static info; other views read it after the "DATA"
						// broadcast below.
						info = Utils.convertJsonToWatchInfo(response.optJSONObject("data"));

						// When a saved language exists and differs, ignoring case, from the
						// watch's language, the device language is sent to every watch on the
						// account. An empty saved language sends nothing.
						String currentLanguage = Preferences.getString(BaseTabsActivity.this, "language", "");
						if (!currentLanguage.equals(""))
							if (!currentLanguage.equalsIgnoreCase(info.getLang()))
							{
								// if language from accounts is different from
								// current device language
								// save devices language for selected watch
								saveDeviceLanguageForAccount(currentLanguage);

							}

						// set nickname
						txtNicname.setText(info.getNickname());
						// Tapping the nickname opens the watch switcher by simulating a click on
						// its icon.
						txtNicname.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								ivAllWatches.performClick();
							}
						});

						// The pager and tabs are built only when isFirst is true. With isFirst
						// false, only the nickname, the overlay and dialog handling, and the
						// broadcast run.
						if (isFirst)
						{
							setImageProfile();

							viewPager = (MyViewPager) findViewById(R.id.pager);
							FragmentsPagerAdapter adapter = new FragmentsPagerAdapter(BaseTabsActivity.this, getSupportFragmentManager());
							// If the pager view is missing the callback returns here, which also
							// skips hiding the overlay, dismissing the dialog and broadcasting.
							if (viewPager == null)
								return;

							try
							{
								viewPager.setAdapter(adapter);
							} catch (Exception e)
							{
								Log.e(LOG, "exception occured " + e.toString());
							}
							viewPager.setCurrentItem(startPosition);

							findViewById(R.id.devider).setVisibility(View.VISIBLE);

							tabLayout = (TabLayout) findViewById(R.id.tabs);

							tabLayout.setupWithViewPager(viewPager);

							setupTabIcons();

							// Runs after setupTabIcons has reset all four tabs to unselected, so
							// only the start tab shows its selected icon.
							tabLayout.getTabAt(startPosition).setIcon(tabIconsSelected[startPosition]);

							// Extends the pager's own tab listener, so the super calls still move
							// the pages while the icons are swapped by tab position.
							tabLayout.setOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager)
							{
								@Override
								public void onTabSelected(Tab tab)
								{

									int pos = tab.getPosition();
									Log.i(LOG, "onTabSelected position: " + pos);
									tab.setIcon(tabIconsSelected[pos]);

									super.onTabSelected(tab);
								}

								@Override
								public void onTabUnselected(Tab tab)
								{
									super.onTabUnselected(tab);

									int pos = tab.getPosition();

									tab.setIcon(tabIcons[pos]);
								}

								@Override
								public void onTabReselected(Tab tab)
								{
									super.onTabReselected(tab);

									int pos = tab.getPosition();
									Log.i(LOG, "onTabReselected position: " + pos);

								}
							});

						}

						// The first success hides the loading overlay and clears firstStart, which
						// allows progress dialogs on later loads.
						if (firstStart)
						{
							firstStart = false;

							rlLoading.setVisibility(View.GONE);
						}

						try
						{
							if ((pd != null && pd.isShowing()))
							{
								pd.dismiss();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}

						// Tells listeners to re-read the new shared info.
						Intent intent = new Intent("DATA");
						sendBroadcast(intent);
					} else if ((pd != null && pd.isShowing()))
					{
						pd.dismiss();
					}
				}

			}, new ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError e)
				{
					// The dialog is dismissed before the error is reported, so it does not stay
					// over the error message.
					try
					{
						if ((pd != null && pd.isShowing()))
						{
							pd.dismiss();
						}
					} catch (Exception e1)
					{
						e1.printStackTrace();
					}
					Utils.getErrorResponse(BaseTabsActivity.this, e, LOG, myToast, "");
					Log.e(LOG, "onErrorResponse");
					e.printStackTrace();
				}
			}, parametres, true, true);
			return null;
		}
	}

	/**
	 * Fetches the event history of the current watch and fills lvLogs. It is called from the event
	 * log dialog only after lvLogs has been set to that dialog's list.
	 */
	private void setAllEvents()
	{
		final ArrayList<ItemLogEvent> listEvents = new ArrayList<ItemLogEvent>();

		String updateRequest = Utils.baseUrl + "watch/history/events?id=" + Utils.getWatchId();

		// pass parametres
		final HashMap<String, String> parametres = new HashMap<String, String>();
		Log.e(LOG, "watch info " + updateRequest);
		Log.e(LOG, "watch id " + Utils.getWatchId());

		MyVolley.requestJSONObject(updateRequest, new Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.e(LOG, "OnResponse " + response.toString());

				// parsing data
				boolean isok = response.optBoolean("isok", false);

				Log.e(LOG, "watch isok " + isok);

				// "isok" is only logged, and parsing goes ahead either way. A missing "data" or
				// "events" gives an empty list, which still gets an adapter, so the dialog shows
				// an empty log.
				JSONObject jsonObject = response.optJSONObject("data");
				JSONArray eventArray = jsonObject != null ? jsonObject.optJSONArray("events") : null;

				if (eventArray != null)
					try
					{

						for (int i = 0; i < eventArray.length(); i++)
						{
							Log.e(LOG, "event log data " + eventArray.optJSONObject(i).optString("timestamp"));

							// Entries with the all-zero timestamp are left out. For example, three
							// events where one has that timestamp produce two rows.
							if (!eventArray.optJSONObject(i).optString("timestamp").equals("0000 - 00 - 00 00:00:00"))
								listEvents.add(new ItemLogEvent(eventArray.optJSONObject(i).optString("event_name"), eventArray.optJSONObject(i).optString("timestamp")));

						}

					} catch (Exception e)
					{

						e.printStackTrace();
					}

				EventLogAdapter adapterEventLogs = new EventLogAdapter(BaseTabsActivity.this, R.layout.custom_dialog_watch_event_log, listEvents);
				lvLogs.setAdapter(adapterEventLogs);
			}

		}, new ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError e)
			{
				Utils.getErrorResponse(BaseTabsActivity.this, e, LOG, myToast, "");
				Log.e(LOG, "onErrorResponse");
				e.printStackTrace();
			}
		}, parametres, true, true);
	}

	/**
	 * Returns the MediaStore URI of a new copy of the bitmap, or a URI parsed from an empty string
	 * if the insert returns null.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage)
	{

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		} catch (Exception e)
		{
			Log.e(LOG, e.toString());
		}

		// insertImage returns the new content URI as a string, or null if the insert fails.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);

		if (path == null)
			return Uri.parse("");

		return Uri.parse(path);
	}

	/**
	 * Looks up the file path in the MediaStore DATA column of the given URI's first row. It
	 * returns "" when the query gives no cursor.
	 */
	public String getRealPathFromURI(Uri uri)
	{
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);

		if (cursor != null)
		{
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String path = cursor.getString(idx);
			cursor.close();
			return path;
		}

		return "";

	}

	/**
	 * Returns true only when Play Services is ready. An error the user cannot fix also finishes
	 * the activity; an error the user can fix just returns false.
	 */
	private boolean checkPlayServices()
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing registration ID.
	 */
	private String getRegistrationId(Context context)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		String registerUser = prefs.getString("registerUser", "");
		Log.e(LOG, "registerUser is " + registerUser);
		// A stored ID counts only if it was saved for the user who is logged in now, compared
		// without regard to case.
		if (!registerUser.equalsIgnoreCase(Utils.getUserName()))
		{
			Log.i(LOG, "Registration not found.");
			return "";
		}

		if (registrationId.isEmpty())
		{
			Log.i(LOG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// A missing stored version reads as Integer.MIN_VALUE, so a saved ID without a version is
		// treated as belonging to another version.
		if (registeredVersion != currentVersion)
		{
			Log.i(LOG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context)
	{
		// the registration ID is kept in the default shared preferences
		return PreferenceManager.getDefaultSharedPreferences(BaseTabsActivity.this);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			// Reads the versionCode of this app's own package. If the package cannot be found, the
			// error is rethrown as a RuntimeException.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e)
		{
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
	 * 
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(LOG, "Saving regId on app version " + appVersion);

		Log.e(LOG, "registering user " + Utils.getUserName());

		SharedPreferences.Editor editor = prefs.edit();
		// The ID, the username and the version are written together, so getRegistrationId can
		// check all three; commit writes them synchronously.
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putString("registerUser", Utils.getUserName());
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	// permission request results
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Request codes: allowPicture is camera plus storage (then capture), allowGallery is storage
		// (then gallery pick), allowToCall is phone call, 104 is registration.
		Log.e(LOG, "onRequestPermissionsResult activity");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
		case 104:
		{
			try
			{
				// grantResults[0] is read inside the try, so an empty result array from a
				// cancelled request is caught instead of crashing.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Log.e(LOG, "Permission is granted");
					Utils.registerInBackground(BaseTabsActivity.this);
				} else
				{
					Log.e(LOG, "Permission is not granted");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return;
		}

		// for handling result of call permission
		case Utils.allowToCall:
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				Log.e(LOG, "Permission is granted");
				// Dials the number held in info, so a download must have completed before this
				// result arrives.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + info.getMsisdn())));
			} else
			{
				Log.e(LOG, "Permission is not granted");
			}
			return;
		}

		// for handling result of open camera permission
		case Utils.allowPicture:
		{
			// Both results must be granted. They come in the order makePicture requested them:
			// camera first, then storage.
			if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED))
			{
				Log.e(LOG, "Permission is granted");
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Utils.TAKE_PICTURE);
				Log.e(LOG, "picture 2");
			} else
			{
				Log.e(LOG, "Permission is not granted");
			}
			return;
		}

		// for handling result of open gallery permission
		case Utils.allowGallery:
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				Log.e(LOG, "Permission is granted");

				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Utils.GET_PICTURE_FROM_GALLERY);
			} else
			{
				Log.e(LOG, "Permission is not granted");
			}
			return;
		}
		}
	}

	// set image profile
	private void setImageProfile()
	{
		Log.e(LOG, "set image profile 1");

		// if image is from device
		String lastPath = Preferences.getString(this, Utils.getWatchNickname(), "");

		// An empty path means no picture has been saved under the current nickname.
		if (!lastPath.equals(""))
		{
			Log.e(LOG, "set image profile 2");
			// next time, image is loaded from device
			Bitmap bitmap = null;

			try
			{
				// The stored path is turned into a file URI to read the image back.
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse("file:///" + lastPath));
				Log.e(LOG, "set image profile 3");
			} catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				Log.e(LOG, "set image profile 4");
				e.printStackTrace();
			}

			try
			{
				Log.e(LOG, "set image profile 5");
				// If loading failed, bitmap is still null when it is passed on. An exception from
				// here switches back to the camera placeholder, while an OutOfMemoryError is only
				// printed and the views stay as they were.
				Bitmap bmp = Utils.getQuadradBitmap(bitmap);
				Bitmap output = Utils.getCroppedBitmap(bmp);
				ivProfile.setImageBitmap(output);
				ivProfile.setVisibility(View.VISIBLE);
				ivCamera.setVisibility(View.INVISIBLE);
			} catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				Log.e(LOG, "set image profile 6");
				ivProfile.setVisibility(View.INVISIBLE);
				ivCamera.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
		} else
		{
			Log.e(LOG, "set image profile 7");

			ivProfile.setVisibility(View.INVISIBLE);
			ivCamera.setVisibility(View.VISIBLE);
		}
	}

	private void makePicture()
	{

		Log.i(LOG, "ivCamera clicked");
		String[] permissions =
		{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

		// On a device without a camera feature, the click does nothing.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			Log.i(LOG, "device has camera");
			if ((ContextCompat.checkSelfPermission(BaseTabsActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
					&& (ContextCompat.checkSelfPermission(BaseTabsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
			{
				Log.i(LOG, "check permission status 4");
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Utils.TAKE_PICTURE);

			} else
			{
				Log.i(LOG, "check permission status 1");
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(BaseTabsActivity.this, Manifest.permission.CAMERA)
						|| (ActivityCompat.shouldShowRequestPermissionRationale(BaseTabsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
				{
					Log.i(LOG, "check permission status 2");

				} else
				{
					Log.i(LOG, "check permission status 3");
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(BaseTabsActivity.this, permissions, Utils.allowPicture);
				}
			}
		}
	}

	private void getPictureFromGallery()
	{

		if (ContextCompat.checkSelfPermission(BaseTabsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			Log.i(LOG, "check permission status 1");
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(BaseTabsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				Log.i(LOG, "check permission status 2");

			} else
			{
				Log.i(LOG, "check permission status 3");
				// No explanation needed, we can request the permission.
				String[] permissions =
				{ Manifest.permission.WRITE_EXTERNAL_STORAGE };
				ActivityCompat.requestPermissions(BaseTabsActivity.this, permissions, Utils.allowGallery);

			}
		} else
		{
			Log.i(LOG, "check permission status 4");
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Utils.GET_PICTURE_FROM_GALLERY);
		}
	}

	@Override
	protected void onResume()
	{
		// Volley is re-initialised with this activity on every resume, before the superclass runs
		// its own resume.
		MyVolley.init(this); // volley on resume

		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		Log.d(LOG, "onDestroy called");
		super.onDestroy();

	}
}
