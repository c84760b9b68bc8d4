/*
 * Logs a RemoteException's message under the caller's tag and returns a new TecToyException with
 * the caller's error code and message.
 */
package br.com.brirelor.tectoy.service;

import android.os.RemoteException;
import android.util.Log;

import br.com.brirelor.tectoy.TecToyException;

public final class RemoteExceptionMapper {

    public static TecToyException toTecToyException(
            RemoteException exception,
            String logTag,
            int errorCode,
            String errorMessage
    ) {
        // String.valueOf turns a null exception message into the text "null" before logging.
        Log.e(logTag, String.valueOf(exception.getMessage()));
        return new TecToyException(errorCode, errorMessage);
    }
}
