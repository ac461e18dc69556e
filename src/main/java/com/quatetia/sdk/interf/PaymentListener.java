/*
 * Reports each stage of a QuatetiaSDK.tppChange purchase, from store setup to success or the end
 * of the web payment.
 */
package com.quatetia.sdk.interf;

public interface PaymentListener {
    void setupHelperFailed(String errMsg);

    void paymentStart(String productID);

    void paymentFailed(String result);

    void paymentSuccess(String productID);

    void otherPaymentFinish();
}
