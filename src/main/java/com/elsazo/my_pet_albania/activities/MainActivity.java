/*
 * Runs the login screen. It restores the stored language and applies carrier-specific branding,
 * then either logs in automatically from saved credentials or waits for the user to press enter. A
 * login request to the server is followed by a version check. A successful login starts the
 * TCAndPP flow, and a result with request code 666 triggers the watch-list request. That request
 * picks the watch to open and starts BaseTabsActivity. The shared progress dialog pd is shown when
 * a request starts and hidden or dismissed on each failure branch, and login response fields are
 * kept in instance fields until onActivityResult persists them.
 */
package com.elsazo.my_pet_albania.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldalia.tcpp.TCAndPP;
import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.ServerErrorCommands;
import com.elsazo.my_pet_albania.SoftKeyboard;
import com.elsazo.my_pet_albania.TypeFaceUtil;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.items.ItemLanguages;
import com.elsazo.my_pet_albania.items.LocaleHelper;
import com.elsazo.my_pet_albania.items.WatchNickname;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

	EditText etProfileName, etPassword;
	Button btnEnter, btnCreateProfile, btnForgottenPassword;
	CustomToast myToast;
	Intent intent;
	ToggleButton tbLogin;
	/**
	 * Static so the static closeDialog can reach it without an instance; it is recreated on every
	 * onCreate, so it always belongs to the latest instance of this screen.
	 */
	static Dialog pd;
	RelativeLayout rlMain;
	ImageView iVOperatorLogo, iVAppLogo;
	/**
	 * email, phone and securityToken are filled from the login response and held here until
	 * onActivityResult copies them into Utils (and, for phone and email, into Preferences).
	 */
	private String email;
	private String phone, securityToken;
	ScrollView svFields;
	TextView txtAutomaticLogin;
	Dialog dialogForgottenPass;
	/**
	 * Set once the server reports a newer version and never reset, so for the rest of this
	 * instance's life a successful login will not continue into the TCAndPP flow.
	 */
	private boolean shouldUpdate = false;
	TextView txtDialogMessage, txtDialogLoading;
	private String LOG = "MainActivity";

	@Override
	protected void attachBaseContext(Context newBase) {
		// The locale must be applied here, before resources are first loaded, so every string the
		// activity inflates comes from the stored language; an empty value keeps the system
		// locale.
		String lang = Preferences.getLang(newBase.getApplicationContext());
		if (!lang.isEmpty())
			super.attachBaseContext(LocaleHelper.wrap(newBase, lang));
		else
			super.attachBaseContext(newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Crash reporting is initialised inside a catch of Error, so a failure of the reporting
		// library does not stop the login screen from starting.
		try {
			Fabric.with(this, new Crashlytics());
		} catch (Error e) {
			e.printStackTrace();
		}
		//This code needs to install specific font for the app
		TypeFaceUtil.setDefaultFont(this, "MONOSPACE", "fonts/Tele-GroteskNor.ttf");
		TypeFaceUtil.setDefaultFont(this, "SERIF", "fonts/Tele-GroteskFet.ttf");

		TCAndPP.setSlug(this, "mykipet_telekomalbania");

		//init volley
		MyVolley.init(this);

		// The default here is "EN", so the language is switched even when nothing is stored; only
		// an explicitly stored empty string skips the call.
		String lang=Preferences.getString(MainActivity.this,"language","EN");
		if(!lang.equals(""))
			Utils.changeLanguage(this,lang);

		myToast = new CustomToast();

		setContentView(R.layout.activity_main);

		//initialize progress dialog
		pd = new Dialog(MainActivity.this, R.style.DialogTheme);
		// The two text views are kept so updateTexts can relabel the dialog after a language
		// change.
		pd.setContentView(R.layout.custom_progress_dialog);
		txtDialogMessage=(TextView)pd.findViewById(R.id.txt_progress_text);
		txtDialogLoading=(TextView)pd.findViewById(R.id.txt_progress_loading);

		intent = getIntent();

		etProfileName = (EditText) findViewById(R.id.et_profile_name);
		etPassword = (EditText) findViewById(R.id.et_password);

		btnEnter = (Button) findViewById(R.id.btn_enter_profile);
		btnCreateProfile = (Button) findViewById(R.id.btn_create_profile);
		btnForgottenPassword = (Button) findViewById(R.id.btn_forgoten_password);

		tbLogin = (ToggleButton) findViewById(R.id.tb_enter);

		rlMain = (RelativeLayout)findViewById(R.id.rl_main);
		iVOperatorLogo=(ImageView)findViewById(R.id.img_operator_logo);
		iVAppLogo=(ImageView)findViewById(R.id.img_app_logo);
		txtAutomaticLogin=(TextView)findViewById(R.id.txt_automatic_login);
		svFields=(ScrollView)findViewById(R.id.sv_fields);

		//change to branding font
		etProfileName.setTypeface(Utils.getRegularFont(MainActivity.this));
		etPassword.setTypeface(Utils.getRegularFont(MainActivity.this));

		//hide buttons when soft keyboard is shown
		SoftKeyboard softKeyboard;
		InputMethodManager inputMethodManager = 
				(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// SoftKeyboard watches the root layout; hiding the create-profile button while typing and
		// scrolling the fields to the bottom keeps the enter button reachable above the keyboard.
		softKeyboard = new SoftKeyboard(rlMain, inputMethodManager);
		softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged(){

			@Override
			public void onSoftKeyboardHide() {
				// Posting to the main looper makes the view change run on the UI thread, whatever
				// thread the callback arrives on.
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						Log.i(LOG, "onSoftKeyboardHide");
						btnCreateProfile.setVisibility(View.VISIBLE);
					}});

			}

			@Override
			public void onSoftKeyboardShow() {
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						Log.i(LOG, "onSoftKeyboardShow");
						btnCreateProfile.setVisibility(View.GONE);
						svFields.fullScroll(ScrollView.FOCUS_DOWN);
					}});

			}});

		try {
			// The whole branding block sits in one try, so any failure leaves the default look in
			// place.
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName = manager.getNetworkOperatorName();
			// A non-empty operator name is cached under "operator"; when the device reports none,
			// for example with no network, the cached name is used so the branding stays the same
			// between launches.
			if(!carrierName.equals("")){
				Preferences.putString(this,"operator", carrierName);
			}else{
				carrierName=Preferences.getString(MainActivity.this,"operator","");
			}
			Log.e(LOG, "mobile name is "+carrierName);
			// Only two carrier names, compared ignoring case, change the look; any other name
			// keeps the layout's defaults.
			if(carrierName.equalsIgnoreCase("Mtel")){
				btnEnter.setBackgroundResource(R.drawable.round_shape_branding_color);
				btnCreateProfile.setBackgroundResource(R.drawable.round_shape_dark_red);
				rlMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_mtel));
				btnForgottenPassword.setTextColor(getResources().getColor(R.color.blue));
				iVOperatorLogo.setVisibility(View.VISIBLE);
				//change status bar color for lolipop devices
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Status bar colouring needs API 21 or later, so older devices skip it.
					Window window = getWindow();
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(getResources().getColor(R.color.ColorPrimaryDark));
				}
			}else if(carrierName.equalsIgnoreCase("vala")){
				// This branch also resizes the operator logo to full width and 100 dp high and
				// hides the app logo, so only the operator logo shows.
				btnEnter.setBackgroundResource(R.drawable.round_shape_dark_blue);
				btnCreateProfile.setBackgroundResource(R.drawable.round_shape_red_pink);
				rlMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_vala));
				iVOperatorLogo.setVisibility(View.VISIBLE);
				iVOperatorLogo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.convertDpToPx(100,MainActivity.this)));
				btnForgottenPassword.setTextColor(getResources().getColor(R.color.light_gray));
				iVOperatorLogo.setImageDrawable(getResources().getDrawable(R.drawable.vala_logo));
				iVOperatorLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.vala_logo_background_color));
				tbLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_selector_dark_blue));
				iVAppLogo.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//open dialog for selection language
		selectLanguage();


		// Auto-login defaults to on, so a first launch with saved credentials logs in without the
		// user touching the toggle.
		boolean toggleButtonChecked = Preferences.getBoolean(MainActivity.this, "toggle",
				true);
		Log.e(LOG, "toggle button should be checked " + toggleButtonChecked);
		//check previous toggle state
		tbLogin.setChecked(toggleButtonChecked);
		//set previous data in text fields and login automaticaly
		if (tbLogin.isChecked()) {
			Log.e(LOG, "toggle button is checked");
			Log.e(LOG, "prefferences 1 "
					+ Preferences.getString(MainActivity.this, "Username", "") + "3 "
					+ Preferences.getString(MainActivity.this, "watchId", "") + "4 "
					+ Preferences.getString(MainActivity.this, "phoneNumber", "") + "5 "
					+ Preferences.getString(MainActivity.this, "allWatches", ""));
			// Automatic login needs both a stored username and a stored password; the stored
			// values are loaded into the static Utils holders that the later requests read.
			if (!Preferences.getString(MainActivity.this, "Username", "").equals("")
					&& !Preferences.getString(MainActivity.this, "Password", "").equals("")) {

				Utils.setUserName(Preferences.getString(MainActivity.this, "Username", ""));
				Utils.setUserPassword(Preferences.getString(MainActivity.this, "Password", ""));
				Utils.setWatchId(Preferences.getString(MainActivity.this, "watchId", ""));
				Utils.setPhoneNumber(Preferences.getString(MainActivity.this, "phoneNumber", ""));
				Utils.setEmailAddress(Preferences.getString(MainActivity.this, "email", ""));
				//set data to fields
				etProfileName.setText(Utils.getUserName());
				etPassword.setText(Utils.getUserPassword());
				// The login request starts before the progress dialog is shown; the dialog only
				// appears when a network is available, so offline starts go straight to the Volley
				// error path.
				enterInProfile(btnEnter);
				//show progress dialog
				try {
					// Called from onCreate on the UI thread, so the runnable runs at once rather
					// than being queued.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if(Utils.isNetworkAvailable(MainActivity.this)){
								pd.show();
								Log.i(LOG, "isNetworkAvailable true");
							}
							else
								Log.i(LOG, "isNetworkAvailable false");


						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		//save status of toggle button
		tbLogin.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle change is persisted straight away, so the choice survives even if
				// login never completes.
				Log.e(LOG, "toggle button new state is " + isChecked);
				Preferences.putBoolean(MainActivity.this, "toggle", isChecked);

			}
		});

		//click login button
		btnEnter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(LOG, "btnEnter clicked ");
				String userName="";
				String password="";
				try {
					userName = etProfileName.getText().toString().trim();
					password = etPassword.getText().toString().trim();
				} catch (Exception e) {
					Log.e(LOG, "exception in getting texts " + e.toString());
					userName="";
					password="";
				}
				Log.i(LOG, "check pass and name "+userName);
				// Both the username and the password go through checkValidPass; the first failing
				// field is cleared and a toast is shown, and no request is sent.
				if (!Utils.checkValidPass(userName)) {
					myToast.showToast(MainActivity.this,
							getResources().getString(R.string.username_wrong), true);
					etProfileName.setText("");
					return;
				}
				if (!Utils.checkValidPass(password)) {
					myToast.showToast(MainActivity.this,
							getResources().getString(R.string.pass_wrong), true);
					etPassword.setText("");
					return;
				}else{

					// Trimmed values are stored in Utils before the request so later steps such as
					// the per-user selected-watch key read the same name.
					Utils.setUserName(userName);
					Utils.setUserPassword(password);
					enterInProfile(btnEnter);
					try {
						pd.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


			}
		});

		//click forgotten password
		btnForgottenPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new dialog is built on each click; the send handler reads the current text of
				// both fields and leaves dismissal to the server response.
				dialogForgottenPass=new Dialog(MainActivity.this,R.style.DialogTheme);
				dialogForgottenPass.setContentView(R.layout.custom_dialog_forgotten_password);
				final EditText etTrackerId=(EditText)dialogForgottenPass.findViewById(R.id.et_tracker_id);
				final EditText etEmail=(EditText)dialogForgottenPass.findViewById(R.id.et_name);
				Button btnCancel=(Button)dialogForgottenPass.findViewById(R.id.btn_password_cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogForgottenPass.dismiss();

					}
				});
				Button btnSend=(Button)dialogForgottenPass.findViewById(R.id.btn_password_send);
				btnSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tracker=etTrackerId.getText().toString();
						String email=etEmail.getText().toString();
						sendForgottenPassword(email, tracker);
					}
				});
				dialogForgottenPass.show();
			}
		});

		//click create profile button
		btnCreateProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() removes the login screen, so going back from registration does not
				// return here.
				Intent intent = new Intent(MainActivity.this, RegisterNewUser.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * listLanguages backs the language dialog; selectedLanguage holds the row the user has clicked
	 * and is what the OK button saves.
	 */
	private ArrayList<ItemLanguages> listLanguages;
	String selectedLanguage="";

	private void selectLanguage() {
		// Read with an empty default, so "no language stored yet" can be told apart from a stored
		// one.
		String language=Preferences.getString(MainActivity.this,"language","");
		Log.i(LOG, "selected language is "+language);
		// The language dialog only opens when no language is stored and the credentials are
		// incomplete, so an automatic login is never interrupted by it.
		if(language.equals("")){
			if (Preferences.getString(MainActivity.this, "Username", "").equals("") 
					|| Preferences.getString(MainActivity.this, "Password", "").equals("")) {
				openDialogLanguages();
			}
		}else{
			// With a stored language, the already inflated views are relabelled instead of
			// recreating the activity.
			Utils.changeLanguage(this,language);
			updateTexts();
		}
	}

	private void openDialogLanguages() {
		final Dialog dialogLanguages=new Dialog(MainActivity.this,R.style.DialogTheme);
		dialogLanguages.setContentView(R.layout.custom_dialog_languages);
		// Not cancelable: the user must press OK or cancel; cancel saves nothing, so the dialog
		// returns on the next launch.
		dialogLanguages.setCancelable(false);
		TextView txtDialogTitle=(TextView)dialogLanguages.findViewById(R.id.txt_dialog_title);
		txtDialogTitle.setText(getResources().getString(R.string.welcome));
		txtDialogTitle.setTextSize(15);
		TextView txtDialogDescription=(TextView)dialogLanguages.findViewById(R.id.txt_dialog_desc);
		txtDialogDescription.setVisibility(View.VISIBLE);
		ListView listView=(ListView)dialogLanguages.findViewById(R.id.lv_dialog_languages_list);
		listLanguages=Utils.getLanguages(this);
		final LanguagesAdapter adapterLanguages=new LanguagesAdapter(MainActivity.this, R.layout.custom_dialog_languages, listLanguages);
		// Seeds the highlight from the stored language; when it is empty, the adapter's getView
		// turns it into "EN".
		selectedLanguage=Preferences.getString(MainActivity.this,"language","");
		listView.setAdapter(adapterLanguages);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(LOG, "item language clicked "+listLanguages.get(position).getName());
				// notifyDataSetChanged only schedules a redraw, which runs after this handler
				// returns, so the rows are redrawn with the selectedLanguage set on the next line.
				adapterLanguages.notifyDataSetChanged();
				selectedLanguage=listLanguages.get(position).getName();

			}
		});

		Button btnCancel=(Button)dialogLanguages.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing here leaves the "language" preference empty.
				dialogLanguages.dismiss();				
			}
		});
		Button btnOk=(Button)dialogLanguages.findViewById(R.id.btn_save);
		btnOk.setText(getResources().getString(R.string.ok_text));
		btnOk.setBackgroundResource(R.drawable.round_shape_white);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		btnOk.setLayoutParams(layoutParams);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice is persisted before recreate() so attachBaseContext in the new
				// instance wraps the context with it.
				Preferences.putString(MainActivity.this,"language",selectedLanguage);
				Utils.changeLanguage(MainActivity.this,selectedLanguage);
				dialogLanguages.dismiss();
				recreate();

			}
		});

		dialogLanguages.show();

	}

	//update texts on main screen with selected language 
	private void updateTexts(){
		// Reapplies every visible label and the progress dialog texts from the current resources,
		// and reveals the auto-login label.
		etProfileName.setHint(getResources().getString(R.string.hint_name));
		etPassword.setHint(getResources().getString(R.string.hint_password));
		btnEnter.setText(getResources().getString(R.string.enter_text));
		btnCreateProfile.setText(getResources().getString(R.string.create_profile_text));
		btnForgottenPassword.setText(getResources().getString(R.string.forgotten_password_text));
		txtAutomaticLogin.setText(getResources().getString(R.string.auto_login));
		txtAutomaticLogin.setVisibility(View.VISIBLE);
		txtDialogMessage.setText(getResources().getString(R.string.wait_message));
		txtDialogLoading.setText(getResources().getString(R.string.loading_text));
	}

	/**
	 * Draws one row per language, highlighting the row whose name equals the outer
	 * selectedLanguage.
	 */
	private class LanguagesAdapter extends ArrayAdapter{
		Context context;
		List<ItemLanguages> list;

		public LanguagesAdapter(Context context, int resource, List<ItemLanguages> objects) {
			super(context, resource, objects);
			this.context=context;
			this.list=objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Clearing focus from the activity's focused view on each row draw keeps an edit field
			// from holding focus, and so the keyboard, behind the dialog.
			View currentFocus = ((Activity)context).getCurrentFocus();
			if (currentFocus != null) 
				currentFocus.clearFocus();
			Log.i("LanguageAdapter", "currentLanguage is "+selectedLanguage);
			// An empty selection falls back to "EN", which also changes what OK would save if no
			// row is clicked.
			if(selectedLanguage.equals("")){
				selectedLanguage="EN";
			}

			ItemLanguages bean=list.get(position);
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is never reused; the lists
			// here are short.
			convertView=mInflater.inflate(R.layout.item_languages, parent, false);

			RelativeLayout rlBackgroiund=(RelativeLayout)convertView.findViewById(R.id.rl_language_bg);
			// Highlight example: with selectedLanguage "EN", the row named "EN" gets light gray
			// and all others white.
			if(bean.getName().equals(selectedLanguage)){
				rlBackgroiund.setBackgroundColor(getResources().getColor(R.color.light_gray));
			}else
				rlBackgroiund.setBackgroundColor(getResources().getColor(R.color.white));

			TextView textView=(TextView)convertView.findViewById(R.id.txt_item_language);
			ImageView imageView=(ImageView)convertView.findViewById(R.id.iv_item_language);
			// A language named "sq" (any case) is labelled "AL"; other names are shown as stored.
			if(bean.getName().equalsIgnoreCase("sq"))
				textView.setText("AL");
			else
				textView.setText(bean.getName());
			imageView.setImageDrawable(bean.getIvLanguage());
			return convertView;
		}

	}

	//enter in tracker profile
	private void enterInProfile(final View sender) {
		// Disabling the button while the request is in flight blocks a second submit; both
		// callbacks enable it again.
		if (sender != null)
			sender.setEnabled(false);

		// Sends an empty parameter map; the boolean arguments after it are passed straight to
		// MyVolley.
		String url = Utils.baseUrl + "user/login";

		//send parameters of the user
		HashMap<String, String> params = new HashMap<String, String>();


		MyVolley.requestJSONObject(url,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Reads the "isok" flag and the "data" object; the message, username, security
				// token, phone, server version and mail are taken from "data" with empty defaults.
				sender.setEnabled(true);
				Log.e(LOG, "OnResponse " + response.toString());
				String username = "", msg = "";
				boolean isok = response.optBoolean("isok", false);
				Log.e(LOG, "OnResponse " + "isok " + isok);
				JSONObject data = response.optJSONObject("data");

				msg = data.optString("msg", "");
				username = data.optString("username", "");
				securityToken=data.optString("securityToken", "");
				phone = data.optString("phone", "");

				String serverVersion=data.optString("serverVersion","");
				email = data.optString("mail","");

				Log.e(LOG, "OnResponse data msg= " + msg + "username= "
						+ username + "phone= " + phone+" serverVersion "+serverVersion);
				// Version check: "2.0" has major 2 > 1 and forces an update; "1.3" has major 1 and
				// minor 3 > 0 and forces one too; "1.0" or "0.9" go on. An empty version skips the
				// check.
				if(!serverVersion.equals("")){
					String[] currVer = serverVersion.split("\\.");
					if (Integer.parseInt(currVer[0]) > 1){
						Utils.goUpdate(MainActivity.this);
						shouldUpdate=true;
					}else if ((Integer.parseInt(currVer[0]) == 1) && (Integer.parseInt(currVer[1]) > 0)) {

						Utils.goUpdate(MainActivity.this);
						shouldUpdate=true;
					}
				}
				// When an update is needed, the progress dialog is closed here because neither
				// later branch runs for a successful login in that case.
				if(shouldUpdate){
					try {
						MainActivity.closeDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A successful login without a pending update hands the username and stored
				// language to TCAndPP; the progress dialog stays up for the later steps.
				if (isok&&!shouldUpdate) {
					Log.e(LOG, "Login Succsessful");
					TCAndPP tcAndPP = new TCAndPP();
					tcAndPP.startOnLogin(MainActivity.this,username,Preferences.getLang(MainActivity.this));
				} else if (!isok) {
					// A refused login closes the dialog and passes the "data" object to
					// Utils.getErrorResponse, with the unknown-error string as the fallback
					// message.
					closeDialog();
					Utils.getErrorResponse(MainActivity.this, data.toString(), LOG, myToast, getResources().getString(R.string.unknown_error));
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or HTTP failure, pd is hidden rather than dismissed, so the same
				// dialog can be shown again on the next attempt.
				sender.setEnabled(true);
				error.printStackTrace();
				Utils.getErrorResponse(MainActivity.this, error, LOG, myToast,getResources().getString(R.string.unknown_error));				
				try {
					pd.hide();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, params, false, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 666 is handled; any result other than RESULT_OK hides the progress
		// dialog and stays on the login screen.
		if (requestCode == 666) {
			if (resultCode == Activity.RESULT_OK) {

				// user successfully authenticated
				Log.e(LOG, "Login Succsessful");
				// Phone and email from the last login response are saved both in Utils and in
				// Preferences so an automatic login can restore them.
				Utils.setPhoneNumber(phone);
				Preferences.putString(this, "phoneNumber", phone);
				Utils.setEmailAddress(email);
				Preferences.putString(this, "email", email);
				// The security token is kept only in Utils and is not written to Preferences.
				Utils.setSecurityToken(securityToken);
				getWatchID();

			} else {
				// Any result other than RESULT_OK leaves the login screen as it is, with only the
				// progress dialog hidden.
				try {
					pd.hide();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// user failed to authenticate
			}
		}
	}



	private void sendForgottenPassword(String email,String trackerId){
		String url=Utils.baseUrl + "reset/password";
		HashMap<String, String> params=new HashMap<String, String>();
		// The entered email is sent as both "username" and "mail", with the tracker ID as
		// "watchId".
		params.put("username", email);
		params.put("watchId",trackerId);
		params.put("mail", email);

		Log.e(LOG, "url getWatch= "+url);
		MyVolley.requestJSONObject(url,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e(LOG,"OnResponse getwatchId");
				// The outcome comes from "isok", while "err" and "seconds" are read from "data"
				// for the refusal branches.
				boolean isOk=response.optBoolean("isok",false);
				JSONObject jsonData=response.optJSONObject("data");
				String error=jsonData.optString("err");
				String seconds=jsonData.optString("seconds");

				if(isOk){
					myToast.showToast(MainActivity.this, getResources().getString(R.string.request_send_text), false);
					dialogForgottenPass.dismiss();
				}else{
					// The error text "reset flag still on" gets a fixed English toast giving the
					// server's "seconds" value; any other error is mapped through
					// ServerErrorCommands. Every branch closes the dialog.
					if(error.equals("reset flag still on")){
						//TODO CHANGE MESSAJES FOR THIS ERROR IN RESPECTIVE LANGUAGE
						dialogForgottenPass.dismiss();
						myToast.showToast(MainActivity.this, "You cant't change password now,wait "+seconds+" seconds and try again", true);
					}else{
						myToast.showToast(MainActivity.this, ServerErrorCommands.getServerResponseMessage(MainActivity.this, error), true);
						dialogForgottenPass.dismiss();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures leave the forgotten-password dialog open, so the user can
				// retry.
				Utils.getErrorResponse(MainActivity.this, error, LOG, myToast,"");
				error.printStackTrace();
			}
		}, params, false, false); 

	}


	/**
	 * Loads the account's watches, picks the one to open and moves on to the tabbed main screen;
	 * the progress dialog is shown again because the earlier steps may have hidden it.
	 */
	private void getWatchID(){
		String url=Utils.baseUrl + "watch";
		Log.e(LOG, "url getWatch= "+url);
		try {
			pd.show();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		MyVolley.requestJSONObject(url,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.e(LOG,"OnResponse getwatchId");
				// Each entry of "allw" becomes a WatchNickname with its "id" and "nickname", in
				// server order, and the raw array is cached under "allWatches".
				JSONObject jsonData=response.optJSONObject("data");
				JSONArray jsonArray=jsonData.optJSONArray("allw");
				ArrayList<WatchNickname> allWatchNickname=new ArrayList<WatchNickname>();
				for(int i=0;i<jsonArray.length();i++){
					WatchNickname itemWatchNickname=new WatchNickname();
					Log.e(LOG,"watch "+i);
					itemWatchNickname.setId(jsonArray.optJSONObject(i).optString("id"));
					itemWatchNickname.setNickname(jsonArray.optJSONObject(i).optString("nickname"));
					allWatchNickname.add(itemWatchNickname);
					Log.e(LOG,"watch "+jsonArray.optJSONObject(i).toString());
				}
				//set all watches
				Utils.setAllWatches(allWatchNickname);
				//save in preferences 
				Preferences.putString(MainActivity.this,"allWatches",jsonArray.toString());

				// With an empty list, get(0) throws, the exception is caught and the ID stays
				// empty, which leads to the "not found" branch below.
				String firstWatchId="";
				try {
					firstWatchId=allWatchNickname.get(0).getId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				//get selected watch id in preference and show watch on main menu
				String selectedWatchId=Preferences.getString(MainActivity.this,Utils.getUserName()+"SELECTED_WATCH","");
				try {
					// Example: IDs ["A","B"] with "B" stored sets mSelectedWatch to 1 and opens
					// "B"; a stored "C" that is missing from the list keeps "A" and leaves
					// mSelectedWatch unchanged.
					if(!selectedWatchId.equals("")){
						for(int i=0;i<allWatchNickname.size();i++){
							if(allWatchNickname.get(i).getId().equals(selectedWatchId)){
								BaseTabsActivity.mSelectedWatch=i;
								firstWatchId=selectedWatchId;
							}
						}
					}
				} catch (Exception e) {
					Log.e(LOG, "exception "+e.toString());
				}


				// The chosen ID becomes the current watch in Utils and is saved, so the next
				// automatic login starts with it.
				if(!firstWatchId.equals("")){
					//save watch id in preference
					Utils.setWatchId(firstWatchId);
					Preferences.putString(MainActivity.this,"watchId", firstWatchId);
					Intent open_menu = new Intent(MainActivity.this,
							BaseTabsActivity.class);
					//get type of push notification message if tracker profile start from opening notification
					String type="";
					// A "type" extra is present when the screen was opened from a push
					// notification; it is passed on so the tabs screen can react to it. A missing
					// extras bundle is caught.
					try {
						type=intent.getExtras().getString("type");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(type!=null&&!type.equals(""))
						try {
							open_menu.putExtra("type", type);
						} catch (Exception e) {
							e.printStackTrace();
						}
					// The main screen is only started when Google Play services report SUCCESS;
					// otherwise the platform's error dialog, if one is returned, is shown and the
					// progress dialog hidden.
					Integer status =GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.this);
					Dialog error_dialog;
					final int RQS_GooglePlayServices = 0;
					if(status!= ConnectionResult.SUCCESS) { 
						error_dialog = GooglePlayServicesUtil.getErrorDialog(status,MainActivity.this, RQS_GooglePlayServices);
						if(error_dialog!=null)
						{
							try {
								error_dialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								pd.hide();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
		            } else {

		            	// finish() takes the login screen off the back stack once the main screen
		            	// opens.
		            	startActivity(open_menu);
		            	try {
		    				MainActivity.this.finish();
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}

		            	}

					} else {
					// an account without watches: nothing to open
					closeDialog();
					// An account with no watches stays on the login screen with an "ID not found"
					// toast.
					myToast.showToast(MainActivity.this, getResources().getString(R.string.id_not_found), true);
					}

				}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the fallback message is empty, so only errors that
				// Utils.getErrorResponse can resolve produce a message.
				Utils.getErrorResponse(MainActivity.this, error, LOG, myToast,"");
				error.printStackTrace();
				closeDialog();
			}
		},new HashMap<String, String>(), true, true); 
	}


	//close progress dialog
	public static void closeDialog() {
		// The null and isShowing checks make this a no-op before onCreate or after the dialog was
		// dismissed; dismiss() also ends the window, unlike the hide() calls elsewhere.
		try {
			if (pd != null && pd.isShowing())
				pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Dumps the current log to a file on external storage and offers it through an email share
	 * chooser.
	 */
	public void sendLoagcatMail() {
		File logFile = new File(Environment.getExternalStorageDirectory(), "logcat.txt");

		try {
			// -d: the log is dumped and logcat ends, so the file is written before the mail goes
			Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-f", logFile.getAbsolutePath()}).waitFor();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		// The subject and recipient are fixed, and the log file is attached by its file URI.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("vnd.android.cursor.dir/email");
		String to[] = {"support@mail.example"};
		sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MyKi Log");
		startActivity(Intent.createChooser(sendIntent, "Send email..."));
	}

}
