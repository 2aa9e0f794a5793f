/*
 * Collects the errors of one response and tracks which error field is being read. setInError
 * appends a new ResponseError and makes it current. The setInX methods pick the field that
 * incoming text fills. Each data setter creates an error on demand, so text arriving before any
 * Error tag still lands in an entry.
 */
package com.garridex.webrequest.responsereader.xml;

import java.util.ArrayList;
import java.util.List;

public class ResponseErrorList {
	
	private ArrayList<ResponseError> errors = new ArrayList<ResponseError>();
	private boolean inErrorMessage;
	private boolean inErrorCode;
	private boolean inErrorData;
	/**
	 * The error opened most recently; every setter writes into it.
	 */
	private ResponseError currentResponseError;
	
	private void setupResponseError(){
		currentResponseError = new ResponseError();
		errors.add(currentResponseError);
	}
	
	public void setInError() {
	  	clearIns();
	   	setupResponseError();
	}
	
	/**
	 * Keeps the three flags mutually exclusive; every setInX calls it before raising its own flag.
	 */
	public void clearIns(){
		inErrorCode = false;
	   	inErrorData = false;
	   	inErrorMessage = false;
	}
	
	public void setInErrorMessage() {
    	clearIns();
    	inErrorMessage = true;
	}
	
	public void setInErrorCode() {
    	clearIns();
    	inErrorCode = true;
	}
    
	public void setInErrorData() {
    	clearIns();
    	inErrorData = true;
	}
	
	public boolean isInErrorMessage() { return inErrorMessage; }
    public void setErrorMessage(String s) {
    	if (currentResponseError == null)
    		setupResponseError();
    	
    	currentResponseError.setErrorMessage(s);
    }
    
    public boolean isInErrorCode() { return inErrorCode; }
    public void setErrorCode(String s) {
    	if (currentResponseError == null)
    		setupResponseError();
    	
    	currentResponseError.setErrorCode(s);
    }
    
    public boolean isInErrorData() { return inErrorData; }
    public void setErrorData(String s) {
    	if (currentResponseError == null)
    		setupResponseError();
    	
    	currentResponseError.setErrorData(s);
    }
    
	public void setErrorDataTypeID(String data)
	{
    	if (currentResponseError == null)
    		setupResponseError();
    	
		currentResponseError.setErrorDataTypeID(data);
	}

	public int getSize(){
		return errors.size();
	}
	
    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public List<ResponseError> getResponseErrors()
	{
		return errors;
	}
    
    public boolean hasErrors(){
    	return !errors.isEmpty();
	}
	
}
