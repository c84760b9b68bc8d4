package br.com.tellevia.framework.mobile.log.listeners;

import java.util.Date;

/**
 * Receives the traces of TelleviaLogger: check decides by level and origin whether the listener
 * wants a message, traceOcurred delivers it.
 */
public interface ITraceListener {

    boolean check(int level, String origem);

    void traceOcurred(int level, String origem, String logMessage, Date date);
}
