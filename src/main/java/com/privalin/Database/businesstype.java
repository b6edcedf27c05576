package com.privalin.Database;

import com.orm.SugarRecord;

/**
 * SugarRecord entity storing one business type id and name.
 */
public class businesstype extends SugarRecord
{
	int businessid;
	String businessname;

	/**
	 * No-argument constructor, used when Sugar builds records from rows.
	 */
	public businesstype(){

	}

	public businesstype(int businessId, String business_name){
		this.businessid = businessId;
		this.businessname = business_name;
	}

	public int getBusinessid() {
		return businessid;
	}

	public String getBusinessname() {
		return businessname;
	}
}
