// Stand-in for the Destaxa SDK (not served by any package registry): the listener through which
// the SDK reports a transaction's events. Only the members the project calls or implements.
package br.com.destaxa.destaxasdk;

import java.util.HashMap;
import java.util.List;

public interface DestaxaSDKTransactionListener
{
    void onBegin();

    void onConfig();

    void onDisplayPinpadMessage(List<String> message);

    void onProgress(String message);

    void onProgress(String message1, String message2);

    boolean onRequestDynamicField(HashMap<String, String> fields);

    void onDynamicFieldError(String message);

    void onShowPinpad(boolean show);

    void onTransactionDone(HashMap<String, String> result);

    void onBeforeDone();

    void onAbort(int result);

    void onSetKeyboard();

    void onEnd();
}
