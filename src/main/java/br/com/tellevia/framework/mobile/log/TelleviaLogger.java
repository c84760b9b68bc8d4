/*
 * Singleton logger that, while active, hands each message to a new thread which passes it to every
 * registered listener whose check accepts it and then writes it to Android logcat. While inactive,
 * log writes straight to Log.i on the caller's thread and listeners get nothing. The static lock
 * objSync guards both creating the single instance and every access to the listener list.
 */
package br.com.tellevia.framework.mobile.log;

import android.util.Log;

import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TelleviaLogger {

    /**
     * One static lock shared by the static getReference and all instance methods, so listener
     * changes and dispatch never interleave.
     */
    private static final Object objSync = new Object();
    private static TelleviaLogger logger;
    /**
     * Starts false, so until setActive(true) every message bypasses the listeners.
     */
    private boolean isActive;
    private List<ITraceListener> traceListeners;

    private TelleviaLogger() {
        this.isActive = false;
        this.traceListeners = new ArrayList<ITraceListener>();
    }

    //Método responsável por enviar os logs aos listeners do usuário
    private void doTrace(int level, String origem, String logMessage, Date date) {
        ITraceListener tmpListener;

        // The lock is held through every listener callback, so add and remove calls from other
        // threads wait until dispatch ends. A listener that changes the list from inside its own
        // callback would modify it during this for-each loop.
        synchronized (objSync) {
            if (traceListeners.isEmpty()) {
                return;
            }

            for (ITraceListener iTraceListener : traceListeners) {
                tmpListener = iTraceListener;
                if (tmpListener.check(level, origem)) {
                    tmpListener.traceOcurred(level, origem, logMessage, date);
                }
            }
        }
    }

    public static TelleviaLogger getReference() {
        synchronized (objSync) {
            // Creation happens inside the lock, so concurrent first calls still yield one
            // instance.
            if (logger == null) {
                logger = new TelleviaLogger();
            }

            return logger;
        }
    }

    public void addTraceListener(ITraceListener iTraceListener) {
        synchronized (objSync) {
            traceListeners.add(iTraceListener);
        }
    }

    public List<ITraceListener> getTraceListeners() {
        List<ITraceListener> list = null;

        synchronized (objSync) {
            // Hands back the list object itself, not a copy, so changes made through it alter what
            // doTrace dispatches to.
            list = traceListeners;
        }
        return list;
    }

    public void log(int level, String origem, String logMessage) {
        if (!this.isActive) {
            //Chamada direta ao Log do Android caso o Logger não esteja ativo
            Log.i(origem, logMessage);
            return;
        }
        // Each message gets its own thread, so two messages logged back to back may reach
        // listeners and logcat in either order.
        LoggerDispatcherTrace loggerDispatcherTrace = new LoggerDispatcherTrace(level, origem, logMessage);

        (new Thread(loggerDispatcherTrace)).start();
    }

    public void removeAllTraceListeners() {
        synchronized (objSync) {
            traceListeners.clear();
        }
    }

    public boolean removeTraceListener(ITraceListener iTraceListener) {
        boolean flag = false;

        synchronized (objSync) {
            // add accepts duplicates, and remove(Object) drops only the first equal entry; returns
            // false when the listener is absent.
            if (traceListeners.contains(iTraceListener)) {
                flag = traceListeners.remove(iTraceListener);
            }
        }
        return flag;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    //Dispatcher de Trace do Logger
    public final class LoggerDispatcherTrace implements Runnable {

        String logMessage;
        private int level;
        private String origem;

        public LoggerDispatcherTrace(int level, String origem, String logMessage) {
            this.level = level;
            this.origem = origem;
            this.logMessage = logMessage;
        }

        private void logAndroid() {
            // Level 256 goes to Log.d and 65536 to Log.e; every other level, including 0 or
            // negatives, goes to Log.i.
            switch (level) {
                //Case para Trace
                case 256:
                    Log.d(origem, logMessage);
                    break;
                //Case para Erro
                case 65536:
                    Log.e(origem, logMessage);
                    break;
                default:
                    Log.i(origem, logMessage);
            }
        }

        @Override
        public void run() {
            //Executa o doTtace para mandar o log para o usuário
            doTrace(level, origem, logMessage, Calendar.getInstance().getTime());

            //Executa o Log no LogCat do Android
            logAndroid();
        }
    }
}
