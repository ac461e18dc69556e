/*
 * Follows one translate call: a start, then either the failure message or the translated text.
 */
package com.quatetia.sdk.interf;

public interface TranslationCallback {
    void onTranslateStart();

    void onTranslateFailed(String message);

    void onTranslateSuccess(String text);
}
