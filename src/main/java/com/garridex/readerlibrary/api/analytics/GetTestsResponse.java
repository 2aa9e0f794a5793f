/*
 * Carries the server's reply to a get-tests request: a result status, the test key sent back, and
 * a map of test configurations. GetTestsRequestResult pairs each status with a fixed integer code,
 * and getTests never returns null.
 */
package com.garridex.readerlibrary.api.analytics;

import com.google.gson.annotations.SerializedName;
import com.garridex.readerlibrary.analytics.TestConfiguration;
import com.garridex.readerlibrary.api.IJSonObject;

import java.util.HashMap;
import java.util.Map;

public class GetTestsResponse implements IJSonObject
{
    public enum GetTestsRequestResult
    {
        /**
         * Codes are given explicitly rather than taken from ordinals, so reordering the constants
         * keeps each numeric meaning.
         */
        Undefined(0),
        Success(1),
        Error(2),
        InvalidPlatformId(3),
        MissingAffiliateOrSerialNumber(4),
        InvalidAffiliateInfo(5),
        MissingApplicationVersion(6);

        private int mValue;

        GetTestsRequestResult(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Looks up a status by its integer code by scanning all constants. An unknown code such as
         * 9 returns null rather than Undefined, so callers must check for null.
         */
        public static GetTestsRequestResult valueOf(int value)
        {
            for (GetTestsRequestResult result : GetTestsRequestResult.values())
            {
                if (result.getValue() == value) { 
                    return result;
                }
            }

            return null;
        }
    }

    /**
     * Status of the request.
     */
    @SerializedName("Result")
    private GetTestsRequestResult mResult;

    /**
     * Key used to make the request.
     */
    @SerializedName("TestKey")
    private String mTestKey;

    /**
     * Package-private, unlike the other fields. It stays null when the reply has no Tests key,
     * until getTests replaces it with an empty map.
     */
    @SerializedName("Tests")
    Map<String, TestConfiguration> mTests;

    public GetTestsRequestResult getResult() {
        return mResult;
    }

    public void setResult(GetTestsRequestResult result) {
        this.mResult = result;
    }

    public String getTestKey() {
        return mTestKey;
    }

    public void setTestKey(String testKey) {
        this.mTestKey = testKey;
    }

    public Map<String, TestConfiguration> getTests() {
        if (mTests == null) {
            mTests = new HashMap<String, TestConfiguration>();
        }

        return mTests;
    }

    public void setTests(Map<String, TestConfiguration> tests) {
        this.mTests = tests;
    }
}
