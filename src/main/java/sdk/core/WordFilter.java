/*
 * Replaces listed words in a text with asterisks, reading the list file again on every call.
 */
package sdk.core;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Masks the words of the downloaded list (cache dir, words_mask.txt, one word a line). */
public class WordFilter {
    private static final WordFilter INSTANCE = new WordFilter();

    public static WordFilter getInstance() {
        return INSTANCE;
    }

    public String filter(String text) {
        File file = new File(AppContextProvider.getContext().getCacheDir(), "words_mask.txt");
        // Null text, or a list that has not been downloaded yet, comes back unchanged.
        if (text == null || !file.exists()) {
            return text;
        }
        try {
            // Words apply in file order, so a word that sits inside one already masked by an
            // earlier line no longer matches.
            for (String word : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                word = word.trim();
                if (!word.isEmpty()) {
                    // Every occurrence becomes one asterisk per character: darn becomes ****.
                    text = text.replace(word, "*".repeat(word.length()));
                }
            }
        } catch (Exception e) {
            // An unreadable file is logged and the text comes back as it was, since the read fails
            // before any replacement.
            SdkLogger.log("word list unreadable: " + e.getMessage());
        }
        return text;
    }
}
