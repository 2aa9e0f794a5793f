/*
 * Contract for SAX content handlers that ResponseReader drives; once parsing finishes, getResult
 * hands back the value they built.
 */
package com.garridex.webrequest.responsereader.xml;

import com.garridex.webrequest.RequestException;

import org.xml.sax.ContentHandler;

public interface IResponseHandler<T> extends ContentHandler
{
    public boolean getSuccess();

    /**
     * This returns the result from the SAX parsing.
     * 
     * @throws RequestException
     */
    public T getResult() throws RequestException;
}
