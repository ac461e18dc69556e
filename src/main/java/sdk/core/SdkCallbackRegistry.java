/*
 * Process-wide singleton that holds the game's account, initialization and payment listeners so
 * other code can fetch them. Each setter replaces the previous listener, and every getter returns
 * null until its setter has been called.
 */
package sdk.core;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.PaymentListener;

public class SdkCallbackRegistry {
    private static final SdkCallbackRegistry INSTANCE = new SdkCallbackRegistry();
    /**
     * Stays null until setCallback runs, so any caller has to handle the unset case.
     */
    private AccountListener callback;
    private InitCallback initCallback;
    private PaymentListener paymentListener;

    public static SdkCallbackRegistry getInstance() {
        return INSTANCE;
    }

    public AccountListener getCallback() {
        return callback;
    }

    public void setCallback(AccountListener callback) {
        this.callback = callback;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }

    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public PaymentListener getPaymentListener() {
        return paymentListener;
    }

    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * Only logs the role; roleId and roleName must already be set in SdkGlobals, or the log shows
     * empty strings.
     */
    public void notifyRoleCreated() {
        SdkLogger.log("role created " + SdkGlobals.roleId + " " + SdkGlobals.roleName);
    }
}
