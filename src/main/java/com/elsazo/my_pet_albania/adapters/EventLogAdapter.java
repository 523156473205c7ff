/*
 * Turns each logged watch event into a row. The event's type string picks an icon and a caption.
 * Its date string, expected as yyyy-MM-dd HH:mm, becomes the bare time when the day is today on
 * the device, or else a day, month abbreviation and time. Every row depends on that format, since
 * parsing is done by plain string splits.
 */
package com.elsazo.my_pet_albania.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.items.ItemLogEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventLogAdapter extends ArrayAdapter<ItemLogEvent> {
	Context context;
	List<ItemLogEvent> objects;
	
	public EventLogAdapter(Context context, int resource, List<ItemLogEvent> objects) {
		super(context, resource, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// clear focus from the currently focused view
		View view_temp = ((Activity) context).getCurrentFocus();
    	if (view_temp != null) {
    	    view_temp.clearFocus();
    	}
    	
		// Creating a view to show every item in the list
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = inflater.inflate(R.layout.item_event_log, parent, false);
    	
		ImageView event_icon = (ImageView) item.findViewById(R.id.iv_item_event_log);
		TextView event_txt = (TextView) item.findViewById(R.id.txt_item_log);
		TextView event_date = (TextView) item.findViewById(R.id.txt_item_date);

		// Types are matched exactly, and a type not listed leaves the icon and caption as the
		// layout defines them. Both zones share one icon and one string with the zone number
		// appended, so safe_zone_2_leave shows the left_safe_zone text plus " 2".
		String eventType = objects.get(position).getType();
		if (eventType.equals("safe_zone_1_leave")) {
			event_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.drop_zone));
			event_txt.setText(context.getResources().getString(R.string.left_safe_zone) + " 1");
		}
		else if (eventType.equals("safe_zone_1_entry")) {
			event_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.drop_zone));
			event_txt.setText(context.getResources().getString(R.string.entered_safe_zone) + " 1");
		}
		else if (eventType.equals("safe_zone_2_leave")) {
			event_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.drop_zone));
			event_txt.setText(context.getResources().getString(R.string.left_safe_zone) + " 2"); 
		}
		else if (eventType.equals("safe_zone_2_entry")) {
			event_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.drop_zone));
			event_txt.setText(context.getResources().getString(R.string.entered_safe_zone) + " 2"); 
		}
		else if (eventType.equals("sos_alarm")) {
			event_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.high_importance));
			event_txt.setText(context.getResources().getString(R.string.sos_button_text));
		}
		else if (eventType.equals("low_battery")) {
			event_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.no_battery));
			event_txt.setText(context.getResources().getString(R.string.low_battery_text));
		}
		
		// getting full date of event
		String eventDate = objects.get(position).getDate();
		Log.i("EventLogAdapter", "event date is " + objects.get(position).getDate());

		// cutting it into date and time
		String dateTime[] = eventDate.split(" ");
		// The date needs a space between day and time, or reading index 1 throws
		// ArrayIndexOutOfBoundsException. If the time carries seconds, they stay in eventTime and
		// show on today's rows, while hours and minutes below ignore them.
		String eventDay = dateTime[0]; // getting date from full date of event
		String eventTime = dateTime[1]; // getting time from full date of event

		// cutting date into day, month and year
		String dateSplitted[] = eventDay.split("-");
		String year = dateSplitted[0];
		String month = dateSplitted[1];
		String day = dateSplitted[2];

		// cutting time into hours and minutes
		String timeSplitted[] = eventTime.split(":");
		String hours = timeSplitted[0];
		String minutes = timeSplitted[1];

		// getting today's date in the format "yyyy-MM-dd"
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Today is formatted in the same yyyy-MM-dd pattern so that a plain string comparison
		// decides. A day written without leading zeros, such as 3 for 03, would never match.
		String today = dayFormat.format(new Date());
		Log.e("EventLogAdapter", "today time is " + today);
		Log.e("EventLogAdapter", "geten time is " + eventDay);

		// comparing today's date with the date of event
		if (today.equals(eventDay)) {
			event_date.setText(eventTime);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm");
			// This starts from the current moment, so the year and seconds come from now; only
			// month, day, hours and minutes are replaced, and the output pattern shows no year.
			Date date = new Date();
			// start from the first day so changing the month cannot overflow
			date.setDate(1);
			// Date months are zero-based, so a month part of 03 becomes 2. A part that isn't a
			// plain integer throws NumberFormatException.
			date.setMonth(Integer.parseInt(month)-1);
			date.setDate(Integer.parseInt(day));
			date.setHours(Integer.parseInt(hours));
			date.setMinutes(Integer.parseInt(minutes));
			// For example, day 07 with time 09:05 prints as 07, the month's short name in the
			// default locale, then 09:05.
			event_date.setText(sdf.format(date));
		}
		
		return item;
	}
}
