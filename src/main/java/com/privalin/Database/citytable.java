/*
 * Sugar ORM record holding a city's id and name; the empty constructor lets Sugar build instances
 * when it loads rows.
 */
package com.privalin.Database;

import com.orm.SugarRecord;

public class citytable extends SugarRecord
{
	int cityid;
	String cityname;
	
	public citytable(){
		
	}
	
	public citytable(int cityId, String city_name){
		this.cityid = cityId;
		this.cityname = city_name;
	}

	public int getcityid() {
		return cityid;
	}

	public void setCityid(int id) {
		this.cityid = id;
	}

	public String getCityName() {
		return cityname;
	}

	public void setCityName(String name) {
		this.cityname = name;
	}
}
