package br.com.brirelor.tectoy.service;

import android.content.Context;

/**
 * A byte link to a device: open, write a command, read the reply, close.
 */
interface ICommunicationDevice {
    void open(Context ctx);

    void write(byte[] data);

    byte[] read(int retries);

    void close();
}
