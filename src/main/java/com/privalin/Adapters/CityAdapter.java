package com.privalin.Adapters;

import android.content.Context;

import com.privalin.Database.citytable;

import java.util.List;

/**
 * Spinner adapter for cities, showing each city name.
 */
public class CityAdapter extends NameAdapter<citytable>
{
	public CityAdapter(Context context, int resource, List<citytable> list)
	{
		super(context, resource, list);
	}

	@Override
	String nameOf(citytable item)
	{
		return item.getCityName();
	}
}
