/*
 * Holds one server error: its numeric code, its message and an optional data payload with a type
 * id, filled field by field as parsing proceeds.
 */
package com.garridex.webrequest.responsereader.xml;

public class ResponseError {
	
	private int errorCode;
	private String errorMessage;
	private String errorData;
	private int errorDataTypeID;
	private boolean hasErrorData = false;
	
	public void setErrorMessage(String data){
		errorMessage = data;
	}
	public String getErrorMessage(){
		return errorMessage;
	}
	
	/**
	 * A non-numeric code, such as "AuthFailed", becomes the message and leaves errorCode at 0; it
	 * can overwrite a message set earlier.
	 */
	public void setErrorCode(String data){
		try {
			this.errorCode = Integer.parseInt(data);	
		}
		catch(NumberFormatException ex){
			//If we can't parse the result as a numeric value, assume its a simple string error code.
			this.errorMessage = data;
		}
		
	}
	public int getErrorCode(){
		return errorCode;
	}
	public void setErrorData(String data){
		hasErrorData = true;
		errorData = data;
	}
	
	public void setErrorDataTypeID(String data){
		hasErrorData = true;
		// A null or non-numeric id lets NumberFormatException propagate to the caller.
		errorDataTypeID = Integer.parseInt(data);
	}
	
	public String getErrorData(){
		return errorData;
	}
	
	public ResponseErrorDataType getErrorDataTypeID(){
		// If no id was ever set, 0 maps to UpdatedCurrency; any other unknown code yields null.
		return ResponseErrorDataType.get(errorDataTypeID);
	}
	
	public boolean hasErrorData(){
		return hasErrorData;
	}
}
