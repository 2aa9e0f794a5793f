/*
 * Static helpers that turn SAX events for Error, ErrorMessage, ErrorCode and ErrorData into state
 * changes on a ResponseErrorList supplied by the caller. Start events open a new error or select
 * which field receives text. Character events write into the selected field. End events clear the
 * selection. isErrorTag lets a handler decide whether to route a tag here.
 */
package com.garridex.webrequest.responsereader.xml;

import org.xml.sax.Attributes;

public class ResponseErrorHandler 
{
	private static final String ERROR = "Error";
	private static final String ERROR_DATA = "ErrorData";
	private static final String TYPE_ID = "TypeID";
	private static final String ERROR_MESSAGE = "ErrorMessage";
	private static final String ERROR_CODE = "ErrorCode";
	/**
	 * An Error tag appends a fresh ResponseError; the inner tags only switch which field later
	 * text goes to.
	 */
	public static void handleErrorStartElement(String uri, String localName, String name, Attributes attributes, ResponseErrorList errorList)
	{
        if (localName.equals(ERROR)) {
            errorList.setInError();
        }
        else if (localName.equals(ERROR_MESSAGE)) {			
        	errorList.setInErrorMessage();        	
        }
        else if (localName.equals(ERROR_CODE)) {			
        	errorList.setInErrorCode(); 
        }
        else if (localName.equals(ERROR_DATA)) {
        	errorList.setInErrorData();
        	// A missing TypeID attribute gives null here, which makes setErrorDataTypeID throw
        	// NumberFormatException.
        	String typeID = attributes.getValue(TYPE_ID);
        	errorList.setErrorDataTypeID(typeID);
        }
	}
	
	/**
	 * Takes the raw SAX chunk; each call replaces the stored value, so it holds only this chunk's
	 * text.
	 */
	public static void handleErrorCharacter(char ch[], int start, int length, ResponseErrorList errorList)
	{
        if (errorList.isInErrorMessage()) {
            errorList.setErrorMessage((new String(ch, start, length)));
        }
        else if (errorList.isInErrorCode()) {
			errorList.setErrorCode((new String(ch, start, length)));        
        }
        else if (errorList.isInErrorData()) {
        	errorList.setErrorData((new String (ch, start, length)));
        }
	}
	
	/**
	 * Takes text the caller has already gathered, routed by the same flag order as the array
	 * variant.
	 */
	public static void handleErrorCharacter(String characters, ResponseErrorList errorList)
	{
        if (errorList.isInErrorMessage()) {
            errorList.setErrorMessage(characters);
        }
        else if (errorList.isInErrorCode()) {
			errorList.setErrorCode(characters);        
        }
        else if (errorList.isInErrorData()) {
        	errorList.setErrorData(characters);
        }
	}
	
	/**
	 * Closing Error itself changes nothing; the next Error start resets the flags and opens a new
	 * entry.
	 */
	public static void handleErrorEndElement(String uri, String localName, String name, ResponseErrorList errorList)
	{
        if (localName.equals(ERROR_MESSAGE)) {
        	errorList.clearIns();
        }
        else if (localName.equals(ERROR_CODE)) {
        	errorList.clearIns();
        }
        else if (localName.equals(ERROR_DATA)) {
        	errorList.clearIns();
        }
	}
	
	public static boolean isErrorTag(String localName) {
        return ERROR.equals(localName) || ERROR_DATA.equals(localName) || ERROR_MESSAGE.equals(localName) || ERROR_CODE.equals(localName);
    }
	
}
