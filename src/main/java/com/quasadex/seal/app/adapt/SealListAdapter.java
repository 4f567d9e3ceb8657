/*
 * Shows one row per seal parser with its getSealName; the list is kept as passed, not copied.
 */
package com.quasadex.seal.app.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasadex.seseal.ISealParser;

import java.util.List;

/**
 * The seals to choose from: one row per seal, its name.
 */
public class SealListAdapter extends BaseAdapter {
	private Context context;
	private List<ISealParser> seals;

	public SealListAdapter(Context context, List<ISealParser> seals) {
		this.context = context;
		this.seals = seals;
	}

	@Override
	public int getCount() {
		return seals.size();
	}

	@Override
	public Object getItem(int position) {
		return seals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id follows the slot, not the seal, when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; a new one comes from
		// android.R.layout.simple_list_item_1, whose root is a TextView, so the cast holds.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(seals.get(position).getSealName());
		return view;
	}
}
