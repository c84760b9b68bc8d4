/*
 * Contract for a device link: connect reports through a callback, disconnect takes a Context, and
 * sendData and recvData move raw bytes and return int results.
 */
package br.com.brirelor.tectoy.service;

import android.content.Context;

interface Control {

    public  void connect(Context ctx, ConnectCallback callback);
    public void disconnect(Context ctx);

    int sendData(byte[] input);

    int recvData(byte[] output);
}
