/*
 * Builds the settings screen for a tracked watch as one list: three header rows (language, map
 * type, account), eight setting rows and two footer links to the terms and the privacy policy. A
 * tap on a row is routed by the row's id to a dialog. Choices are sent through MyVolley or
 * Utils.sendNewSettings, and after an "isok" reply some of them are copied into the shared
 * BaseTabsActivity.info object or into local stores. The code needs onAttach to have stored the
 * host activity, and BaseTabsActivity.info to be loaded before the view is built; when info is
 * null the user is sent to MainActivity instead. The factory reset runs as a chain: a reset
 * request, then a reload of the watch data, then a rebuild of the list through updateTexts, with
 * one progress dialog shown for the whole chain.
 */
package com.elsazo.my_pet_albania.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.weldalia.tcpp.TCAndPP;
import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.MainActivity;
import com.elsazo.my_pet_albania.activities.SettingsActivity;
import com.elsazo.my_pet_albania.adapters.InervalsAdapter;
import com.elsazo.my_pet_albania.adapters.LvSettingsAdapter;
import com.elsazo.my_pet_albania.items.ItemAlarm;
import com.elsazo.my_pet_albania.items.ItemLanguages;
import com.elsazo.my_pet_albania.items.ItemPhoneBook;
import com.elsazo.my_pet_albania.items.ItemSettings;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBaseSettings extends Fragment {
	/**
	 * The headers and footers are kept as fields so that updateTexts can find their text views
	 * again and reload the strings after a language change.
	 */
	ViewGroup headerLanguage, headerAccount, headerMap, footerTC, footerPP;
	/**
	 * Day flags for the do-not-disturb dialog, replaced each time that dialog opens. The day
	 * buttons flip these values, and the activate and deactivate handlers read them to build the
	 * days string.
	 */
	ItemAlarm item;
	View v;
	private ImageView ivMapNormal, ivMapSatelite;
	TextView txtSelectLanguage;
	private TextView txtSelectTCPP;

	/**
	 * Progress dialog shared by resetSettings and getNewDataAndRefreshUI. Whichever callback ends
	 * the reset chain dismisses it, and each dismiss first checks that it is still showing.
	 */
	Dialog pd;

	RelativeLayout rlAccountSettings;
	ListView lv;

	/**
	 * Rows behind settingsAdapter. The item click handler indexes into this list, so it must
	 * always be the list the adapter shows; updateTexts replaces both together.
	 */
	ArrayList<ItemSettings> list;
	/**
	 * Static, and replaced with a new adapter each time the list is rebuilt in onCreateView or
	 * updateTexts.
	 */
	public static LvSettingsAdapter settingsAdapter;

	private static final String LOG = "FragmentBaseSettings";
	
	public static ArrayList<ItemLanguages> listLanguages;
	public static ArrayList<String> listWhitelist;
	public static ArrayList<ItemPhoneBook> listbook;
	/**
	 * Index of the highlighted row in the interval dialog: 0 is "1 Minute" and 4 is "1 Hour", in
	 * the order getIntervals returns. It is set from the watch's current interval when the dialog
	 * opens and from a tapped row.
	 */
	public static int mSelectedInterval = 0;
	/**
	 * selectedIntervl keeps its value between openings of the interval dialog; an empty value
	 * means no row has been tapped yet. selectedLanguage is also read by LanguagesAdapter to
	 * choose which row to highlight.
	 */
	String selectedIntervl = "", selectedLanguage = "";
	private String allLlist = "", listFullPhones = "";

	/**
	 * Created in onCreateView only after the info check passes. Several response handlers skip
	 * their work when it is null.
	 */
	CustomToast myToast;
	private Activity activity;

	/**
	 * The activity field is set in onAttach, which runs before this method. The three headers are
	 * added before setItemClickListener, and their order fixes the offset it uses.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		v = inflater.inflate(R.layout.fragment_base_settinsgs, container,
				false);
		lv = (ListView) v.findViewById(R.id.lv_settings);
		// Headers are added before setAdapter, because on older platform versions ListView rejects
		// addHeaderView once an adapter is set. The order language, map, account is also the order
		// the headers appear on screen.
		addSelectLanguageHeader(inflater);
		addMapHeader(inflater);
		addAccoundHeader(inflater);
		list = fillData();
		settingsAdapter = new LvSettingsAdapter(activity, R.layout.item_settings_lv, list);
		lv.setAdapter(settingsAdapter);
		setItemClickListener();
		// This check runs only after the list is built. When it fails, the fragment starts
		// MainActivity, finishes its host and returns no view, so the footers and myToast are
		// never created.
		if (BaseTabsActivity.info == null) {
			Log.e(LOG, "info is null");
			startActivity(new Intent(activity,
					MainActivity.class));
			activity.finish();
			return null;
		}
		myToast = new CustomToast();
		addTCFooter(inflater);
		addPPFooter(inflater);
		return v;

	}

	private void addPPFooter(LayoutInflater inflater) {
		footerPP = (ViewGroup) inflater.inflate(R.layout.settings_tcpp, lv, false);
		// Passing false for isSelectable means a tap on the footer does not reach the list's item
		// click listener; only the text view's own listener reacts.
		lv.addFooterView(footerPP, null, false);
		// Both footers assign this same field, so it ends up holding the terms text view, which is
		// added last. updateTexts looks up each footer's text by id and does not use this field.
		txtSelectTCPP = (TextView) footerPP
				.findViewById(R.id.txt_select_language);
		txtSelectTCPP.setText(R.string.privacy_policy);
		txtSelectTCPP.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Opens the privacy policy through the TCAndPP library, passing the current user
				// name and the stored language.
				new TCAndPP().readPP(getActivity(), Utils.getUserName(),
						Preferences.getLang(getActivity()));
			}
			
		});
	}

	private void addTCFooter(LayoutInflater inflater) {
		footerTC = (ViewGroup) inflater.inflate(R.layout.settings_tcpp, lv, false);
		lv.addFooterView(footerTC, null, false);
		txtSelectTCPP = (TextView) footerTC
				.findViewById(R.id.txt_select_language);
		txtSelectTCPP.setText(R.string.terms_conditions);
		txtSelectTCPP.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Opens the terms through the TCAndPP library, passing the same user name and
				// language as the privacy footer.
				new TCAndPP().readTC(getActivity(), Utils.getUserName(),
						Preferences.getLang(getActivity()));
			}
			
		});
		
	}

	private void addAccoundHeader(LayoutInflater inflater) {
		headerAccount = (ViewGroup) inflater.inflate(R.layout.settings_account_item, lv, false);
		// Added with isSelectable false, so only rlAccountSettings reacts to taps, not the list's
		// item listener.
		lv.addHeaderView(headerAccount, null, false);
		rlAccountSettings = (RelativeLayout) headerAccount
				.findViewById(R.id.rl_account_settings);
		// Swaps the account settings fragment into settings_container. addToBackStack lets the
		// Back key bring this list back.
		rlAccountSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				FragmentAccountSettings fragment = new FragmentAccountSettings();
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.settings_container, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});

	}

	private void addSelectLanguageHeader(LayoutInflater inflater) {

		headerLanguage = (ViewGroup) inflater.inflate(
				R.layout.settings_select_language, lv, false);
		lv.addHeaderView(headerLanguage, null, false);
		txtSelectLanguage = (TextView) headerLanguage
				.findViewById(R.id.txt_select_language);
		txtSelectLanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				openDialogLanguages();
			}
		});
	}

	private void addMapHeader(LayoutInflater inflater) {
		headerMap = (ViewGroup) inflater.inflate(R.layout.setting_select_map_type, lv, false);
		lv.addHeaderView(headerMap, null, false);

		ivMapNormal = (ImageView) headerMap.findViewById(R.id.iv_map_normal);
		ivMapSatelite = (ImageView) headerMap.findViewById(R.id.iv_map_satelite);

		// The stored "map_type" is 1 for the normal map, which is also the default when nothing is
		// stored. Any other value shows satellite as selected. The gray shape marks the selected
		// half of the two-part switch.
		if (Preferences.getInt(activity, "map_type", 1) == 1) {
			ivMapNormal.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_shape_gray));
			ivMapSatelite.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_shape_right_white));
		} else {
			ivMapNormal.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_shape_left_white));
			ivMapSatelite.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_shape_gray));
		}

		ivMapNormal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the preference and the highlight change here; no request is sent. Code that
				// reads "map_type" sees the new value the next time it reads it.
				Preferences.putInt(activity, "map_type", 1);
				ivMapNormal.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_shape_gray));
				ivMapSatelite.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_shape_right_white));
			}
			
		});
		
		ivMapSatelite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stores 2, the satellite value, and swaps the highlight to the right half.
				Preferences.putInt(activity, "map_type", 2);
				ivMapNormal.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_shape_left_white));
				ivMapSatelite.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.round_shape_gray));
			}
			
		});

	}

	private void setItemClickListener() {
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count the header rows, which are three here. For example, a tap
				// at position 3 gives pos 0, the notifications row. Footer positions never arrive
				// because the footers are not selectable.
				int pos = position - lv.getHeaderViewsCount();
				int settingId = list.get(pos).getId();
				// Branches on the id stored in the row, not on its position, so reordering
				// fillData does not change what a row opens. The nickname row's id has no case and
				// falls through to default, so tapping it does nothing.
				switch (settingId) {
				case Utils.SETTINGS_LOG_OUT:
					openDialogConfirmLogOut();
					break;
				case Utils.SETTINGS_WATCH_INFO:
					openDialogWatchInfo();
					break;
				case Utils.SETTINGS_UPDATE_INTERVAL:
					openDialogUpdateInterval();
					break;
				case Utils.SETTINGS_BATTERY_SAVE_MODE:
					openDialogBatterySaveMode();
					break;
				case Utils.SETTINGS_DND_MODE:
					openDialogDNDMode();
					break;
				case Utils.SETTINGS_AUTO_CALL_MODE:
					openDialogAutoCallMode();
					break;
				case Utils.SETTINGS_PUSH_NOTIFICATIONS:
					openDialogPushNotifications();
					break;
				case Utils.SETTINGS_MAIL_NOTIFICATIONS:
					// The mail dialog needs an email address on the account; with an empty address
					// a toast explains why nothing opens.
					if (!Utils.getEmailAddress().equals("")) {
						openDialogMailNotifications();
					} else {
						myToast.showToast(activity,
								activity.getResources()
										.getString(R.string.no_email), true);
					}
					break;
				case Utils.SETTINGS_WATCH_TURN_OFF:
					openDialogWatchTurnOff();
					break;
				case Utils.SETTINGS_FABRIC_SETTINGS:
					openDialogFabricSettings();
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void openDialogFabricSettings() {

		final Dialog dialogReset = new Dialog(activity, R.style.DialogTheme);
		dialogReset.setContentView(R.layout.custom_dialog_fabric_settings);
		final EditText etSec = (EditText) dialogReset.findViewById(R.id.et_sec_code);
		Button btnCancel = (Button) dialogReset.findViewById(R.id.btn_cancel);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialogReset.dismiss();
			}
		});

		Button btnReset = (Button) dialogReset.findViewById(R.id.btn_delete);

		btnReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// A wrong entry clears the field and puts the focus back, leaving the dialog open
				// for another try. The right entry closes the dialog and starts resetSettings.
				if (!etSec.getText().toString().equals("1234")) {
					etSec.setText("");
					etSec.requestFocus();
				} else {
					dialogReset.dismiss();
					resetSettings();
				}
			}
		});
		dialogReset.show();
	}

	private void openDialogWatchTurnOff() {
		final Dialog dialogTurnOff = new Dialog(activity, R.style.DialogTheme);
		dialogTurnOff.setContentView(R.layout.custom_dialog_watch_turn_off);

		Button btnCancel = (Button) dialogTurnOff
				.findViewById(R.id.btn_cancel);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialogTurnOff.dismiss();
			}
		});

		Button btnTurnOff = (Button) dialogTurnOff.findViewById(R.id.btn_turn_off);

		btnTurnOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog closes before the request goes out; saveTurnOff shows a toast only
				// when the server confirms.
				dialogTurnOff.dismiss();
				saveTurnOff();
			}
		});
		
		dialogTurnOff.show();
	}

	private void openDialogWatchInfo() {
		final Dialog dialogWatchInfo = new Dialog(activity, R.style.DialogTheme);
		dialogWatchInfo.setContentView(R.layout.custom_dialog_tracker_info);
		final TextView txtWatchId = (TextView) dialogWatchInfo
				.findViewById(R.id.et_watch_id);
		// The watch id is shown as it is stored and passed back unchanged to saveWatchInfo; only
		// the nickname can be edited.
		txtWatchId.setText(Utils.getWatchId());
		final EditText etWatchNickName = (EditText) dialogWatchInfo
				.findViewById(R.id.et_nickname);
		etWatchNickName.setText(Utils.getWatchNickname());
		Button btnCancel = (Button) dialogWatchInfo
				.findViewById(R.id.btn_cancel);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialogWatchInfo.dismiss();

			}
		});

		Button btnSave = (Button) dialogWatchInfo.findViewById(R.id.btn_save);

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				dialogWatchInfo.dismiss();
				// A request is sent only when the nickname differs from the stored one, so saving
				// an unchanged name sends nothing. The dialog closes in both cases.
				if (!etWatchNickName.getText().toString()
						.equals(Utils.getWatchNickname())) {
					saveWatchInfo(txtWatchId.getText().toString(),
							etWatchNickName.getText().toString());
				}
			}
		});

		dialogWatchInfo.show();
	}

	private void openDialogUpdateInterval() {
		final Dialog dialogUpdateInterval = new Dialog(activity,
				R.style.DialogTheme);
		dialogUpdateInterval.setContentView(R.layout.custom_dialog_interval);
		// Maps the current interval in seconds to a row: 60 to 0, 300 to 1, 600 to 2, 1800 to 3
		// and 3600 to 4. Any other value leaves mSelectedInterval as it was, even from an earlier
		// opening.
		if (BaseTabsActivity.info.getInterval() == 60) {
			mSelectedInterval = 0;
		} else if (BaseTabsActivity.info.getInterval() == 300) {
			mSelectedInterval = 1;
		} else if (BaseTabsActivity.info.getInterval() == 600) {
			mSelectedInterval = 2;
		} else if (BaseTabsActivity.info.getInterval() == 1800) {
			mSelectedInterval = 3;
		} else if (BaseTabsActivity.info.getInterval() == 3600) {
			mSelectedInterval = 4;
		}
		ListView lvIntervals = (ListView) dialogUpdateInterval
				.findViewById(R.id.lv_dialog_intervals);
		// The label order must match the index mapping above, and the exact labels must match the
		// strings compared in the Save handler.
		final ArrayList<String> listIntervals = getIntervals();
		final InervalsAdapter adapterInervals = new InervalsAdapter(activity,
				R.layout.custom_dialog_interval, listIntervals);
		lvIntervals.setAdapter(adapterInervals);
		lvIntervals.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long arg3) {
				// A tap only records the row and redraws the list; nothing is sent until Save is
				// pressed.
				mSelectedInterval = position;
				adapterInervals.notifyDataSetChanged();
				selectedIntervl = listIntervals.get(position);
				
			}
		});
		
		Button btnCancel = (Button) dialogUpdateInterval
				.findViewById(R.id.btn_cancel);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialogUpdateInterval.dismiss();

			}
		});

		Button btnSave = (Button) dialogUpdateInterval
				.findViewById(R.id.btn_ok);

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// A request goes out only when a row was picked and it differs from the current
				// interval. For example, with 300 stored, picking "5 Minutes" sends nothing and
				// picking "30 Minutes" calls changeInterval(1800). The Save handler does not
				// dismiss the dialog.
				if (!selectedIntervl.equals("")) {
					if (selectedIntervl.equals("1 Minute")
							&& BaseTabsActivity.info.getInterval() != 60) {
						// 1 Minute
						changeInterval(60);
					} else if (selectedIntervl.equalsIgnoreCase("5 Minutes")
							&& BaseTabsActivity.info.getInterval() != 300) {
						// 5 Minutes
						changeInterval(300);
					} else if (selectedIntervl.equalsIgnoreCase("10 Minutes")
							&& BaseTabsActivity.info.getInterval() != 600) {
						// 10 Minutes
						changeInterval(600);
					} else if (selectedIntervl.equalsIgnoreCase("30 Minutes")
							&& BaseTabsActivity.info.getInterval() != 1800) {
						// 30 Minutes
						changeInterval(1800);
					} else if (selectedIntervl.equalsIgnoreCase("1 Hour")
							&& BaseTabsActivity.info.getInterval() != 3600) {
						// 1 Hour
						changeInterval(3600);
					}
				}
			}
		});

		dialogUpdateInterval.show();
	}

	private void openDialogBatterySaveMode() {
		final Dialog dialogBatterySaveMode = new Dialog(activity,
				R.style.DialogTheme);
		dialogBatterySaveMode.setContentView(R.layout.custom_dialog_modes);

		TextView txtDialogTitle = (TextView) dialogBatterySaveMode
				.findViewById(R.id.txt_dialog_title);
		txtDialogTitle.setText(activity.getResources().getString(
				R.string.low_battery_mode_title));
		TextView txtDescription = (TextView) dialogBatterySaveMode
				.findViewById(R.id.txt_mode_description);
		txtDescription.setText(activity.getResources().getString(
				R.string.low_battery_mode_desc));
		Button btnReject = (Button) dialogBatterySaveMode
				.findViewById(R.id.btn_reject);
		// The reject button and its divider are made visible for this dialog; the same layout is
		// reused for auto answer below.
		btnReject.setVisibility(View.VISIBLE);
		dialogBatterySaveMode.findViewById(R.id.v_devider2).setVisibility(
				View.VISIBLE);

		btnReject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sends "battery_save_mode" with "0" when rejected and "1" when activated. Nothing
				// is changed in BaseTabsActivity.info here.
				Utils.sendNewSettings(activity, "battery_save_mode", String.valueOf(0));
				dialogBatterySaveMode.dismiss();
			}
		});
		Button btnOk = (Button) dialogBatterySaveMode.findViewById(R.id.btn_ok);
		btnOk.setText(activity.getResources().getString(R.string.activate));
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Utils.sendNewSettings(activity, "battery_save_mode", String.valueOf(1));
				// Redraws the rows after activation; whether a row shows the new state depends on
				// what the adapter reads.
				settingsAdapter.notifyDataSetChanged();
				dialogBatterySaveMode.dismiss();
			}
		});

		dialogBatterySaveMode.show();
	}

	private void openDialogDNDMode() {
		final Dialog dialogDndMode = new Dialog(activity, R.style.DialogTheme);
		dialogDndMode.setContentView(R.layout.custom_layout_mode_not_disturb);
		TextView txtDialogTitle = (TextView) dialogDndMode
				.findViewById(R.id.txt_dialog_title);
		txtDialogTitle.setText(activity.getResources().getString(
				R.string.do_not_disturb_mode_title));
		// The active time is expected as "HH:mm-HH:mm"; for example "22:00-07:30" gives timeFrom
		// "22:00" and timeTo "07:30". A string without '-' or a null string throws, both halves
		// are reset to "", and the pickers keep their default time.
		String dndModeTime = BaseTabsActivity.info.getDndMode().getTimeActive();
		String timeFrom = "";
		String timeTo = "";
		try {
			String[] temp = dndModeTime.split("-");
			timeFrom = temp[0];
			timeTo = temp[1];
		} catch (Exception e) {
			Log.e(LOG, e.toString());
			timeFrom = "";
			timeTo = "";
		}

		Log.i(LOG, "Dnd mode From " + timeFrom);
		Log.i(LOG, "Dnd mode to " + timeTo);

		// The from picker keeps its default time unless the start half of the saved range parses
		// as "HH:mm". For example, "22:00" sets hour 22 and minute 0, and a non-number is caught
		// and ignored.
		TimePicker pickerFrom = (TimePicker) dialogDndMode.findViewById(R.id.numberPickerFrom);
		pickerFrom.setIs24HourView(true);
		if (!timeFrom.equals("")) {
			try {
				String[] temp = timeFrom.split(":");
				String hour = temp[0];
				String minute = temp[1];
				pickerFrom.setCurrentHour(Integer.parseInt(hour));
				pickerFrom.setCurrentMinute(Integer.parseInt(minute));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Same parsing for the end half; a failure is silently ignored and the picker keeps its
		// default time.
		TimePicker pickerTo = (TimePicker) dialogDndMode.findViewById(R.id.numberPickerTo);
		pickerTo.setIs24HourView(true);
		if (!timeTo.equals("")) {
			try {
				String[] temp = timeTo.split(":");
				String hour = temp[0];
				String minute = temp[1];
				pickerTo.setCurrentHour(Integer.parseInt(hour));
				pickerTo.setCurrentMinute(Integer.parseInt(minute));
			} catch (Exception e) {

			}
		}
		// Days are read as seven digits, Monday first, where '1' marks an active day. For example,
		// "1111100" turns on Monday to Friday.
		String encodedDays = BaseTabsActivity.info.getDndMode().getDaysActive();
		item = new ItemAlarm();
		try {
			Character[] decodedDays = Utils.toCharacterArray(encodedDays);
			// The log line reads all seven entries before any setter runs, so a shorter string
			// throws before a single day is set, and item keeps the ItemAlarm defaults.
			Log.e(LOG, "dnd mode days1 " + decodedDays[0] + decodedDays[1]
					+ decodedDays[2] + decodedDays[3] + decodedDays[4]
					+ decodedDays[5] + decodedDays[6]);
			item.setMon(Character.getNumericValue(decodedDays[0]));
			item.setTue(Character.getNumericValue(decodedDays[1]));
			item.setWed(Character.getNumericValue(decodedDays[2]));
			item.setThu(Character.getNumericValue(decodedDays[3]));
			item.setFri(Character.getNumericValue(decodedDays[4]));
			item.setSat(Character.getNumericValue(decodedDays[5]));
			item.setSun(Character.getNumericValue(decodedDays[6]));
		} catch (IndexOutOfBoundsException exception) {
			exception.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Button btnAlarmMon = (Button) dialogDndMode
				.findViewById(R.id.btn_day_mon);
		if (item.getMon() == 1) {
			btnAlarmMon.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_pink));
		} else {
			btnAlarmMon.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_gray));
		}
		btnAlarmMon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flips the flag between 1 and 0 and repaints the button pink when active and gray
				// when not. Any value other than 1 becomes 1.
				item.setMon(item.getMon() == 1 ? 0 : 1);
				if (item.getMon() == 1) {
					btnAlarmMon.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_pink));
				} else {
					btnAlarmMon.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_gray));
				}
			}
		});

		final Button btnAlarmTue = (Button) dialogDndMode
				.findViewById(R.id.btn_day_tue);
		if (item.getTue() == 1) {
			btnAlarmTue.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_pink));
		} else {
			btnAlarmTue.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_gray));
		}
		btnAlarmTue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				item.setTue(item.getTue() == 1 ? 0 : 1);
				if (item.getTue() == 1) {
					btnAlarmTue.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_pink));
				} else {
					btnAlarmTue.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_gray));
				}
			}
		});

		final Button btnAlarmWed = (Button) dialogDndMode
				.findViewById(R.id.btn_day_wed);
		if (item.getWed() == 1) {
			btnAlarmWed.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_pink));
		} else {
			btnAlarmWed.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_gray));
		}
		btnAlarmWed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				item.setWed(item.getWed() == 1 ? 0 : 1);
				if (item.getWed() == 1) {
					btnAlarmWed.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_pink));
				} else {
					btnAlarmWed.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_gray));
				}
			}
		});

		final Button btnAlarmThu = (Button) dialogDndMode
				.findViewById(R.id.btn_day_thu);
		if (item.getThu() == 1) {
			btnAlarmThu.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_pink));
		} else {
			btnAlarmThu.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_gray));
		}
		btnAlarmThu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				item.setThu(item.getThu() == 1 ? 0 : 1);
				if (item.getThu() == 1) {
					btnAlarmThu.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_pink));
				} else {
					btnAlarmThu.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_gray));
				}

			}
		});

		final Button btnAlarmFri = (Button) dialogDndMode
				.findViewById(R.id.btn_day_fri);
		if (item.getFri() == 1) {
			btnAlarmFri.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_pink));
		} else {
			btnAlarmFri.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_gray));
		}
		btnAlarmFri.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				item.setFri(item.getFri() == 1 ? 0 : 1);
				if (item.getFri() == 1) {
					btnAlarmFri.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_pink));
				} else {
					btnAlarmFri.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_gray));
				}

			}
		});

		final Button btnAlarmSat = (Button) dialogDndMode
				.findViewById(R.id.btn_day_sat);
		if (item.getSat() == 1) {
			btnAlarmSat.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_pink));
		} else {
			btnAlarmSat.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_gray));
		}
		btnAlarmSat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				item.setSat(item.getSat() == 1 ? 0 : 1);
				if (item.getSat() == 1) {
					btnAlarmSat.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_pink));
				} else {
					btnAlarmSat.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_gray));
				}

			}
		});

		final Button btnAlarmSun = (Button) dialogDndMode
				.findViewById(R.id.btn_day_sun);
		if (item.getSun() == 1) {
			btnAlarmSun.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_pink));
		} else {
			btnAlarmSun.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.round_shape_light_gray));
		}
		btnAlarmSun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				item.setSun(item.getSun() == 1 ? 0 : 1);
				if (item.getSun() == 1) {
					btnAlarmSun.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_pink));
				} else {
					btnAlarmSun.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.round_shape_light_gray));
				}

			}
		});

		Button btnActivate = (Button) dialogDndMode
				.findViewById(R.id.btn_activate);
		btnActivate.setText(activity.getResources()
				.getString(R.string.activate));
		btnActivate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				JSONObject jsonObject = new JSONObject();
				// Rebuilds the seven-digit string Monday first, the same layout that was parsed on
				// open. For example, flags 1,1,1,1,1,0,0 give "1111100".
				String dndModeDays = item.getMon() + "" + item.getTue() + ""
						+ item.getWed() + "" + item.getThu() + "" + item.getFri()
						+ "" + item.getSat() + "" + item.getSun() + "";
				Log.i(LOG, "selected days for dnd mode are: " + dndModeDays);
				try {
					jsonObject.put("dow", dndModeDays);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String startHour;
				// getCurrentHour() / 10 is 0 only for hours 0 to 9, which get a leading zero. For
				// example, pickers at 7:05 and 22:30 give "07:05-22:30", the same "HH:mm-HH:mm"
				// form that is parsed when the dialog opens.
				if (pickerFrom.getCurrentHour() / 10 == 0) {
					startHour = "0" + pickerFrom.getCurrentHour();
				} else {
					startHour = "" + pickerFrom.getCurrentHour();
				}
				String startMinute;
				if (pickerFrom.getCurrentMinute() / 10 == 0) {
					startMinute = "0" + pickerFrom.getCurrentMinute();
				} else {
					startMinute = "" + pickerFrom.getCurrentMinute();
				}
				String start = startHour + ":" + startMinute;
				String endHour;
				if (pickerTo.getCurrentHour() / 10 == 0) {
					endHour = "0" + pickerTo.getCurrentHour();
				} else {
					endHour = "" + pickerTo.getCurrentHour();
				}
				String endMinute;
				if (pickerTo.getCurrentMinute() / 10 == 0) {
					endMinute = "0" + pickerTo.getCurrentMinute();
				} else {
					endMinute = "" + pickerTo.getCurrentMinute();
				}
				String end = endHour + ":" + endMinute;
				String time = start + "-" + end;
				Log.i(LOG, "selected active time for dnd mode is: " + time);
				try {
					jsonObject.put("time", time);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Activation sends the "dnd" setting as JSON with "dow", "time" and status
					// "1".
					jsonObject.put("status", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.sendNewSettings(activity, "dnd", jsonObject.toString());
				dialogDndMode.dismiss();
			}
		});
		Button btnDeActivate = (Button) dialogDndMode
				.findViewById(R.id.btn_deactivate);
		btnDeActivate.setText(activity.getResources().getString(
				R.string.deactivate));
		btnDeActivate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deactivation builds the same JSON from the days and times shown in the dialog;
				// it differs from activation only by status "0" and the adapter refresh.
				JSONObject jsonObject = new JSONObject();
				String dndModeDays = item.getMon() + "" + item.getTue() + ""
						+ item.getWed() + "" + item.getThu() + "" + item.getFri()
						+ "" + item.getSat() + "" + item.getSun() + "";
				Log.i(LOG, "selected days for dnd mode are: " + dndModeDays);
				try {
					jsonObject.put("dow", dndModeDays);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String startHour;
				if (pickerFrom.getCurrentHour() / 10 == 0) {
					startHour = "0" + pickerFrom.getCurrentHour();
				} else {
					startHour = "" + pickerFrom.getCurrentHour();
				}
				String startMinute;
				if (pickerFrom.getCurrentMinute() / 10 == 0) {
					startMinute = "0" + pickerFrom.getCurrentMinute();
				} else {
					startMinute = "" + pickerFrom.getCurrentMinute();
				}
				String start = startHour + ":" + startMinute;
				String endHour;
				if (pickerTo.getCurrentHour() / 10 == 0) {
					endHour = "0" + pickerTo.getCurrentHour();
				} else {
					endHour = "" + pickerTo.getCurrentHour();
				}
				String endMinute;
				if (pickerTo.getCurrentMinute() / 10 == 0) {
					endMinute = "0" + pickerTo.getCurrentMinute();
				} else {
					endMinute = "" + pickerTo.getCurrentMinute();
				}
				String end = endHour + ":" + endMinute;
				String time = start + "-" + end;
				Log.i(LOG, "selected active time for dnd mode is: " + time);
				try {
					jsonObject.put("time", time);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					jsonObject.put("status", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.sendNewSettings(activity, "dnd", jsonObject.toString());
				settingsAdapter.notifyDataSetChanged();
				dialogDndMode.dismiss();
			}
		});

		dialogDndMode.show();
	}

	private void openDialogAutoCallMode() {
		final Dialog dialogAutoAnswerMode = new Dialog(activity,
				R.style.DialogTheme);
		dialogAutoAnswerMode.setContentView(R.layout.custom_dialog_modes);
		TextView txtDialogTitle = (TextView) dialogAutoAnswerMode
				.findViewById(R.id.txt_dialog_title);
		txtDialogTitle.setText(activity.getResources().getString(
				R.string.auto_answer_mode_title));
		TextView txtDescription = (TextView) dialogAutoAnswerMode
				.findViewById(R.id.txt_mode_description);
		txtDescription.setText(activity.getResources().getString(
				R.string.auto_answer_mode_desc));
		Button btnReject = (Button) dialogAutoAnswerMode
				.findViewById(R.id.btn_reject);
		btnReject.setVisibility(View.VISIBLE);
		dialogAutoAnswerMode.findViewById(R.id.v_devider2).setVisibility(
				View.VISIBLE);

		btnReject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reject sends status 0 and OK sends 1. The dialog closes at once, and
				// BaseTabsActivity.info and the list change only when the server replies "isok".
				sendAutoAnswerCommand(0);
				dialogAutoAnswerMode.dismiss();
			}
		});
		Button btnOk = (Button) dialogAutoAnswerMode.findViewById(R.id.btn_ok);
		btnOk.setText(activity.getResources().getString(R.string.activate));
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendAutoAnswerCommand(1);
				dialogAutoAnswerMode.dismiss();
			}
		});

		dialogAutoAnswerMode.show();
	}

	private void openDialogPushNotifications() {
		final Dialog dialogPushNotifications = new Dialog(activity,
				R.style.DialogTheme);
		dialogPushNotifications
				.setContentView(R.layout.custom_dialog_notifications);
		// Each character of the stored string belongs to the slot with the same index in
		// listTbButtons. The nine-character default of all '1' turns every switch on when nothing
		// is stored yet.
		String notificationsSettings = Preferences.getString(
				activity, "notifications_settings",
				"111111111");
		// Slot order fixes the string index: 1 is low battery, 5 is leaving the safe zone, 6 is
		// entering it and 8 is battery saving. Null slots keep indices that have no switch in this
		// dialog.
		List<ToggleButton> listTbButtons = new ArrayList<>();
		listTbButtons.add(null);
		listTbButtons.add((ToggleButton) dialogPushNotifications
				.findViewById(R.id.tb_low_battery));
		listTbButtons.add(null);
		listTbButtons.add(null);
		listTbButtons.add(null);
		listTbButtons.add((ToggleButton) dialogPushNotifications
				.findViewById(R.id.tb_safe_zone_leave));
		listTbButtons.add((ToggleButton) dialogPushNotifications
				.findViewById(R.id.tb_safe_zone_enter));
		listTbButtons.add(null);
		listTbButtons.add((ToggleButton) dialogPushNotifications
				.findViewById(R.id.tb_battery_saving));

		for (int i = 0; i < listTbButtons.size(); i++) {
			if (listTbButtons.get(i) != null) {
				// A stored string shorter than the index leaves '1', so that switch shows on; any
				// character other than '1' shows off.
				char current = '1';
				try {
					current = notificationsSettings.charAt(i);
				} catch (Exception e) {

				}
				if (current == '1') {
					listTbButtons.get(i).setChecked(true);
				} else {
					listTbButtons.get(i).setChecked(false);
				}
			}
		}
		Button btnCancel = (Button) dialogPushNotifications
				.findViewById(R.id.btn_cancel);
		btnCancel.setVisibility(View.VISIBLE);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialogPushNotifications.dismiss();
			}
		});

		Button btnOk = (Button) dialogPushNotifications
				.findViewById(R.id.btn_save);

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Null slots (positions 0, 2, 3, 4 and 7, the chat switch) keep the stored value,
				// or '1' where the stored string is shorter, as on open.
				String newNotificationSettings = "";
				for (int i = 0; i < listTbButtons.size(); i++) {
					if (listTbButtons.get(i) == null) {
						newNotificationSettings += i < notificationsSettings.length() ? notificationsSettings.charAt(i) : '1';
					} else if (listTbButtons.get(i)
							.isChecked()) {
						newNotificationSettings += "1";
					} else {
						newNotificationSettings += "0";
					}
				}

				Log.i(LOG, "new notification settings are "
						+ newNotificationSettings);
				// The new string is only stored locally, and then Utils.registerInBackground is
				// called; this handler sends no request of its own.
				Preferences.putString(activity,
						"notifications_settings",
						newNotificationSettings);
				myToast.showToast(activity,activity.getResources()
						.getString(R.string.request_send_text), false);
				Utils.registerInBackground(activity);
				dialogPushNotifications.dismiss();
			}
		});
		dialogPushNotifications.show();

	}

	private void openDialogMailNotifications() {
		final Dialog dialogMailNotifications = new Dialog(activity,
				R.style.DialogTheme);
		dialogMailNotifications
				.setContentView(R.layout.custom_dialog_notifications);

		TextView txtDialogTitle = (TextView) dialogMailNotifications
				.findViewById(R.id.txt_dialog_title);
		txtDialogTitle.setText(activity.getResources().getString(
				R.string.mail_notifications));

		// Unlike push notifications, the starting state comes from the watch info object, not from
		// local preferences.
		String notificationsSettings = BaseTabsActivity.info
				.getMailNotifications();
		Log.i(LOG, "notificationsSettings: " + notificationsSettings);
		List<ToggleButton> listTbButtons = new ArrayList<>();
		listTbButtons.add(null);
		listTbButtons.add((ToggleButton) dialogMailNotifications
				.findViewById(R.id.tb_low_battery));
		listTbButtons.add(null);
		listTbButtons.add(null);
		listTbButtons.add(null);
		listTbButtons.add((ToggleButton) dialogMailNotifications
				.findViewById(R.id.tb_safe_zone_leave));
		listTbButtons.add((ToggleButton) dialogMailNotifications
				.findViewById(R.id.tb_safe_zone_enter));
		listTbButtons.add(null);
		listTbButtons.add((ToggleButton) dialogMailNotifications
				.findViewById(R.id.tb_battery_saving));

		for (int i = 0; i < listTbButtons.size(); i++) {
			if (listTbButtons.get(i) != null) {
				// Here a missing character defaults to '0', so a short string shows those switches
				// off. A null string makes charAt throw, which is caught, leaving every switch
				// off.
				char current = '0';
				try {
					current = notificationsSettings.charAt(i);
				} catch (Exception e) {

				}
				if (current == '1') {
					listTbButtons.get(i).setChecked(true);
				} else {
					listTbButtons.get(i).setChecked(false);
				}
			}
		}
		Button btnCancel = (Button) dialogMailNotifications
				.findViewById(R.id.btn_cancel);
		btnCancel.setVisibility(View.VISIBLE);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialogMailNotifications.dismiss();
			}
		});

		Button btnOk = (Button) dialogMailNotifications
				.findViewById(R.id.btn_save);

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Null slots are always written as '0'. For example, with all four switches on the
				// string is "010001101". It is sent as "permission_mail_notif" and is not written
				// back into BaseTabsActivity.info.
				String newNotificationSettings = "";
				for (int i = 0; i < listTbButtons.size(); i++) {
					if (listTbButtons.get(i) == null) {
						newNotificationSettings += "0";
					} else if (listTbButtons.get(i)
							.isChecked()) {
						newNotificationSettings += "1";
					} else {
						newNotificationSettings += "0";
					}
				}

				Log.i(LOG, "new mail settings are "
						+ newNotificationSettings);
				Utils.sendNewSettings(activity, "permission_mail_notif",
						newNotificationSettings);
				dialogMailNotifications.dismiss();
			}
		});
		dialogMailNotifications.show();

	}

	private void openDialogConfirmLogOut() {
		final Dialog dialogConfirmLogOut = new Dialog(activity,
				R.style.DialogTheme);
		dialogConfirmLogOut
				.setContentView(R.layout.custom_dialog_standart_confirmation);
		TextView txtTitle = (TextView) dialogConfirmLogOut
				.findViewById(R.id.txt_dialog_title);
		txtTitle.setText(activity.getResources().getString(R.string.log_out_text));
		TextView txtDescription = (TextView) dialogConfirmLogOut
				.findViewById(R.id.txt_dialog_information);
		txtDescription.setText(activity.getResources().getString(
				R.string.confirm_log_out_desc));
		Button btnLogOut = (Button) dialogConfirmLogOut
				.findViewById(R.id.btn_ok);
		btnLogOut.setText(activity.getResources().getString(
				R.string.log_out_text));
		btnLogOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Utils.logOut runs before the dialog is dismissed.
				Utils.logOut(activity);
				dialogConfirmLogOut.dismiss();

			}
		});
		Button btnCancel = (Button) dialogConfirmLogOut
				.findViewById(R.id.btn_cancel);
		btnCancel.setText(activity.getResources().getString(
				R.string.cancel_text));
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogConfirmLogOut.dismiss();

			}
		});
		dialogConfirmLogOut.show();
	}

	private void sendAutoAnswerCommand(final int active) {
		// The status and the watch id travel in the query string; the status is 0 to turn off or 1
		// to turn on.
		String url = Utils.baseUrl + "watch/gsmant?id=" + Utils.getWatchId()
				+ "&status=" + active;
		MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i(LOG,
						"stopDndMode onResponse: " + response.toString());
				// "isok" is read as a string; optString turns a JSON boolean true into "true", so
				// both forms are accepted. Only then are the info object and the list updated.
				String isok = response.optString("isok", "false");
				if (isok.equals("true")) {
					BaseTabsActivity.info.setAutoAnswerModeActive(active);
					settingsAdapter.notifyDataSetChanged();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.getErrorResponse(
						activity, error, "FragmentBaseSettings",myToast,
						"");
			}
		}, new HashMap<String, String>(), true, true);
	}

	/**
	 * The row order here is the display order. The third argument is the id dispatched in
	 * setItemClickListener. The nickname row reads the nickname when the list is built, so it
	 * changes only after a rebuild.
	 */
	private ArrayList<ItemSettings> fillData() {
		ArrayList<ItemSettings> mList = new ArrayList<ItemSettings>();
		mList.add(new ItemSettings(getResources().getString(
				R.string.notifications), R.drawable.notifications_icon, Utils.SETTINGS_PUSH_NOTIFICATIONS));
		mList.add(new ItemSettings(getResources().getString(
				R.string.log_out_text), R.drawable.disconnected, Utils.SETTINGS_LOG_OUT));
		// This row's title is the nickname itself, read when the list is built. Its id has no case
		// in the click handler.
		mList.add(new ItemSettings(Utils.getWatchNickname(),
				R.drawable.user_male, Utils.SETTINGS_WATCH_NICKNAME));
		mList.add(new ItemSettings(getResources().getString(
				R.string.watch_info_text), R.drawable.plus_1hour_filled,
				Utils.SETTINGS_WATCH_INFO));
		mList.add(new ItemSettings(getResources().getString(
				R.string.low_battery_mode_title), R.drawable.battery_save,
				Utils.SETTINGS_BATTERY_SAVE_MODE));
		mList.add(new ItemSettings(getResources().getString(
				R.string.mail_notifications), R.drawable.mail2,
				Utils.SETTINGS_MAIL_NOTIFICATIONS));
		mList.add(new ItemSettings(getResources().getString(
				R.string.watch_shutdown_text), R.drawable.shutdown,
				Utils.SETTINGS_WATCH_TURN_OFF));
		mList.add(new ItemSettings(getResources()
				.getString(R.string.full_reset_text),R.drawable.trash,Utils.SETTINGS_FABRIC_SETTINGS ));


		return mList;
	}

	private ArrayList<String> getIntervals() {
		ArrayList<String> mList = new ArrayList<>();
		// These labels are compared literally in the interval Save handler; changing a label here
		// without changing it there stops that choice from being sent.
		mList.add("1 Minute");
		mList.add("5 Minutes");
		mList.add("10 Minutes");
		mList.add("30 Minutes");
		mList.add("1 Hour");
		return mList;
	}

	private void saveWatchInfo(final String watchId, final String nickname) {
		String url = Utils.baseUrl + "watch/edit";
		HashMap<String, String> params = new HashMap<String, String>();
		// The phone parameter is always sent empty, and on success the stored phone number is
		// cleared to match.
		params.put("watchId", watchId);
		params.put("watchName", nickname);
		params.put("watchPhone", "");
		MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				boolean isok = response.optBoolean("isok", false);
				Log.e(LOG, "watch isok " + isok);
				// The local nickname, watch id and phone are updated only when myToast exists.
				// That is the case once onCreateView has passed the info check.
				if (isok && myToast != null) {
					try {
						myToast.showToast(activity, activity.getResources()
								.getString(R.string.request_send_text),false);
					} catch (Exception e) {
						Log.e(LOG, "exception in toast: "+ e.toString());
					}
					Utils.setWatchId(watchId);
					Utils.setWatchNickname(nickname);
					Utils.setWatchPhoneNumber("");
					// Updates the nickname shown by BaseTabsActivity directly through its static
					// text view.
					BaseTabsActivity.txtNicname.setText(nickname);

				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.getErrorResponse(
						activity, error, LOG,myToast,
						"");
				Log.e(LOG, "onErrorResponse");
				error.printStackTrace();
			}
		}, params, false, true);

	}

	private void changeInterval(final int newInterval) {
		// The new interval in seconds and the watch id are passed in the query string.
		String url = Utils.baseUrl + "watch/upload?id=" + Utils.getWatchId()
				+ "&interval=" + newInterval;
		MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				boolean isok = response.optBoolean("isok", false);
				Log.e(LOG, "watch isok " + isok);
				if (isok) {
					if (myToast != null) {
						myToast.showToast(activity, activity.getResources()
								.getString(R.string.request_send_text), false);
						// The shared info object changes only after the server confirms and only
						// when myToast exists. The next opening of the interval dialog preselects
						// the row from this value.
						BaseTabsActivity.info.setInterval(newInterval);
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.getErrorResponse(
						activity, error, LOG,myToast,
						"");
				Log.e(LOG, "onErrorResponse");
				error.printStackTrace();
			}
		}, new HashMap<String, String>(), true, true);
	}

	private void saveTurnOff() {
		// No local state changes for a shutdown; a confirmed request only shows a toast.
		String url = Utils.baseUrl + "watch/poweroff?id="+Utils.getWatchId();
		MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				boolean isok = response.optBoolean("isok", false);
				Log.e(LOG, "watch isok " + isok);
				if (isok) {
					if (myToast != null) {
						myToast.showToast(activity, activity.getResources()
								.getString(R.string.request_send_text), false);
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.getErrorResponse(activity, error, LOG, myToast, "");
				Log.e(LOG, "onErrorResponse");
				error.printStackTrace();
			}
		}, new HashMap<String, String>(), true, true);

	}

	private void resetSettings() {

		// The progress dialog cannot be cancelled, so the screen stays blocked until a callback in
		// this chain dismisses it.
		pd = new Dialog(activity, R.style.DialogTheme);
		pd.setContentView(R.layout.custom_progress_dialog);
		pd.setCancelable(false);
		pd.show();

		String url = Utils.baseUrl + "watch/factory?id="+Utils.getWatchId();
		MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i(LOG,
						"Full reset response: " + response.toString());
				boolean isok = response.optBoolean("isok", false);
				Log.e(LOG, "watch isok " + isok);
				if (isok) {
					// On success getNewDataAndRefreshUI takes over dismissing pd. On failure it is
					// dismissed here, and the catch keeps a dismiss on a closed window from
					// crashing the callback.
					getNewDataAndRefreshUI();
				}else{
					try {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				// The toast appears as soon as the reset is confirmed, while the data reload may
				// still be running.
				if (isok) {
					if (myToast != null) {
						myToast.showToast(activity, activity.getResources()
								.getString(R.string.request_send_text), false);
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				Utils.getErrorResponse(activity, error, LOG, myToast, "");
				Log.e(LOG, "onErrorResponse");
				error.printStackTrace();
			}
		}, new HashMap<String, String>(), true, true);

	}

	private void getNewDataAndRefreshUI() {
		String url = Utils.baseUrl + "watch/app-data?id="
				+ Utils.getWatchId();
		Log.e(LOG, "watch info " + url);
		MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.e(LOG, "123 OnResponse");
				boolean isok = response.optBoolean("isok", false);
				Log.e(LOG, "watch isok " + isok);
				if (isok) {

					// Replaces the shared info object as a whole, so code that reads
					// BaseTabsActivity.info afterwards sees the data reloaded after the reset.
					// updateTexts then rebuilds the rows.
					BaseTabsActivity.info = Utils.convertJsonToWatchInfo(response
							.optJSONObject("data"));
					updateTexts();
					try {

						// pd is dismissed whether the reload succeeds, returns isok false or fails
						// with a network error.
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

				}else{
					try {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				Utils.getErrorResponse(activity, error, LOG, myToast, "");
				Log.e(LOG, "onErrorResponse");
				error.printStackTrace();
			}
		}, new HashMap<String, String>(), true, true);
	}

	private void sendLanguageChange(String language) {

		((SettingsActivity)activity).refreshOnBack =true;

		// The language is applied locally and written to the info object before the request, so
		// the screen switches even if the server call then fails; the error handler does not undo
		// it.
		Utils.changeLanguage(activity,language);
		BaseTabsActivity.info.setLang(language);
		updateTexts();
		String url = Utils.baseUrl + "watch/save-settings?id="
				+ Utils.getWatchId() + "&key=lang&val="+ language;
		Log.e(LOG, "language url = "+url);
		MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				boolean isok = response.optBoolean("isok", false);
				Log.e(LOG, "watch isok " + isok);
				if (isok) {
					if (myToast != null) {
						try {
							myToast.showToast(activity, activity.getResources()
									.getString(R.string.request_send_text),false);
						} catch (Exception e) {
							Log.e(LOG, "exception in toast: "+ e.toString());
						}
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.getErrorResponse(
						activity, error, LOG,myToast,
						"");
				Log.e(LOG, "onErrorResponse");
				error.printStackTrace();
			}
		}, new HashMap<String, String>(), true, true);

	}

	private void updateTexts() {
		TextView tvAccountTitle = (TextView) headerAccount
				.findViewById(R.id.txt_account_settings);
		tvAccountTitle.setText(activity.getResources().getString(
				R.string.account_settings));
		// The rows must be rebuilt because their titles are resolved once, in fillData. The list
		// and the adapter are replaced together so that click positions still index the right
		// rows. The headers and footers stay attached across setAdapter.
		list = fillData();
		settingsAdapter = new LvSettingsAdapter(activity, R.layout.item_settings_lv, list);
		lv.setAdapter(settingsAdapter);
		TextView tvPp = (TextView) footerPP.findViewById(R.id.txt_select_language);
		tvPp.setText(activity.getResources().getString(R.string.privacy_policy));
		TextView tvTC = (TextView) footerTC.findViewById(R.id.txt_select_language);
		tvTC.setText(activity.getResources().getString(R.string.terms_conditions));

	}

	private void openDialogLanguages() {
		final Dialog dialogLanguages = new Dialog(activity, R.style.DialogTheme);
		dialogLanguages.setContentView(R.layout.custom_dialog_languages);
		ListView lvList = (ListView) dialogLanguages
				.findViewById(R.id.lv_dialog_languages_list);
		// The static listLanguages is reloaded each time the dialog opens; the click handler reads
		// names from it by position.
		listLanguages = Utils.getLanguages(activity);
		final LanguagesAdapter adapterLanguages = new LanguagesAdapter(
				activity, R.layout.custom_dialog_languages, listLanguages);
		// Starting from the watch's current language makes that row highlighted when the dialog
		// opens.
		selectedLanguage = BaseTabsActivity.info.getLang();
		lvList.setAdapter(adapterLanguages);
		lvList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				Log.d(LOG, "item language clicked "
						+ listLanguages.get(position).getName());
				adapterLanguages.notifyDataSetChanged();
				// A tap only records the name; nothing is sent until Save.
				selectedLanguage = listLanguages.get(position).getName();

			}
		});
		
		Button btnCancel = (Button) dialogLanguages
				.findViewById(R.id.btn_cancel);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialogLanguages.dismiss();

			}
		});

		Button btnSave = (Button) dialogLanguages.findViewById(R.id.btn_save);

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Sends the language even when it has not changed. It then stores it under
				// "language", restarts SettingsActivity with "refreshOnBack" set and finishes the
				// current activity so the new locale takes effect.
				sendLanguageChange(selectedLanguage);
				txtSelectLanguage.setText(activity.getResources().getString(
						R.string.select_language));
				Log.i(LOG, "selected language is set to " + selectedLanguage);
				Preferences.putString(activity,
						"language", selectedLanguage);
				dialogLanguages.dismiss();
				getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class).putExtra("refreshOnBack", true));
				try {
					getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialogLanguages.show();

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for use by every dialog and callback, because onCreateView and the handlers rely
		// on it instead of calling getActivity().
		this.activity = activity;
	}
	
	/**
	 * Draws one row per language, highlighting the row whose name equals the fragment's
	 * selectedLanguage. Because it is an inner class it reads that field and the fragment's
	 * activity directly.
	 */
	private class LanguagesAdapter extends ArrayAdapter<ItemLanguages> {

		Context context;
		List<ItemLanguages> list;

		public LanguagesAdapter(Context context, int resource,
				List<ItemLanguages> objects) {
			super(context, resource, objects);
			this.context = context;
			this.list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Clears focus from whichever view in the host holds it each time a row is drawn;
			// context must be an Activity for this cast.
			View currentFocus = ((Activity) context).getCurrentFocus();
			if (currentFocus != null) {
				currentFocus.clearFocus();
			}

			Log.i("LanguageAdapter", "currentLanguage is " + selectedLanguage);
			ItemLanguages item = list.get(position);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(
					R.layout.item_languages, parent, false);
			RelativeLayout rlLanguageBg = (RelativeLayout) rowView
					.findViewById(R.id.rl_language_bg);

			if (item.getName().equals(selectedLanguage)) {
				rlLanguageBg.setBackgroundColor(activity.getResources().getColor(
						R.color.light_gray));
			} else {
				rlLanguageBg.setBackgroundColor(activity.getResources().getColor(
						R.color.white));
			}

			TextView txtLanguageName = (TextView) rowView
					.findViewById(R.id.txt_item_language);
			ImageView ivLanguage = (ImageView) rowView
					.findViewById(R.id.iv_item_language);
			String languageText = null;
			// A name of "SQ", in any letter case, is displayed as "AL"; other names are shown as
			// stored. The highlight check above compares the stored name, not the displayed text.
			if (item.getName().equalsIgnoreCase("SQ")) {
				languageText = "AL";
			} else {
				languageText = item.getName();
			}
			txtLanguageName.setText(languageText);
			ivLanguage.setImageDrawable(item.getIvLanguage());

			return rowView;

		}
	}
}
