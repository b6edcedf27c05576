package com.privalin.Adapters;

import android.content.Context;

import com.privalin.Database.phonecode;

import java.util.List;

/**
 * Spinner adapter for phone codes, showing each code with its country, for example "+91 India".
 */
public class PhonecodeAdapter extends NameAdapter<phonecode>
{
	public PhonecodeAdapter(Context context, int resource, List<phonecode> list)
	{
		super(context, resource, list);
	}

	@Override
	String nameOf(phonecode item)
	{
		return item.getPhonecode() + " " + item.getName();
	}
}
