/*
 * Builds the settings rows from each ItemSettings name, id and image, and wires the toggle rows
 * straight to the watch, so flipping a toggle sends the new value through Utils or ServerUtilities
 * at once. Current toggle states are read from the shared static BaseTabsActivity.info, which must
 * be loaded before the list is shown. The selected watch's photo path is looked up in Preferences
 * under the watch nickname and, when present, drawn cropped in the round image view of row 2.
 */
package com.elsazo.my_pet_albania.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.ServerUtilities;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.items.Dnd;
import com.elsazo.my_pet_albania.items.ItemSettings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings list. The last two rows get branding backgrounds with white text. Position 2 shows the
 * selected watch's photo, and the battery-save, do-not-disturb and auto-answer rows show a toggle.
 */
public class LvSettingsAdapter extends ArrayAdapter<ItemSettings> {
	/**
	 * This is kept as an Activity so that getCurrentFocus needs no cast.
	 */
	Activity context;
	List<ItemSettings> objects;
	
	public LvSettingsAdapter(Activity context, int resource, List<ItemSettings> objects) {
		super(context, resource, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// clear focus from the currently focused view
		View view_temp = context.getCurrentFocus();
    	if (view_temp != null) {
    	    view_temp.clearFocus();
    	}
    	
    	Log.e("LVSetttings", "getView()");
    	
		// Creating a view to show every item in the list
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = inflater.inflate(R.layout.item_settings_lv, parent, false);
		
		// position 1 keeps its default background
		if (position != 1) {
			// For example, with 6 rows, position 5 gets the dark branding color and position 4 the
			// plain branding color.
			if (position == objects.size() - 1) // changing last item's background to the dark branding color
				item.setBackgroundColor(context.getResources().getColor(R.color.BrandingColorDarkTelecom));
			else if (position == objects.size() - 2) // changing second last item's background to the branding color
				item.setBackgroundColor(context.getResources().getColor(R.color.BrandingColorTelecom));
		}
		
		TextView item_txt = (TextView) item.findViewById(R.id.txt_item_lv);
		ImageView item_image = (ImageView) item.findViewById(R.id.iv_item_lv);
		ImageView ivRoundImage = (ImageView) item.findViewById(R.id.iv_round_item_lv);
		
		item_txt.setText(objects.get(position).getName());
		
		// so text in last 2 in list will be white, these items should be theme colored
		if(position == objects.size()-1) item_txt.setTextColor(Color.WHITE);
		if(position == objects.size()-2) item_txt.setTextColor(Color.WHITE);
		
		item_txt.setTypeface(Utils.getRegularFont(context));
		
		// toggle buttons for battery save, do not disturb and auto answer modes
		final ToggleButton tbSave = (ToggleButton) item.findViewById(R.id.tb_battery_save_mode);

		switch (objects.get(position).getId()) {
            case Utils.SETTINGS_BATTERY_SAVE_MODE:
                tbSave.setVisibility(View.VISIBLE);
                // The checked state is set before the listener is attached, so showing the stored
                // value sends nothing; only a later change reaches onCheckedChanged.
                if (BaseTabsActivity.info.getBatterySaveMode() == 1) {
                    tbSave.setChecked(true);
                } else {
                    tbSave.setChecked(false);
                }

                tbSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The value goes out as the string 1 or 0 under the key
                            // battery_save_mode.
                            Utils.sendNewSettings(context, "battery_save_mode", String.valueOf(1));
                        } else {
                            Utils.sendNewSettings(context, "battery_save_mode", String.valueOf(0));
                        }
                    }
                });
                break;
            case Utils.SETTINGS_DND_MODE:
                tbSave.setVisibility(View.VISIBLE);
                if (BaseTabsActivity.info.getDndMode().getStatus() == 1) {
                    tbSave.setChecked(true);
                } else {
                    tbSave.setChecked(false);
                }
                tbSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        if (isChecked) {
                            // The shared Dnd object is updated first, so the JSON below carries
                            // the new status along with the days and time already stored in it.
                            BaseTabsActivity.info.getDndMode().setStatus(1);
                        } else {
                            BaseTabsActivity.info.getDndMode().setStatus(0);
                        }

                        Dnd dnd = BaseTabsActivity.info.getDndMode();
                        JSONObject dndObj = new JSONObject();

                        // Each put has its own try, so a failure on one key only prints a stack
                        // trace and the object is still sent with the other keys.
                        try {
                            dndObj.put("dow", dnd.getDaysActive());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            dndObj.put("time", dnd.getTimeActive());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            dndObj.put("status", dnd.getStatus());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Everything goes out as one JSON string under the dnd key, so days and
                        // time are sent even when only the status changed.
                        Utils.sendNewSettings(context, "dnd", dndObj.toString());
                    }
                });
                break;
            case Utils.SETTINGS_AUTO_CALL_MODE:
                tbSave.setVisibility(View.VISIBLE);
                if (BaseTabsActivity.info.getAutoAnswerModeActive() == 1) {
                    tbSave.setChecked(true);
                } else {
                    tbSave.setChecked(false);
                }
                tbSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Auto-answer goes through ServerUtilities with 1 to enable and 0 to
                            // disable, passing the adapter name string and a new CustomToast.
                            ServerUtilities.sendAutoAnswerCommand(context, "LvSettingsAdapter", 1, new CustomToast());
                        } else {
                            ServerUtilities.sendAutoAnswerCommand(context, "LvSettingsAdapter", 0, new CustomToast());
                        }

                    }
                });
                break;
		}
		
		Log.e("LVSetttings", "getName() = " + objects.get(position).getName());
		
		// getting stored image path of the selected watch
		String selected_watch_image_path = Preferences.getString(context, "" + Utils.getWatchNickname(), "");
		
		// Row 2 is tied to the selected watch by position alone, and its light gray background
		// replaces any branding color set above.
		if (position == 2) {
			Log.e("LvSettings", "item for selected watch");	
			
			// highlights the selected watch
			item.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
		    if (!selected_watch_image_path.equals("")) {
		    	Bitmap bitmap = null;
		    	try {
	    			// The path is read as a file URI. OutOfMemoryError is caught on its own
	    			// because it is an Error, not an Exception. On any failure the bitmap stays
	    			// null and is handed on to the crop step.
	    			bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse("file:///" + selected_watch_image_path));
		    	}
		    	catch (OutOfMemoryError e) {
		    		e.printStackTrace();
		    	}
		    	catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    	try {
		    		// This squares and then crops the bitmap for the round view and hides the
		    		// square image. If it throws, the catches print the error and the visibilities
		    		// are left unchanged.
		    		ivRoundImage.setImageBitmap(Utils.getCroppedBitmap(Utils.getQuadradBitmap(bitmap)));
	            	ivRoundImage.setVisibility(View.VISIBLE);
	            	item_image.setVisibility(View.INVISIBLE);
	    	    	Log.e("LvSettings", "icon 1");
		    	}
		    	catch (OutOfMemoryError e) {
		    		e.printStackTrace();
		    	}
		    	catch (Exception e) {
		    		Log.e("LvSettings", "icon 2");
		    		e.printStackTrace();
		    	}
		    }
		    else {
		    	item_image.setImageDrawable(context.getResources().getDrawable(R.drawable.user_male));
		    	Log.e("LvSettings", "icon 3");
		    }
		}
		else {
			// Every other row shows the drawable resource id carried by its item.
			item_image.setImageResource(objects.get(position).getImage());
	    	Log.e("LvSettings", "icon 4");
		}
		return item;
	}
}
