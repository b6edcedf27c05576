package com.privalin.Database;

import com.orm.SugarRecord;

/**
 * SugarRecord entity storing one locality id and name, with the id of the city it lies in. The
 * screens look a city's localities up by the cityid column.
 */
public class localitytable extends SugarRecord
{
	int localityid;
	String localityname;
	int cityid;

	/**
	 * No-argument constructor, used when Sugar builds records from rows.
	 */
	public localitytable(){

	}

	public localitytable(int localityId, String locality_name, int cityId){
		this.localityid = localityId;
		this.localityname = locality_name;
		this.cityid = cityId;
	}

	public int getLocalityid() {
		return localityid;
	}

	public String getLocalityname() {
		return localityname;
	}
}
