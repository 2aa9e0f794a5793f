/*
 * Builds a single Affiliate from a SAX response by copying the text of the affiliate-name and
 * package-URL elements into it. doStartElement raises a flag when one of those elements opens, and
 * doEndElement lowers it again. While a flag is up, doCharacters copies the text buffer kept by
 * BaseResponseHandler into the matching setter. getResult fails as a whole if the base handler
 * recorded any error.
 */
package com.garridex.webrequest.responsereader.xml;

import com.garridex.webrequest.RequestException;
import com.garridex.webrequest.config.Affiliate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AffiliateContentHandler extends BaseResponseHandler
        implements
            IResponseHandler<Affiliate>
{
    private Affiliate mAffiliate = new Affiliate();
    /**
     * Only one flag is consulted per text callback; if both were up, the affiliate name would take
     * precedence.
     */
    private boolean in_affiliateName, in_packageUrl;

    @Override
    protected void doStartElement(String uri, String localName, String name, Attributes attributes) throws SAXException
    {
        super.doStartElement(uri, localName, name, attributes);
        if (localName.equals(Affiliate.AFFILIATE_NAME))
        {
            in_affiliateName = true;
        }
        else if (localName.equals(Affiliate.PACKAGE_URL))
        {
            in_packageUrl = true;
        }
    }

    @Override
    protected void doCharacters(String path)
    {
        super.doCharacters(path);
        if (in_affiliateName)
        {
            // The whole buffer is stored on each callback, so the last call made inside the
            // element decides the final value.
            mAffiliate.setAffiliateName(characters.toString());
        }
        else if (in_packageUrl)
        {
            mAffiliate.setPackageUrl(characters.toString());
        }
    }

    @Override
    protected void doEndElement(String uri, String localName, String name) throws SAXException
    {
        super.doEndElement(uri, localName, name);
        if (localName.equals(Affiliate.AFFILIATE_NAME))
        {
            in_affiliateName = false;
        }
        else if (localName.equals(Affiliate.PACKAGE_URL))
        {
            in_packageUrl = false;
        }
    }

    /**
     * Returns the parsed affiliate.
     * 
     * @throws RequestException if the response contained errors
     */
    @Override
    public Affiliate getResult() throws RequestException
    {
        // A single recorded error discards the affiliate, even if its fields were already filled.
        if (this.getErrors().getSize() > 0)
        {
            throw new RequestException("Error in configuration");
        }
        return mAffiliate;
    }
}
