package com.privalin.Database;

import com.orm.SugarRecord;

/**
 * SugarRecord entity storing one country's phone code (for example "+91"), with the country's id,
 * name and ISO code.
 */
public class phonecode extends SugarRecord
{
	int pid;
	String name;
	String iso;
	String phonecode;

	/**
	 * No-argument constructor, used when Sugar builds records from rows.
	 */
	public phonecode(){

	}

	public phonecode(int pId, String country_name, String country_iso, String phone_code){
		this.pid = pId;
		this.name = country_name;
		this.iso = country_iso;
		this.phonecode = phone_code;
	}

	public String getName() {
		return name;
	}

	public String getPhonecode() {
		return phonecode;
	}
}
