/*
 * Declares no methods; AppController only stores instances of it in a list.
 */
package sdk.core;

public interface ChatWordsListener {
}
