/*
 * Server answer to a Google purchase. It gives the order's amount, currency and product id, and
 * for month-card products the isMonthCard flag and monthSuffix text.
 */
package com.fenteria.fenteria.entity;

/**
 * Answer of order/doGooglePay: result 1 when the order is paid.
 */
public class GooglePayBean extends HttpBaseBean {

    private int result;
    private String amount;
    private String currency;
    private String productId;
    private int isMonthCard;
    private String monthSuffix;

    public int getResult() {
        return result;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductId() {
        return productId;
    }

    public int getIsMonthCard() {
        return isMonthCard;
    }

    public String getMonthSuffix() {
        return monthSuffix;
    }
}
