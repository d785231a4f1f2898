/*
 * Backs an AdapterView menu with one row per MenuSection constant, in declaration order, and
 * highlights at most one selected row. getView recycles row views through a ViewHolder kept in the
 * view's tag. It restyles the circle, icon and title on every call, so a recycled row never keeps
 * another row's selected look. setSelectedPosition stores the index and refreshes every row.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.model.MenuSection;

public class MenuAdapter extends BaseAdapter {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

	private LayoutInflater mInflater;
	/**
	 * -1 matches no position, so no row starts selected.
	 */
	private int mSelectedPosition = -1;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public void setSelectedPosition(int selectedPosition) {
		mSelectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	public MenuAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public int getCount() {
		return MenuSection.values().length;
	}

	@Override
	public MenuSection getItem(int position) {
		return MenuSection.values()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_item, parent, false);

			holder = new ViewHolder();
			holder.circle = (ImageView) convertView.findViewById(R.id.circle);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		boolean isSelected = (position == mSelectedPosition);
		MenuSection menuSection = getItem(position);

		holder.circle.setImageResource(isSelected ? R.drawable.circle_white_on : R.drawable.circle_white_off);
		holder.icon.setImageResource(isSelected ? menuSection.getSelectedIcon() : menuSection.getIcon());

		// The title is wrapped in a span covering its full length, bold for the selected row and
		// normal otherwise. For a 5-character title the span runs from 0 to 5. The string is
		// resolved through the application context rather than the parent's.
		SpannableString spannablecontent = new SpannableString(MyTwistApplication.getContext().getString(menuSection.getTitle()));
		spannablecontent.setSpan(new StyleSpan(isSelected ? Typeface.BOLD : Typeface.NORMAL), 0, spannablecontent.length(), 0);
		holder.title.setText(spannablecontent);

		return convertView;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	private static class ViewHolder {
		ImageView circle;
		ImageView icon;
		TextView title;
	}
}
