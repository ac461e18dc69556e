/*
 * Filters chat text with WordFilter and passes the result to one of two static callbacks. The
 * shield callback is chosen when the last handled server report marked the sender as disabled. A
 * static initializer hooks into AppController. After init succeeds, it reads a stored endpoint,
 * fetches the word list's url and version, and downloads the list only when that version differs
 * from the one saved after the last successful download. If init is reported unavailable and no
 * callbacks were set, a warning toast is shown. setChatMessageMaskingCallback must run before
 * chatMessageMasking, which calls the stored callbacks directly.
 */
package com.quatetia.wordsmasking;

import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.network.RequestFactory;

import sdk.core.AppContextProvider;
import sdk.core.AppController;
import sdk.core.ChatWordsListener;
import sdk.core.FileDownloader;
import sdk.core.HttpCallback;
import sdk.core.InitListener;
import sdk.core.MainThreadPoster;
import sdk.core.SdkLogger;
import sdk.core.LocalStorage;
import sdk.core.WordFilter;

import java.io.File;

import org.json.JSONObject;

public class WordsMasking {
    /**
     * Both callbacks are null until setChatMessageMaskingCallback runs, and that setter is the
     * only place that changes them.
     */
    private static ChatMaskingFilterCallback chatMaskingFilterCallback;
    private static ChatMaskingShieldCallback chatMaskingShieldCallback;

    /**
     * Starts false, is changed only by a report response, and is never reset, so it carries over
     * to later messages.
     */
    private static boolean blocked;

    public static boolean isSetChatMasking;

    // After SDK init, fetch the mask word list; if init reports otherwise and no callback is set, warn the user
    static {
        AppController.getInstance().addInitListener(new InitListener() {
            @Override
            public void onInitialized() {
                SdkLogger.log("Start download word mask json file");
                // Proceeds only when a "CSAMessageWord" entry exists and its value is a non-empty
                // string starting with "http".
                if(LocalStorage.getString("CSAMessageWord",null) != null){
                    String url = LocalStorage.getValue("CSAMessageWord");
                    if(!TextUtils.isEmpty(url) && url.startsWith("http")){
                        HttpRequest httpRequest = RequestFactory.get(url);
                        httpRequest.setCallback(new HttpCallback() {
                            @Override
                            public void onResponse(HttpRequest httpRequest,JSONObject data) {
                                // Only resultCode 200 with a "data" object leads to a download.
                                // onError does nothing, so a failed request leaves the current
                                // list in place.
                                if(data.optInt("resultCode") == 200 && data.optJSONObject("data") != null){
                                    JSONObject newData = data.optJSONObject("data");
                                    String jsonUrl = newData.optString("url");
                                    String version = newData.optString("version");
                                    // The stored version is written only after a successful
                                    // download, so a failed download is retried at the next init.
                                    if(!LocalStorage.getString("downloadMaskWorkJsonVersion","").equals(version)){
                                        downloadFile(jsonUrl,version);
                                    }
                                }else{
                                    SdkLogger.log("error getting chat mask words info");
                                }
                            }

                            @Override
                            public void onStart(HttpRequest httpRequest) {

                            }

                            @Override
                            public void onError(HttpRequest httpRequest,Exception e) {

                            }
                        });
                        httpRequest.start();
                    }
                }
            }

            @Override
            public void onUnavailable() {
                // Once callbacks have been registered, the warning is skipped.
                if(isSetChatMasking){
                    return;
                }
                // A Toast must be shown from the main thread, so it is posted there rather than
                // shown on whatever thread runs this listener.
                MainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppContextProvider.getContext(),"请注意，没有接入屏蔽词功能。集成屏蔽词后此通知即消失",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        AppController.getInstance().addChatWordsListener(new ChatWordsListener() {

        });

        // Class initialization finishes before any static method body runs, so this false is set
        // before the setter can ever set true.
        isSetChatMasking = false;

    }

    public static void chatMessageMasking(final String message){
        // The report is sent only when a "CSAMessageReport" URL is stored. Its response is the
        // only thing that updates blocked.
        String reportUrl = LocalStorage.getValue("CSAMessageReport");
        if(!TextUtils.isEmpty(reportUrl)){
            HttpRequest httpRequest = RequestFactory.post(reportUrl,message);
            httpRequest.setCallback(new HttpCallback() {
                @Override
                public void onResponse(HttpRequest httpRequest,JSONObject data) {
                    if(data.optInt("resultCode") == 200 && data.optJSONObject("data") != null){
                        JSONObject newData = data.optJSONObject("data");
                        blocked = newData.optInt("disable") == 1;
                    }
                }

                @Override
                public void onStart(HttpRequest httpRequest) {

                }

                @Override
                public void onError(HttpRequest httpRequest,Exception e) {

                }
            });
            httpRequest.start();
        }
        // Filtering is local and happens whether or not a report was sent. Even the shield
        // callback receives the filtered text.
        String filterMessage = WordFilter.getInstance().filter(message);

        // blocked is read at this moment, so the choice follows whichever report response was
        // handled before this line.
        if(blocked) {
            chatMaskingShieldCallback.OnShielded(filterMessage);
        }else {
            chatMaskingFilterCallback.OnFiltered(filterMessage);
        }
    }

    private static void downloadFile(String jsonUrl,String version){
        // Every download goes to the same file name in the cache directory, so a newer list
        // replaces the old one.
        FileDownloader.getInstance().download(jsonUrl, AppContextProvider.getContext().getCacheDir().getAbsolutePath(), "words_mask.txt", new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                SdkLogger.log("Download work mask json file success");
                LocalStorage.putValue("downloadMaskWorkJsonVersion",version);
            }

            @Override
            public void onFailure(Exception e) {
                SdkLogger.log("Download work mask json file unsuccessfully： " + e.getMessage());
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }


    /**
     * Sets both callbacks together and marks masking as set up. SDKQuatetiaTWAndroid calls this at
     * init and again on each chatMessageMasking request.
     */
    public static void setChatMessageMaskingCallback(ChatMaskingFilterCallback chatMaskingFilterCallback,ChatMaskingShieldCallback chatMaskingShieldCallback){
        isSetChatMasking = true;
        WordsMasking.chatMaskingFilterCallback = chatMaskingFilterCallback;
        WordsMasking.chatMaskingShieldCallback = chatMaskingShieldCallback;
    }
}
