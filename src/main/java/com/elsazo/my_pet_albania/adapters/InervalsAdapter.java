/*
 * Shows a list of interval labels and highlights the row whose index equals the static
 * FragmentBaseSettings.mSelectedInterval. Every row slides into place as it is built, and each
 * call inflates a new item_intervals row, the same layout the watch list uses.
 */
package com.elsazo.my_pet_albania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.fragments.FragmentBaseSettings;

import java.util.List;

public class InervalsAdapter extends ArrayAdapter {
	Context context;
	List<String> list;
	
	public InervalsAdapter(Context context, int textViewResourceId, List<String> objects){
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
          
          String list_item = list.get(position); //getting the item of listview
		 // Creating a view to show every item in the list
         LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View item = inflater.inflate(R.layout.item_intervals, parent, false);
         
         // changing background color to selected interval
         if (position == FragmentBaseSettings.mSelectedInterval) {
        	 item.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
         }
         else {
        	 item.setBackgroundColor(context.getResources().getColor(R.color.white));
         }
         
         TextView name = (TextView) item.findViewById(R.id.txt_intervals);
         name.setText(list_item);	 
         
         // applying animation to each item in the list
         Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0.0f);
		 // The row starts a quarter of its own height lower and moves straight up to its place
		 // over 1000 ms. Because getView runs again for rows scrolled back into view, the slide
		 // replays each time.
		 anim.setDuration(1000);
		 item.startAnimation(anim);
		 
         return item;
	}
}
