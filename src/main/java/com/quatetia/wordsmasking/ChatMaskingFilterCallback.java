/*
 * One-method callback handing back a single string result.
 */
package com.quatetia.wordsmasking;

public interface ChatMaskingFilterCallback {
    void OnFiltered(String s);
}
