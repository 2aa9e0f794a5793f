/*
 * Holds a price amount with its currency, tax list, after-tax amount and discount, and formats the
 * amount for display. createFormat rebuilds the DecimalFormat in mMoney whenever a non-empty
 * currency code is set. Both formatPriceAsString and isSameAmount use that formatter, so
 * formatting always follows the last accepted code.
 */
package com.garridex.readerlibrary.content;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;

public class Price implements Serializable {

    private double mAmount;
    private String mCurrencyCode;

    // Price after tax has been applied
    private double mAmountAfterTax;
    private ArrayList<Tax> mTaxes = new ArrayList<Tax>();

    private static final String CURRENCY_CODE_USD = "USD";
    private static final String CURRENCY_CODE_CDN = "CAD";
    private static final String CURRENCY_CODE_EURO = "EUR";

    private static final String EURO_SYMBOL = "\u20AC";

    // Formatter for the amount to display in the UI
    private DecimalFormat mMoney;

    public static final String DISCOUNT_APPLIED = "DiscountApplied";
    public static final String CURRENCY_CODE = "CurrencyCode";
    public static final String PRICE_BEFORE_TAX = "PriceBeforeTax";
    public static final String TOTAL_PRICE = "TotalPrice";

    private double mDiscountApplied;

    public Price()
    {
       // Until a currency code is set, the amount is formatted as USD, so 4.5 shows as $4.50, even
       // though getCurrencyCode still returns null.
       mMoney = new DecimalFormat(createFormat(CURRENCY_CODE_USD));
    }

    public void set(Price newPrice) {
        // Copies only the amount and currency code. This price's taxes, discount and after-tax
        // amount are left unchanged.
        setAmount(newPrice.getAmount());
        setCurrencyCode(newPrice.getCurrencyCode());
    }

    public double getAmount() {
        return mAmount;
    }

    public void setAmount(double amount) {
        this.mAmount = amount;

    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String code) {
        // Null or empty codes are ignored, keeping the previous code and formatter. Other codes
        // are upper-cased first, so "cad" becomes CAD and formats with $.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        mCurrencyCode = code.toUpperCase();
        mMoney = new DecimalFormat(createFormat(mCurrencyCode));
    }

    public String formatPriceAsString() {
        return mMoney.format(mAmount);
    }

    public void setDiscountApplied(double discountApplied) {
        mDiscountApplied = discountApplied;
    }

    public double getDiscountApplied() {
        return mDiscountApplied;
    }

    public void addTax(Tax tax) {
        mTaxes.add(tax);
    }

    public ArrayList<Tax> getTaxes() {
        // Returns the live list, so changes made through it alter this price's taxes.
        return mTaxes;
    }

    public void setAmountAfterTax(double amountAfterTax) {
        this.mAmountAfterTax = amountAfterTax;
    }

    public double getAmountAfterTax() {
        return mAmountAfterTax;
    }
    
    public boolean isSameAmount(double amount){
        boolean ret = false;
        if(mAmount == amount) {
            ret = true;
        }
        else{
            // When the doubles differ, the amounts still count as equal if they print the same in
            // this currency. With $0.00, both 1.999 and 2.0 give $2.00.
            String currentPrice = mMoney.format(mAmount);
            String priceFromServer = mMoney.format(amount);
            ret = currentPrice.equals(priceFromServer);
        }
        return ret;
    }

    // Builds a DecimalFormat pattern: currency symbol, "0", then the currency's fraction digits
    public static String createFormat(String currencyCodeString) {
        // Currency.getInstance throws IllegalArgumentException for a code that is not a known ISO
        // 4217 code, and setCurrencyCode passes that exception on to its caller.
        Currency currencyObj = Currency.getInstance(currencyCodeString);
        String symbol;
        // USD and CAD both use a plain dollar sign and EUR a fixed euro sign. Other currencies
        // take the symbol the platform gives for the default locale.
        if (currencyCodeString.equals(CURRENCY_CODE_USD) || currencyCodeString.equals(CURRENCY_CODE_CDN)) {
            symbol = "$";
        } else if (currencyCodeString.equals(CURRENCY_CODE_EURO)) {
            symbol = EURO_SYMBOL;
        } else {
            symbol = currencyObj.getSymbol();
        }
        int numDigits = currencyObj.getDefaultFractionDigits();
        // Capacity covers the symbol, the leading 0, the point and the fraction digits, so USD
        // gives $0.00. Math.max guards against the -1 that Currency reports for codes with no
        // defined fraction digits.
        StringBuilder buffer = new StringBuilder(1 + 1 + Math.max(numDigits, 0) + symbol.length());
        buffer.append(symbol);
        buffer.append('0');
        // A currency with no fraction digits, such as JPY, gets only the symbol and 0, with no
        // decimal point.
        if (numDigits > 0) {
            buffer.append('.');
            for (int i = 0; i < numDigits; ++i) {
                buffer.append('0');
            }
        }
        return buffer.toString();
    }

    private static final long serialVersionUID = 6293325132196027306L;
}
