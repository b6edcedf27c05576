/*
 * Wraps one app-private SharedPreferences file so screens can read and write the logged-in user's
 * profile, business details, balances and flags. Each getter reads one key and returns a fixed
 * default when the key is absent, mostly an empty string. Each setter stages the value on the
 * single Editor created in the constructor and commits it at once, so the write is synchronous.
 * Every instance built from a Context reads and writes the same underlying file, so a value saved
 * through one instance is visible through any other, and ClearAllData wipes the lot.
 */
package com.privalin.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
	/**
	 * Name of the preferences file; changing it leaves previously saved data behind in the old
	 * file.
	 */
	private String PREFS_NAME = "Aaapkaapnabazaar";
	private String userId = "id";
	private String fullName = "fullname";
	private String regid = "regid";
	private String email = "email";
	private String token_id = "token_id";
	private String phone = "phone";
	private String phonecode = "phonecode";
	private String pic = "pic";
	private String businessId = "businessid";
	private String businesslogo = "businesslogo";
	private String businesstype = "businesstype";
	private String businessName = "businessName";
	private String Date_created = "date_created";
	/**
	 * Holds the same key string as businessId, so getBusinessid and getBusinessId return the same
	 * stored value and setBusinessId writes it for both.
	 */
	private String businessid = "businessid";
	private String signup_via_email = "signup_via_email";
	private String signup_via_fb = "signup_via_fb";
	private String fb_id = "fb_id";
	private String debit_balance = "debit_balance";
	private String credit_balance = "credit_balance";
	private String address = "address";
	private String area = "area";
	private String city= "city";
	private String type= "type";
	private String IsLogin="IsLogin";
	private String otpverified="otpverified";
	
	/**
	 * These key names are public, unlike the ones above, so callers can see which keys are used.
	 */
	public String APP_VERSION="APP_VERSION";
	public String AppOpen="AppOPen";
	public String NotifyOpen="NotifyOpen";
	public String AdminStatus="admin_status";
	public String ContactNumber="ContactNumber";
	public String DebitFlag="debit_flag";

	public int DefaultValueInt=0;
	/**
	 * The Editor is created once and reused by every setter, so any staged but uncommitted change
	 * is saved by the next setter's commit.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	public SharedPref(Context context) {
		// MODE_PRIVATE limits the file to this app.
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public boolean getAppOpen() {

		return sharedPreferences.getBoolean(AppOpen, false);

	}
	public void setAppOpen(boolean appOpen) {
		editor.putBoolean(AppOpen, appOpen);
		// commit writes synchronously and its boolean result is ignored here and in every other
		// setter, so a failed write is not reported.
		editor.commit();

	}

	public boolean getNotifyOpen() {

		return sharedPreferences.getBoolean(NotifyOpen, false);

	}
	public void setNotifyOpen(boolean notifyOpen) {
		editor.putBoolean(NotifyOpen, notifyOpen);
		editor.commit();

	}

	public String getCity() {
		return sharedPreferences.getString(city, "");
	}

	/**
	 * The parameter shadows the field, so this.city is the key "city" and city is the value being
	 * stored; the other setters that use this.x follow the same pattern.
	 */
	public void setCity(String city) {
		editor.putString(this.city, city);
		editor.commit();
	}

	public String getContactNumber() {
		return sharedPreferences.getString(ContactNumber, "" );
	}

	public void setContactNumber(String contactNumber) {
		editor.putString(ContactNumber, contactNumber);
		editor.commit();
	}


	public String getOTVerified() {
		// Defaults to "1" when the key has never been written, unlike the other string getters,
		// which default to an empty string.
		return sharedPreferences.getString(otpverified, "1");
	}

	public void setOtpverified(String type) {
		editor.putString(otpverified, type);
		editor.commit();
	}
	
	public String getArea() {
		return sharedPreferences.getString(area, "");
	}

	public void setArea(String area) {
		editor.putString(this.area, area);
		editor.commit();
	}
	
	public String getBusinesslogo() {
		return sharedPreferences.getString(businesslogo, "");
	}

	public void setBusinesslogo(String businesslogo) {
		editor.putString(this.businesslogo, businesslogo);
		editor.commit();
	}

	public String getBusinessId() {
		return sharedPreferences.getString(businessId, "");
	}

	public void setBusinessId(String businessId) {
		editor.putString(this.businessId, businessId);
		editor.commit();
	}
	
	public String getAddress() {
		return sharedPreferences.getString(address, "");
	}

	public void setAddress(String address) {
		editor.putString(this.address, address);
		editor.commit();
	}

	public String getSignup_via_email() {
		return sharedPreferences.getString(signup_via_email, "");
	}

	public void setSignup_via_email(String signup_via_email) {
		editor.putString(this.signup_via_email, signup_via_email);
		editor.commit();
	}

	public String getSignup_via_fb() {
		return sharedPreferences.getString(signup_via_fb, "");
	}

	public void setSignup_via_fb(String signup_via_fb) {
		editor.putString(this.signup_via_fb, signup_via_fb);
		editor.commit();
	}

	public String getFb_id() {
		return sharedPreferences.getString(fb_id, "");
	}

	public void setFb_id(String fb_id) {
		editor.putString(this.fb_id, fb_id);
		editor.commit();
	}

	public String getDebit_balance() {
		return sharedPreferences.getString(debit_balance, "");
	}

	public void setDebit_balance(String debit_balance) {
		editor.putString(this.debit_balance, debit_balance);
		editor.commit();
	}

	public String getCredit_balance() {
		return sharedPreferences.getString(credit_balance, "");
	}

	public void setCredit_balance(String credit_balance) {
		editor.putString(this.credit_balance, credit_balance);
		editor.commit();
	}

	public String getType() {
		return sharedPreferences.getString(type, "");
	}

	public void setType(String type) {
		editor.putString(this.type, type);
		editor.commit();
	}
	
	public String getBusinessid() {
		return sharedPreferences.getString(businessid, "");
	}

	public String getBusinessName() {
		return sharedPreferences.getString(businessName, "");
	}

	public void setBusinessName(String businessname) {
		editor.putString(businessName, businessname);
		editor.commit();
	}

	public String getBusinesstype() {
		return sharedPreferences.getString(businesstype, "");
	}

	public void setBusinesstype(String business_type) {
		editor.putString(businesstype, business_type);
		editor.commit();
	}

	public String getDate_created() {
		return sharedPreferences.getString(Date_created, "");
	}

	public void setDate_created(String date_created) {
		editor.putString(Date_created, date_created);
		editor.commit();
	}

	public String getPhonecode() {
		// An absent key and a stored "0" both give "+91"; for example, after setPhonecode("0")
		// this returns "+91", while "+44" would be returned unchanged.
		String Phone = sharedPreferences.getString(phonecode, "+91");
		if(Phone.equalsIgnoreCase("0")){
			Phone="+91";
		}
		return   Phone;
	}

	public void setPhonecode(String phonecode) {
		editor.putString(this.phonecode, phonecode);
		editor.commit();
	}

	public boolean getLogin() {

		// Defaults to false, so a fresh install or a cleared file reads as logged out.
		return sharedPreferences.getBoolean(IsLogin, false);

	}
	public void setIsLogin(boolean ISLogin) {
		editor.putBoolean(IsLogin, ISLogin);
		editor.commit();

	}

	public String getUserId() {
		return sharedPreferences.getString(userId, "");
	}

	public void setUserId(String UserId) {
		editor.putString(userId, UserId);
		editor.commit();
	}

	public String getProfilePic() {
		return sharedPreferences.getString(pic, "");
	}
	
	public void setProfilePic(String pic) {
		editor.putString(this.pic, pic);
		editor.commit();
	}
	
	public String getFullName() {
		return sharedPreferences.getString(fullName, "");
	}
	
	public void setFullName(String FullName) {
		editor.putString(fullName, FullName);
		editor.commit();
	}
	
	
	public void setRegId(String regId) {
		editor.putString(regid, regId);
		editor.commit();
	}
	public String getRegId() {
		return sharedPreferences.getString(regid, "");
	}
	
	
	
	public String getEmail() {
		return sharedPreferences.getString(email, "");
	}

	public void setEmail(String Email) {
		editor.putString(email, Email);
		editor.commit();
	}
	

	public String getToken_id() {
		return sharedPreferences.getString(token_id, "");
	}
	
	public void setToken_id(String Token_id) {
		editor.putString(token_id, Token_id);
		editor.commit();
	}
	
	public String getPhone() {
		return sharedPreferences.getString(phone, "");
	}

	public void setPhone(String Phone) {
		editor.putString(phone, Phone);
		editor.commit();
	}

	public String getAdminStatus() {
		return sharedPreferences.getString(AdminStatus, "");
	}

	public void setAdminStatus(String adminStatus) {
		editor.putString(AdminStatus, adminStatus);
		editor.commit();
	}

	public int getAPP_VERSION() {
		// Defaults to 0 through DefaultValueInt when no version has been saved.
		return sharedPreferences.getInt(APP_VERSION, DefaultValueInt);
	}
	
	public void setAPP_VERSION(int APP_VERSION) {
		editor.putInt(this.APP_VERSION, APP_VERSION);
		editor.commit();
	}
	
	public int getDebitFlag() {
		// Defaults to 1 rather than 0 when no flag has been stored.
		return sharedPreferences.getInt(DebitFlag, 1);
	}

	public void setDebitFlag(int debitFlag) {
		editor.putInt(DebitFlag, debitFlag);
		editor.commit();
	}

	public void ClearAllData(){
		// Removes every key in the file, so afterwards every getter returns its default: getLogin
		// gives false, getPhonecode "+91", getOTVerified "1" and getDebitFlag 1.
		editor.clear().commit();
	}

}
