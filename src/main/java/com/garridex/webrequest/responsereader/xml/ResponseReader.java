/*
 * Runs a SAX parse of a response stream through an IResponseHandler and returns what that handler
 * built. A single namespace-aware factory is shared, and every call gets its own parser from it.
 * External entity loading is turned off where the parser supports it. The stream is always closed,
 * and any failure is logged and turned into a null result. debugGetResponse reads a stream fully
 * and logs it, then returns a fresh copy that can be passed to handleResponse.
 */
package com.garridex.webrequest.responsereader.xml;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResponseReader<T>
{
    final static boolean DEBUG = false;
    /**
     * Handlers compare localName, which SAX may leave empty unless namespace processing is on.
     */
    static final SAXParserFactory SPF = SAXParserFactory.newInstance();
    static {
        SPF.setNamespaceAware(true);
    }
    

    
    /**
     * Returns null on any failure, including a RequestException from getResult, so callers cannot
     * tell a failed parse from an empty result.
     */
    public T handleResponse(IResponseHandler<T> handler, InputStream responseStream) {
        T returnResult = null;

        try {
            XMLReader xmlReader;
            try {
                // Each call builds its own XMLReader from the shared factory.
                xmlReader = SPF.newSAXParser().getXMLReader();
            }
            catch (Exception ex) {
                throw new RuntimeException("Unable to process server requests: XmlParser failed on instantiation.");
            }
            // Stops the parser from loading external entities; parsers lacking these features keep
            // their defaults instead of failing.
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ex) {
                // the parser does not support these features; keep its defaults
            }
            xmlReader.setContentHandler(handler);
            final InputSource inputSource = new InputSource(responseStream);
            long beginTime = System.currentTimeMillis();
            xmlReader.parse(inputSource);
            // Logs the parse time in milliseconds.
            Log.d("END PARSE SAX",String.valueOf(System.currentTimeMillis() - beginTime));
            returnResult = handler.getResult();
        }
        catch (Exception ex) {
            Log.e(getClass().getName(), "FAILED Parsing response", ex);
        }
        finally {
            // The caller's stream is closed whether or not parsing succeeded, so it cannot be read
            // again afterwards.
            if (responseStream != null) {
                try {
                    responseStream.close();
                }
                catch (IOException ex) {
                    Log.e(getClass().getName(), "Could not close input stream.", ex);
                }
            }
        }
        return returnResult;
    }
    
    /**
     * Consumes and closes the given stream, so the returned copy must be used in its place.
     */
    public InputStream debugGetResponse(InputStream responseStream)
    {
        // Decodes with the platform default charset; readLine drops line endings and each line
        // gets "\n" back, so "\r\n" becomes "\n".
        BufferedReader brr = new BufferedReader(new InputStreamReader(responseStream));
        String nextLine = "";
        StringBuilder responseLines = new StringBuilder();
        try {
            try {
                while ((nextLine = brr.readLine()) != null) {
                    responseLines.append(nextLine + "\n");
                    Log.d("RESPONSE", nextLine);
                }
            }
            catch (IOException ex) {
                Log.e(this.getClass().toString(), "", ex);
            }
        }
        finally {
            try {
                responseStream.close();
            }
            catch (IOException ioEx) {
                Log.e(this.getClass().toString(), "", ioEx);
            }
        }
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(responseLines.toString().getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException ex) {
            // not much to do here...
        }
        return bais;
    }

}
