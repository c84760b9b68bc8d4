package br.com.brirelor.tectoy.service;

/**
 * Outcome of Control.connect.
 */
interface ConnectCallback {
    void onSuccess();

    void onfailed();
}
