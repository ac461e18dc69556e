/*
 * One-method callback handing back a single string result.
 */
package com.quatetia.wordsmasking;

public interface ChatMaskingShieldCallback {
    void OnShielded(String s);
}
