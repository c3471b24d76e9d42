// Stand-in for the BLE library com.inuker.bluetooth.library, which no registry serves.
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
