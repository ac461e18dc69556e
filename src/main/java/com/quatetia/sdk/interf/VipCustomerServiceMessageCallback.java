/*
 * Declares no methods, so it serves only as a type marker.
 */
package com.quatetia.sdk.interf;

public interface VipCustomerServiceMessageCallback {
}
