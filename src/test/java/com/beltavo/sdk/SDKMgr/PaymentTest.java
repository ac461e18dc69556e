/*
 * Checks store payment, the price map and web payment. AppStore's test switch decides whether a
 * purchase comes back paid, and StandInServer.payOpen decides whether web pay is on. @After turns
 * both off, so every test starts unpaid with web pay closed.
 */
package com.beltavo.sdk.SDKMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import store.AppStore;

/** Pay, prices, web pay URL. */
public class PaymentTest extends BridgeTestBase {
    /**
     * JSON argument holding only productId gem_60.
     */
    final JSONObject gem = new JSONObject(Map.of("productId", "gem_60"));

    @After
    public void reset() {
        StandInServer.payOpen = false;
        AppStore.answerPaidForTest(false);
    }

    @Test
    public void storePaymentFailsUnpaidAndSucceedsPaid() throws Exception {
        start("app-1");
        sdk.paymentDefault(gem);
        // An unpaid store purchase gives a start and then a failure, and nothing else.
        assertEquals(List.of("_paymentStart {\"productId\":\"gem_60\"}", "_paymentFailed {\"result\":\"unpaid\"}"), lua);
        AppStore.answerPaidForTest(true);
        sdk.paymentDefault(gem);
        // Index 3, because entries 0 and 1 belong to the first attempt and entry 2 is the second
        // _paymentStart.
        assertEquals("_paymentSuccess {\"productId\":\"gem_60\"}", lua.get(3));
        // Only the paid purchase is tracked, with price 0.99 in USD.
        served(1, "/track", "event=event_purchase,", "0=0.99, 1=USD");
    }

    @Test
    public void priceMapListsStoreProducts() throws Exception {
        start("app-1");
        sdk.paymentDefault(gem);
        JSONObject prices = sdk.getProductPriceMap(new JSONObject());
        assertEquals("0.99", prices.getJSONObject("gem_60").getString("price"));
        assertEquals("USD", prices.getJSONObject("gem_60").getString("currency"));
        // The map holds three products, gem_60 among them at 0.99 USD.
        assertEquals(3, prices.length());
    }

    @Test
    public void webPaymentOnlyWhenSwitchIsOn() throws Exception {
        start("app-1");
        sdk.ThirdRechargeURLInit(gem);
        // With the switch off, there is no /pay/web request and no Lua call.
        served(0, "/pay/web");
        assertEquals(List.of(), lua);

        StandInServer.payOpen = true;
        // start runs again so the new init sees the switch on.
        start("app-1");
        sdk.ThirdRechargeURLInit(gem);
        await(() -> lua.size() == 1);
        // The URL is read from the JSON of the SetThirdRechargeURL call.
        String url = new JSONObject(lua.get(0).substring("SetThirdRechargeURL ".length())).getString("url");
        assertTrue(url, url.contains("/page/pay?productId=gem_60&accountId="));
        // With web pay on, paymentDefault loads that same URL into a WebView dialog.
        sdk.paymentDefault(gem);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Cancelling the page reports _otherPaymentFinish with an empty object.
        page.cancel();
        await(() -> lua.size() == 2);
        assertEquals("_otherPaymentFinish {}", lua.get(1));
    }
}
