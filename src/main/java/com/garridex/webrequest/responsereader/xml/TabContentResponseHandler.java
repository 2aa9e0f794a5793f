/*
 * Hands back the root Tab built by TabContentResponseHandlerBase as the parse result.
 */
package com.garridex.webrequest.responsereader.xml;

import com.garridex.webrequest.config.Tab;

public class TabContentResponseHandler extends TabContentResponseHandlerBase
        implements
            IResponseHandler<Tab>
{

    @Override
    public Tab getResult()
    {
        return rootTab;
    }
}
