/*
 * Builds one row per watch nickname, inflating a fresh item_intervals layout each time and
 * painting the row light gray when its position equals the static BaseTabsActivity.mSelectedWatch,
 * white otherwise. A change to that static index only shows once the list asks for its rows again,
 * for example after notifyDataSetChanged.
 */
package com.elsazo.my_pet_albania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.items.WatchNickname;

import java.util.ArrayList;
import java.util.List;

public class AllWatchesAdapter extends ArrayAdapter {
	Context context;
	List<WatchNickname> list;
	
	public AllWatchesAdapter(Context context, int textViewResourceId, ArrayList<WatchNickname> objects){
		super(context, textViewResourceId,objects);
		this.context=context;
		this.list=objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// clear focus from the currently focused view
		View view_temp = ((Activity) context).getCurrentFocus();
    	if (view_temp != null) {
    	    view_temp.clearFocus();
    	}
          
          String nickname = list.get(position).getNickname(); //getting the item of listview
		 // Creating a view to show every item in the list
         LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // A new row is inflated on every call rather than taking convertView, so both background
         // branches must set a color or a stale one would never be reset.
         View item = inflater.inflate(R.layout.item_intervals, parent, false);
         
         // changing background color of the selected watch
         if (position == BaseTabsActivity.mSelectedWatch) {
        	 item.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
         }
         else {
        	 item.setBackgroundColor(context.getResources().getColor(R.color.white));
         }
         
         TextView name = (TextView) item.findViewById(R.id.txt_intervals);
         name.setText(nickname);
		 
         return item;
	}
}
