/*
 * Supplies the four pages of a ViewPager. Positions 0 to 3 map to the position map, path map, paw
 * and moves fragments, and each is created new when the pager first asks for that page. The
 * constructor casts the given Activity, so it must be a BaseTabsActivity or a ClassCastException
 * is thrown.
 */
package com.elsazo.my_pet_albania.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.fragments.FragmentMapPath;
import com.elsazo.my_pet_albania.fragments.FragmentMapPosition;
import com.elsazo.my_pet_albania.fragments.FragmentMoves;
import com.elsazo.my_pet_albania.fragments.FragmentPaw;

public class FragmentsPagerAdapter extends FragmentPagerAdapter {

	// Declare the number of ViewPager pages
	final int PAGE_COUNT = 4;
	BaseTabsActivity activity;
	boolean newMessage = false;

	public FragmentsPagerAdapter(Activity activity,
			FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = (BaseTabsActivity) activity;
	}

	@Override
	public Fragment getItem(int position) {
		Log.e("", "get item");
		Fragment frag = null;
		// FragmentPagerAdapter calls getItem only for pages it has not created yet. Positions
		// above 3 would return null, but getCount keeps the pager from requesting them.
		switch (position) {
		case 0:
			frag = new FragmentMapPosition();
			break;
		case 1:
			frag = new FragmentMapPath();
			break;
		case 2:
			frag = new FragmentPaw();
			break;
		case 3:
			frag = new FragmentMoves();
			break;
		default:
			break;
		}
		return frag;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

}
