/*
 * Holds the validation messages shown to users on sign-up and sub-user forms.
 */
package com.privalin.Util;

public class ErrorMes {
	
	/*SignUp */
	public static String EName="Please Enter Name";
	public static String EBusName="Please Enter Business Name";
	public static String EBusType="Please Select Business Type";
	public static String ECity="Please Select City";
	public static String ELoc="Please Select Locality";
	/**
	 * EPhone covers the digit count; EValPhone is the separate message for a number that fails
	 * other validation.
	 */
	public static String EPhone="Please Enter 10 Digit Phone Number";
	public static String EValPhone="Please Enter Valid Phone Number";
	public static String EValEmail="Please Enter valid Email Address";
	public static String EPass="Please Enter Password";
	public static String EValPass="Password Must Contain At Least 6 Characters";
	/**
	 * Limit messages are for sub-user purchase limits and the owner's credit limit, not for
	 * sign-up.
	 */
	public static String EValLimit="Please Provide Sales Right Or Assign Purchase Limit To Sub User";
	public static String ELimit="Please Enter Limit To Be Added";
	public static String EExceedLimit="Exceeds Your Credit Limit.";

}
