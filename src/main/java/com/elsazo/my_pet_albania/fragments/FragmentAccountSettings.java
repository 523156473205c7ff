/*
 * Builds an account-settings screen whose click handlers send account and watch changes to the
 * server through MyVolley and react to the JSON reply. onAttach stores the host Activity, which
 * every dialog, toast and preference write then uses. Password edits go through
 * sendNewAccountInfo, which resends the whole user record with one field swapped, while the watch
 * and account dialogs each build their own request. Success is read from the reply's "isok" flag.
 * After a watch change the code resets BaseTabsActivity's static selection, starts MainActivity
 * and finishes both the host and the tab activity.
 */
package com.elsazo.my_pet_albania.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.ServerErrorCommands;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.MainActivity;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentAccountSettings extends Fragment {

    private final String LOG = "FragmentAccountSettings";
    /**
     * Set only in onAttach; the dialogs, toasts and response callbacks all dereference it, so they
     * rely on the fragment being attached.
     */
    private Activity activity;

    RelativeLayout backAccounts, rlAddWatch, rlRemoveWatch, rlDeleteAccount;
    TextView txtProfileName;
    EditText etPassword;
    ImageView ivSavePassword;
    CustomToast myToast;

    /**
     * Suffix appended to the current user name to form the preference key of the stored
     * registration id, which is blanked after a watch is added.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Inflates the layout, fills the name and password fields from Utils, and wires five click
     * handlers; only the password save icon sends a request directly, the other rows open dialogs
     * or switch fragments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_settings, container, false);
        etPassword = (EditText) rootView.findViewById(R.id.et_save_password);
        txtProfileName = (TextView) rootView.findViewById(R.id.txt_profile_name);
        ivSavePassword = (ImageView) rootView.findViewById(R.id.iv_save_password_);
        txtProfileName.setText(Utils.getUserName());
        etPassword.setText(Utils.getUserPassword());
        rlAddWatch = (RelativeLayout) rootView.findViewById(R.id.rl_add_watch);
        rlRemoveWatch = (RelativeLayout) rootView.findViewById(R.id.rl_remove_watch_from_account);
        rlDeleteAccount = (RelativeLayout) rootView.findViewById(R.id.rl_delete_account);
        myToast = new CustomToast();
        // A valid password that differs from the stored one is sent as type 1. A valid but
        // unchanged password sends nothing, and an invalid one clears the field and shows an error
        // toast.
        ivSavePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newPassword = etPassword.getText().toString();
                if (Utils.checkValidPass(newPassword)) {
                    if (!newPassword.equals(Utils.getUserPassword())) {
                        sendNewAccountInfo(newPassword, 1, ivSavePassword);
                    }
                } else {
                    etPassword.setText("");
                    myToast.showToast(activity, activity.getResources().getString(R.string.pass_wrong),true);
                }
            }
        });

        // The back row first removes whatever fragment sits in settings_container, then in a
        // second transaction puts a new FragmentBaseSettings there and records that on the back
        // stack.
        backAccounts = (RelativeLayout) rootView.findViewById(R.id.rl_account_settings);
        backAccounts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                Fragment oldFragment = fm.findFragmentById(R.id.settings_container);
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(oldFragment);
                ft.commit();
                FragmentBaseSettings baseSettings = new FragmentBaseSettings();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.settings_container, baseSettings);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        rlAddWatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDialogAddNewWatch();
            }
        });

        rlRemoveWatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDialogRemoveWatch();
            }
        });
        rlDeleteAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDialogDeleteAccount();
            }
        });

        return rootView;
    }

    /**
     * Sends the full user record to user/edit, with typeOfInfo choosing which field takes
     * strChangedInfo: 1 password, 2 phone, 3 mail, the rest coming from Utils. Any other type
     * leaves params empty. The sender view stays disabled until the reply or error arrives, so it
     * cannot trigger a second request meanwhile.
     */
    private void sendNewAccountInfo(String strChangedInfo, int typeOfInfo, final View sender) {
    	if(sender!=null){
    		sender.setEnabled(false);
    	}
        String url = Utils.baseUrl + "user/edit";
        // Copied into final locals because the anonymous listeners below can only capture final
        // variables.
        final int type = typeOfInfo;
        HashMap<String, String> params = new HashMap<String, String>();
        switch (typeOfInfo) {
        case 1:
            params.put("username", Utils.getUserName());
            params.put("userPhone", Utils.getPhoneNumber());
            params.put("password", strChangedInfo);
            params.put("mail", Utils.getEmailAddress());
            break;
        case 2:
            params.put("username", Utils.getUserName());
            params.put("userPhone", strChangedInfo);
            params.put("password", Utils.getUserPassword());
            params.put("mail", Utils.getEmailAddress());
            break;

        case 3:
            params.put("username", Utils.getUserName());
            params.put("userPhone", Utils.getPhoneNumber());
            params.put("password", Utils.getUserPassword());
            params.put("mail", strChangedInfo);
            break;

        default:
            break;
        }
        final String strInfo = strChangedInfo;
        MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

        			@Override
        			public void onResponse(JSONObject response) {
        				sender.setEnabled(true);
        				Log.e(LOG, "watch isok " + response.optBoolean("isok", false));
        				// Local state changes only when "isok" is true; a reply without it reads
        				// as false through optBoolean's default, so nothing is stored and only the
        				// button is re-enabled. For type 1 the new password is also written to the
        				// "Password" preference.
        				if(response.optBoolean("isok", false) ){
        					myToast.showToast(activity, activity.getResources().getString(R.string.request_send_text),false);
        					switch (type) {
        					case 1:
        						Utils.setUserPassword(strInfo);
        						Preferences.putString(activity, "Password", strInfo);
        						break;
        					case 2:
        						Utils.setPhoneNumber(strInfo);
        						break;
        					case 3:
        						Utils.setEmailAddress(strInfo);
        						break;

        					default:
        						break;
        					}
        				}
        			}
        		},
        		new Response.ErrorListener() {

        			@Override
        			public void onErrorResponse(VolleyError error) {
        				sender.setEnabled(true);
        				Utils.getErrorResponse(activity, error, LOG, myToast, "");
        				Log.e(LOG, "onErrorResponse");
        				error.printStackTrace();
        			}
        		}, params, false, true);
    }
/**
 * Sends an empty parameter map to user/delete. When "isok" is true it blanks the phone, name,
 * password and watch id held in Utils and the stored "Username" and "Password" preferences, then
 * starts MainActivity and finishes the host activity and the tab activity.
 */
private void deleteAccount() {
		
		String url = Utils.baseUrl + "user/delete";
		MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {
			

			@Override
			public void onResponse(JSONObject response) {
				Log.e(LOG, "watch isok " + response.optBoolean("isok", false));
			if (response.optBoolean("isok", false)) {
				myToast.showToast(activity,activity.getResources().getString(R.string.request_send_text),  false);

				Utils.setPhoneNumber("");
				Utils.setUserName("");
				Utils.setUserPassword("");
				Utils.setWatchId("");
				Preferences.putString(activity, "Username", "");
				Preferences.putString(activity, "Password", "");

				Intent i = new Intent(activity,
						MainActivity.class);
				startActivity(i);
				activity.finish();
				// BaseTabsActivity.activity is a static reference; any exception from finishing
				// it, such as a null reference, is only printed so the flow above still completes.
				try {
					BaseTabsActivity.activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.getErrorResponse(activity, error, LOG, myToast, "");
				Log.e(LOG, "onErrorResponse");
				error.printStackTrace();
			}
		}, new HashMap<String, String>(), true, true);

	
	}
	/**
	 * Shows a dialog taking a watch id and nickname and posts them to the watch endpoint; the
	 * dialog is closed only by Cancel or by the activities finishing after success.
	 */
	private void openDialogAddNewWatch(){
		final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
		dialog.setContentView(R.layout.custom_dialog_add_new_watch);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btnSave = (Button) dialog.findViewById(R.id.btn_save);
		final EditText etWatchId, etWatchNickName;
		etWatchId = (EditText) dialog.findViewById(R.id.et_watch_id);
		etWatchNickName = (EditText) dialog.findViewById(R.id.et_nickname);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					HashMap<String, String> params = new HashMap<String, String>();
					String watchId = etWatchId.getText().toString();
					String watchName = etWatchNickName.getText().toString();
					// Either field empty returns silently with the dialog still open and no
					// request sent.
					if(watchId.equals("")||watchName.equals("")){
						return;
					}
					String url = Utils.baseUrl + "watch";
					Log.e(LOG, "add watch url " + url);
					// The fields are read again here, so the values sent are the field contents at
					// the time of the tap.
					params.put("watchId", etWatchId.getText().toString());
					params.put("watchApi", "1");
					params.put("watchName", etWatchNickName.getText().toString());
					params.put("watchPhone", "");
					params.put("pinCode", "123456");
					Log.e(LOG, "params add watch " + params.toString());
					MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {
						

						@Override
						public void onResponse(JSONObject response) {
							Log.e(LOG, "watch isok " + response.optBoolean("isok", false));
						// On success the stored registration id is blanked under the user name
						// plus PROPERTY_REG_ID (user "user1" gives key "user1registration_id"),
						// the cached "allWatches" list is cleared and the selected watch index
						// reset to 0 before MainActivity is restarted.
						if (response.optBoolean("isok", false)) {
							myToast.showToast(activity,activity.getResources().getString(R.string.watch_succsesfully_added), false);
							//clear stored registration id
		            	    Preferences.putString(activity, Utils.getUserName() + PROPERTY_REG_ID,"");
		            	    //clear stored watch list
		            	    Preferences.putString(activity, "allWatches","");
		            	    //reset selected watch
		            	    BaseTabsActivity.mSelectedWatch = 0;
							Intent i = new Intent(activity,
									MainActivity.class);
							// NO_HISTORY keeps the new MainActivity out of the history stack once
							// the user leaves it.
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							activity.startActivity(i);
							activity.finish();
							try {
								BaseTabsActivity.activity.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// When "isok" is false the id_not_online toast is shown and the dialog
							// stays open for another try.
							Log.e(LOG, "isok = false " + response.toString());
							myToast.showToast(activity,activity.getResources().getString(R.string.id_not_online), true);
						}
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							Utils.getErrorResponse(activity, error, LOG, myToast, "");
							Log.e(LOG, "onErrorResponse");
							error.printStackTrace();
							
						}
					}, params, false, true);
			}
		});
		dialog.show();
	}
	
	/**
	 * Shows a dialog taking a watch id and sends it to watch/delete as a query parameter with an
	 * empty parameter map.
	 */
	private void openDialogRemoveWatch(){
		final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
		dialog.setContentView(R.layout.custom_dialog_remove_watch);
		final EditText etWatchId; 
		etWatchId = (EditText) dialog.findViewById(R.id.et_watch_id);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btnRemove = (Button) dialog.findViewById(R.id.btn_remove);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty id returns without a request and leaves the dialog open.
				if(etWatchId.getText().toString().equals("")){
					return;
				}
				// Uri.encode escapes the id for the query string, so "A B" is sent as "A%20B".
				String url = Utils.baseUrl + "watch/delete?id=" + Uri.encode(etWatchId.getText().toString());
				Log.e(LOG, "remove watch url is " + url);
				MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {
					

					@Override
					public void onResponse(JSONObject response) {
						Log.e(LOG, "watch response " + response.toString());
						// On success the watch is also unregistered in the background; any
						// exception there is logged so the selection reset and restart still
						// happen.
						if (response.optBoolean("isok", false)) {
							myToast.showToast(activity,activity.getResources().getString(R.string.watch_seccsesfully_removed),  false);
							//unregister the watch
							try {
								Utils.unregisterWatchInBackGround(activity, etWatchId.getText().toString());
							} catch (Exception e) {
								Log.e(LOG, "Error in unregister " + e.toString());
							}
							//reset selected watch
            	    		BaseTabsActivity.mSelectedWatch = 0;							
							Intent i = new Intent(activity,
									MainActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							activity.startActivity(i);
							activity.finish();
							try {
								BaseTabsActivity.activity.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// On failure the error code comes from data.err; with no "data" object
							// an empty code is passed, and ServerErrorCommands turns it into the
							// toast text.
							Log.e(LOG, "watch remove 1 ");
							JSONObject data = response.optJSONObject("data");
							String err = "";
							if(data!=null){
								err = data.optString("err", "");
							}
							myToast.showToast(activity,ServerErrorCommands.getServerResponseMessage(activity, err), true);
						}try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						Utils.getErrorResponse(activity, error, LOG, myToast, "");
						Log.e(LOG, "onErrorResponse");
						error.printStackTrace();
						
					}
				}, new HashMap<String, String>(), true, true);
			}
		});
		dialog.show();
	}
	
	/**
	 * Shows a confirmation dialog with a code field; a matching code sends an empty request to
	 * user/delete.
	 */
	private void openDialogDeleteAccount(){
		final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
		dialog.setContentView(R.layout.custom_dialog_delete_account);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btnDelete = (Button) dialog.findViewById(R.id.btn_delete);
		final EditText etSec = (EditText) dialog.findViewById(R.id.et_sec_code);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only text equal to the fixed code in this condition proceeds; anything else
				// clears the field, moves focus back to it and sends nothing.
				if(!etSec.getText().toString().equals("1234") ){
					etSec.setText("");
					etSec.requestFocus();
					return;
				}
				//remove Account
				String url = Utils.baseUrl + "user/delete";
				MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {
					

					@Override
					public void onResponse(JSONObject response) {
					// On success the preference keyed by the user name is blanked before
					// Utils.logOut is called, since that read of getUserName happens first.
					if (response.optBoolean("isok", false)) {
						myToast.showToast(activity,activity.getResources().getString(R.string.request_send_text), false);
						Preferences.putString(activity, Utils.getUserName(), "");
						Utils.logOut(activity);
					}else{
						Log.e(LOG, "account delete");
						// Failure text is built the same way as in the remove dialog: data.err if
						// present, else an empty code, mapped by ServerErrorCommands.
						JSONObject data = response.optJSONObject("data");
						String err = "";
						if(data!=null){
							err = data.optString("err", "");
						}
						myToast.showToast(activity,ServerErrorCommands.getServerResponseMessage(activity, err), true);
					}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						Utils.getErrorResponse(activity, error, LOG, myToast, "");
						Log.e(LOG, "onErrorResponse");
						error.printStackTrace();
						
					}
				}, new HashMap<String, String>(), true, true);
			}
		});
		dialog.show();
	}
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	this.activity = activity;
    }
}
