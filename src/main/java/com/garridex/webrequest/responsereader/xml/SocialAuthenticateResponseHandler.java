/*
 * Pulls the authentication token and the DateSet value out of a social-login response. The State
 * constants are named after the tag local names: opening a matching tag sets the state, and any
 * closing tag resets it to None. doCharacters stores the buffered text only in the
 * AuthenticationToken and DateSet states. FacebookUserId and PublishReadingStatsToFacebook are
 * recognised but their text is ignored.
 */
package com.garridex.webrequest.responsereader.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SocialAuthenticateResponseHandler extends BaseResponseHandler implements IResponseHandler<String>
{
    enum State
    {
        None,
        AuthenticationToken,
        FacebookUserId,
        PublishReadingStatsToFacebook,
        DateSet,
    }
    
    private String token = null;
    private String dateSet = null;
    private State state = State.None;
    
    @Override
    public String getResult()
    {
        // Null when no AuthenticationToken element was read; the error list is not checked here.
        return token;
    }
    
    public String getDateSet()
    {
        return dateSet;
    }
    
    @Override
    protected void doStartElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        super.doStartElement(uri, localName, qName, atts);
        // Matching is by exact enum name, so an element named "None" also selects the None state.
        for (State tag : State.values())
        {
            if (localName.equals(tag.toString()))
            {
                state = tag;
            }
        }
    }
    
    @Override
    protected void doEndElement(String uri, String localName, String qName) throws SAXException
    {
        super.doEndElement(uri, localName, qName);
        // Any closing tag, including one nested inside a tracked element, ends the capture.
        state = State.None;
    }
    
    @Override
    protected void doCharacters(String path)
    {
        switch(state)
        {
        case AuthenticationToken:
            token = characters.toString();
            break;
        case DateSet:
            dateSet = characters.toString();
            break;
        default:
            break;
        }
    }

    
}
