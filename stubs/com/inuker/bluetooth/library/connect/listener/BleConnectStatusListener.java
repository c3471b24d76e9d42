/*
 * Stand-in for the BLE library com.inuker.bluetooth.library, which no registry serves: only what
 * the app calls, written from its callers.
 */
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
