/*
 * Stand-in for the BLE library com.inuker.bluetooth.library, which no registry serves: only what
 * the app calls, written from its callers.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
