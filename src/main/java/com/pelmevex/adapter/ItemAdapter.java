/*
 * Backs a list of string maps with one row per map, each row showing the map's "item" value in the
 * arrayadapter layout. The list is held as passed in, not copied, so the adapter shows whatever
 * that list holds.
 */
package com.pelmevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmevex.hulu.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of a choice popup, each showing its "item" text.
 */
public class ItemAdapter extends BaseAdapter {

	private final List<Map<String, String>> listItem;
	private final LayoutInflater inflater;

	public ItemAdapter(Context context, List<Map<String, String>> listItem) {
		this.listItem = listItem;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position is its id, so an id stays with a row only while the list keeps its
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view to reuse. Passing false leaves
		// the parent to attach the row itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.arrayadapter, parent, false);
		}
		((TextView) convertView.findViewById(R.id.arraydapter_item))
				.setText(listItem.get(position).get("item"));
		return convertView;
	}
}
