package com.privalin.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter showing one name per item. The row layout (a single TextView) is used for both
 * the closed spinner and its drop-down list.
 */
abstract class NameAdapter<T> extends ArrayAdapter<T>
{
	NameAdapter(Context context, int resource, List<T> list)
	{
		super(context, resource, list);
	}

	abstract String nameOf(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return showName(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return showName(super.getDropDownView(position, convertView, parent), position);
	}

	private View showName(View row, int position)
	{
		((TextView) row).setText(nameOf(getItem(position)));
		return row;
	}
}
