/*
 * Binds localitytable records to a spinner; NameAdapter supplies the row views, and this class
 * supplies only the text for each one.
 */
package com.privalin.Adapters;

import android.content.Context;

import com.privalin.Database.localitytable;

import java.util.List;

/**
 * Spinner adapter for localities, showing each locality name.
 */
public class AreaAdapter extends NameAdapter<localitytable>
{
	public AreaAdapter(Context context, int resource, List<localitytable> list)
	{
		super(context, resource, list);
	}

	@Override
	String nameOf(localitytable item)
	{
		return item.getLocalityname();
	}
}
