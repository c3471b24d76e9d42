// Stand-in for the BLE library com.inuker.bluetooth.library, which no registry serves: it hands on
// to android.bluetooth, one GATT link a MAC, and answers the app on the main thread.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.inuker.bluetooth.library.Constants.REQUEST_FAILED;
import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

public class BluetoothClient {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> mLinks = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> mListeners = new HashMap<>();

    public BluetoothClient(Context context) {
        mContext = context;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isBluetoothOpened() {
        return adapter().isEnabled();
    }

    /**
     * This stub starts a plain platform LE scan with the given ScanCallback; the public library's
     * search takes a SearchRequest and a SearchResponse instead.
     */
    public void search(ScanCallback callback) {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(callback);
        }
    }

    public void stopSearch(ScanCallback callback) {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(callback);
        }
    }

    /** Uses the MAC's link, else opens one; answers once its services are known. */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Link link = mLinks.get(mac);
        if (link == null) {
            link = new Link(mac, options);
            mLinks.put(mac, link);
            link.connect();
        }
        if (link.profile != null) {
            response.onResponse(REQUEST_SUCCESS, link.profile);
        } else {
            link.responses.add(response);
        }
    }

    public void disconnect(String mac) {
        Link link = mLinks.remove(mac);
        if (link != null) {
            link.close();
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (!mListeners.containsKey(mac)) {
            mListeners.put(mac, new ArrayList<BleConnectStatusListener>());
        }
        mListeners.get(mac).add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (mListeners.containsKey(mac)) {
            mListeners.get(mac).remove(listener);
        }
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Link link = mLinks.get(mac);
        BluetoothGattCharacteristic ch = link == null ? null : link.character(service, character);
        boolean ok = ch != null && link.gatt.setCharacteristicNotification(ch, true);
        if (ok) {
            link.notifies.put(ch, response);
            BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
            ok = descriptor != null && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    && link.gatt.writeDescriptor(descriptor);
        }
        response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED);
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Link link = mLinks.get(mac);
        BluetoothGattCharacteristic ch = link == null ? null : link.character(service, character);
        boolean ok = false;
        if (ch != null) {
            ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            ok = ch.setValue(value) && link.gatt.writeCharacteristic(ch);
        }
        response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED);
    }

    /** One GATT link; its callbacks are handled on the main thread while it is current. */
    private class Link extends BluetoothGattCallback {
        final String mac;
        final BleConnectOptions options;
        final List<BleConnectResponse> responses = new ArrayList<>();
        final Map<BluetoothGattCharacteristic, BleNotifyResponse> notifies = new HashMap<>();
        final Runnable timeout = this::retry;
        BluetoothGatt gatt;
        BleGattProfile profile;
        boolean connected;
        int connects;
        int discovers;

        Link(String mac, BleConnectOptions options) {
            this.mac = mac;
            this.options = options;
        }

        BluetoothGattCharacteristic character(UUID service, UUID character) {
            BluetoothGattService gattService = gatt.getService(service);
            return gattService == null ? null : gattService.getCharacteristic(character);
        }

        void connect() {
            connects++;
            mHandler.postDelayed(timeout, options.getConnectTimeout());
            gatt = adapter().getRemoteDevice(mac).connectGatt(mContext, false, this);
        }

        void discover() {
            discovers++;
            mHandler.postDelayed(timeout, options.getServiceDiscoverTimeout());
            if (!gatt.discoverServices()) {
                retry();
            }
        }

        /** A failed or timed-out step is tried again up to its retry count. */
        void retry() {
            mHandler.removeCallbacks(timeout);
            if (!connected && connects <= options.getConnectRetry()) {
                close();
                connect();
            } else if (connected && discovers <= options.getServiceDiscoverRetry()) {
                discover();
            } else {
                fail();
            }
        }

        /** Ends the link, fails the waiting callers and tells of the drop if it was up. */
        void fail() {
            mLinks.remove(mac);
            close();
            for (BleConnectResponse response : responses) {
                response.onResponse(REQUEST_FAILED, null);
            }
            responses.clear();
            if (connected) {
                tell(STATUS_DISCONNECTED);
            }
        }

        void close() {
            mHandler.removeCallbacks(timeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        void tell(int status) {
            if (mListeners.containsKey(mac)) {
                for (BleConnectStatusListener listener : new ArrayList<>(mListeners.get(mac))) {
                    listener.onConnectStatusChanged(mac, status);
                }
            }
        }

        private void onMain(Runnable runnable) {
            mHandler.post(() -> {
                if (mLinks.get(mac) == this) {
                    runnable.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, final int newState) {
            onMain(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && !connected) {
                    mHandler.removeCallbacks(timeout);
                    connected = true;
                    tell(STATUS_CONNECTED);
                    discover();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        fail();
                    } else {
                        retry();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            onMain(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    retry();
                    return;
                }
                mHandler.removeCallbacks(timeout);
                profile = new BleGattProfile(gatt.getServices());
                for (BleConnectResponse response : responses) {
                    response.onResponse(REQUEST_SUCCESS, profile);
                }
                responses.clear();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            onMain(() -> {
                if (notifies.containsKey(ch)) {
                    notifies.get(ch).onNotify(ch.getService().getUuid(), ch.getUuid(), value);
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }
    }
}
