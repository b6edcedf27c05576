package com.privalin.Adapters;

import android.content.Context;

import com.privalin.Database.businesstype;

import java.util.List;

/**
 * Spinner adapter for business types, showing each type name.
 */
public class BusinessTypeAdapter extends NameAdapter<businesstype>
{
	public BusinessTypeAdapter(Context context, int resource, List<businesstype> list)
	{
		super(context, resource, list);
	}

	@Override
	String nameOf(businesstype item)
	{
		return item.getBusinessname();
	}
}
