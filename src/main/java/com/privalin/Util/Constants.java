/*
 * Holds the app-wide backend endpoint addresses, notification status strings, request codes and a
 * few mutable static slots shared across screens. Every API endpoint is built once, when the class
 * is first loaded, by joining BaseURL (HostingURL plus APIURL) with an action name. The static
 * Bitmap, Uri and device-id fields are process-wide state that any screen can read or overwrite.
 */
package com.privalin.Util;

import android.graphics.Bitmap;
import android.net.Uri;

public class Constants {

	/**
	 * The backend's address: the system property shop.host when a run sets it (the tests point it at
	 * the stand-in in stubs/backend), else the live host.
	 */
	public static final String HostingURL = System.getProperty("shop.host", "https://www.shop-portal.example/");
	public static final String APIURL = "admin/index.php/api/user/";
    /**
     * Fixed at class load, so shop.host must be set before anything first touches Constants; a
     * later change is not seen. With the default host this is the host followed by
     * admin/index.php/api/user/.
     */
    public static final String BaseURL = HostingURL + APIURL;
    public static final String TestBaseURL = "https://test-host.example/shop/admin/api/User/";

	/**
	 * Not final, so any code can reassign this message for all later readers.
	 */
	public static String NO_INTERNET ="No Internet Connection";
	
	
	public static final int connection_timeout = 40000;
	/**
	 * DialogRequest, ImagePick and PLAY_SERVICES_RESOLUTION_REQUEST use the different values 1001,
	 * 200 and 101, so results coming back for each request can be told apart.
	 */
	public static final int DialogRequest = 1001;
	/**
	 * Action names are appended with no separator, which depends on APIURL ending in a slash; for
	 * example "login" yields BaseURL followed directly by login.
	 */
	public static final String SendMoneyRequestURL = BaseURL+"shoppingNotification";
	public static final String MyAccountURL = BaseURL+"myaccount";
	public static final String LoginURL = BaseURL+"login";
	public static final String LogoutURL = BaseURL+"logout";
	public static final String SignupURL = BaseURL+"signup";
	public static final String UpdateProfileURL = BaseURL+"updateUser_profile";
	public static final String GetProfileURL = BaseURL+"getProfile";
	public static final String VerifyOTPURL = BaseURL+"verify";
	public static final String ResendOTPURL = BaseURL+"resendotp";
	public static final String ResendpasswordotpURL = BaseURL+"resendpasswordotp";
	public static final String BusinessURL = BaseURL+"getBusinessTypes";
	public static final String ForgetPasswordURL = BaseURL+"forgotpassword";
	public static final String AcceptDeclineURL = BaseURL+"accep_decRequest";
	public static final String ApproverequestURL = BaseURL+"approverequest";
	public static final String ResetpasswordURL = BaseURL+"resetpassword";
	/**
	 * These pages hang off the host root rather than the API path, so a shop.host value without a
	 * trailing slash would run the host and the page name together.
	 */
	public static final String FAQURL = HostingURL+"faq.php";
	public static final String PrivacyURL = HostingURL+"privacyandterms.php";
	public static final String changepasswordURL = BaseURL+"changepassword";
	public static final String NotificationListURL = BaseURL+"listnotifications";
	public static final String addratingURL = BaseURL+"addrating";
	public static final String SubUserURL = BaseURL+"subusersSignup";
	public static final String listSubuserURL = BaseURL+"listSubuser";
	public static final String deleteSubuserURL = BaseURL+"deleteSubuser";
	public static final String updateSubuserURL = BaseURL+"updateSubuser";
	public static final String SearchBusinessURL = BaseURL+"searchBuisness";
	public static final String contactURL = BaseURL+"contact";


	/**
	 * Status and type strings compared against values received from the backend; changing their
	 * text breaks those matches.
	 */
	public static final String approved = "approved";
	public static final String disapproved = "disapproved";
	public static final String moneySend = "moneySend";

	public static final String ratingReceived = "Received Rating";
	public static final String adminMessage = "adminmessage";

	public static final String accept = "accepted";
	public static final String decline = "decline";
	
	/**
	 * Mutable process-wide value that starts at 0 until some code assigns it.
	 */
	public static int DEVICE_ID=0;
	
	// Google Cloud Messaging sender id
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 
	
	
	/**
	 * Static bitmaps shared across screens; they stay referenced until reset to null.
	 */
	public static Bitmap ProfileBitmap = null;
	public static Bitmap LogoBitmap = null;
	
	public static final int ImagePick = 200;
	/**
	 * Single shared slot, so a second image pick overwrites the first Uri.
	 */
	public static Uri mUri;
	
	/**
	 * Key names, not values, for storing the registration id and app version.
	 */
	public static final String REG_ID ="regid";
	public static final String APP_VERSION = "app_version";
	 public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 101;
	
	
}
