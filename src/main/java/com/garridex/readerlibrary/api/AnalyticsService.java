/*
 * Sends analytics calls to the server: one posts a batch of events, and the other asks for the
 * tests tied to a key. Both calls build a request object and stamp it with the affiliate,
 * application version, platform and device identity from the shared configuration through
 * populateRequest. Each then appends a fixed endpoint path to the configured service root and
 * passes everything to postJsonRequest, which returns the reply typed as the response class it is
 * given.
 */
package com.garridex.readerlibrary.api;

import com.garridex.readerlibrary.analytics.AnalyticsEvent;
import com.garridex.readerlibrary.api.analytics.AnalyticsRequest;
import com.garridex.readerlibrary.api.analytics.GetTestsRequest;
import com.garridex.readerlibrary.api.analytics.GetTestsResponse;
import com.garridex.readerlibrary.api.analytics.SubmitEventsRequest;
import com.garridex.readerlibrary.api.analytics.SubmitEventsResponse;

import java.util.List;

public class AnalyticsService extends BaseApiService
{
    private static String TAG = AnalyticsService.class.getSimpleName();

    private static final String ANALYTICS_URL_BASE = "/Applications/V1//Analytics.svc/";
    private static final String ANALYTICS_SUBMIT_EVENTS   = ANALYTICS_URL_BASE + "submitevents";
    private static final String ANALYTICS_GET_TESTS       = ANALYTICS_URL_BASE + "gettests";

    public AnalyticsService(IServiceConfiguration configuration)
    {
        super(configuration);
    }

    /**
     * submit the specified list of events to the server
     * @param events the events to submit
     * @return the response from the submit events request
     */
    public SubmitEventsResponse submitAnalyticsEvents(List<AnalyticsEvent> events)
    {
        SubmitEventsRequest request = populateRequest(new SubmitEventsRequest());
        request.setEvents(events);

        // The full URL is the configured root followed by the fixed relative path. The root is
        // read on every call, so a configuration change takes effect on the next request.
        String serviceUrl = mConfiguration.getServiceRootUrl() + ANALYTICS_SUBMIT_EVENTS;

        return postJsonRequest(serviceUrl, request, SubmitEventsResponse.class, TAG);
    }

    /**
     * request the set of tests for the specified key
     * @param testKey a key identifying the test to run
     * @return the response from the get tests request
     */
    public GetTestsResponse getTests(String testKey)
    {
        GetTestsRequest request = populateRequest(new GetTestsRequest());
        // The key is set after the shared identity fields, so only this call's own input differs
        // between get-tests requests.
        request.setTestKey(testKey);

        String serviceUrl = mConfiguration.getServiceRootUrl() + ANALYTICS_GET_TESTS;

        return postJsonRequest(serviceUrl, request, GetTestsResponse.class, TAG);
    }

    /**
     * populates the specified {@link AnalyticsRequest} with required data
     * @param request the request to populate
     * @return the request, populated with the default data
     */
    private <T extends AnalyticsRequest> T populateRequest(T request)
    {
        // Generic so each caller gets back its own request subtype without a cast. The four values
        // are read from the configuration on every call and set on the object passed in, which is
        // also the object returned.
        request.setAffilitateName(mConfiguration.getAffiliateName());
        request.setApplicationVersion(mConfiguration.getApplicationVersion());
        request.setPlatfomId(mConfiguration.getPlatformId());
        request.setSerialNumber(mConfiguration.getDeviceId());

        return request;
    }
}
