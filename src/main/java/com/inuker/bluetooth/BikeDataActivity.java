/*
 * Shows live readings from an exercise bike over BLE and can add a heart-rate strap. The user
 * picks a bike in BleListActivity. The activity connects to it and walks the discovered GATT
 * profile for the configured service and characteristic, then subscribes. Each notification is
 * turned into ASCII text, split on ';' and spread over the views. After the bike has connected and
 * its profile is stored, picking a strap first writes the strap's name and MAC to the bike. It
 * then connects to the strap and subscribes, and the strap's heart rate replaces the value the
 * bike reports. Status listeners restart a connection whenever a link is not connected, and
 * onDestroy releases both links.
 */
package com.inuker.bluetooth;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.view.dashboardview.view.DashboardView;

import java.util.List;
import java.util.UUID;

import pub.devrel.easypermissions.EasyPermissions;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

/**
 * Handles clicks for the bike button, heart value, rpm value and close icon itself through
 * onClick.
 */
public class BikeDataActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mBleMac, mWattsValue, mRpmValue, mBleName, mHeartValue, mVibrateValue, mResistanceValue, mKcalValue, mTripValue;
    private TextView mWattsAvgValue, mRpmAvgValue, mHeartAvgValue, mHeartMac;
    private RelativeLayout rpmLayout;
    private DashboardView dashboardView;
    private ImageView close;
    private Button mBleBtn;
    /**
     * mac and name belong to the chosen bike, and heartMac and heartName to the chosen strap. Each
     * stays null until a list result supplies it.
     */
    private String mac, name, heartMac, heartName;
    /**
     * Mirrors the last status the bike listener reported. Each connect call is gated on it.
     */
    private boolean mConnected;
    /**
     * Strap link state. It also decides whether showData may overwrite the heart rate and MAC
     * views with values from the bike.
     */
    private boolean mConnected2;
    /**
     * Set only after a successful bike connection. A strap cannot be chosen while it is null.
     */
    private BleGattProfile mProfile;
    private Intent it;
    /**
     * Set by setGattProfile. mNotifyRsp compares against these so that only the bike's reading
     * channel reaches showData.
     */
    private UUID mService;
    private UUID mCharacter;

    /**
     * Shared by two steps. writeHeartToBike first sets these to the bike's service and send
     * characteristic. setGattProfile2 then overwrites them with the strap's IDs, and mNotifyRsp2
     * filters on those.
     */
    private UUID mHService;
    private UUID mHCharacter;
    /**
     * Time of the last Back press in milliseconds. Starting at 0 makes the first press show the
     * exit toast.
     */
    private long exitTime = 0;
    String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_data);
        // The permission request is asynchronous, and initView runs either way. The screen is
        // therefore built before the user answers.
        if (EasyPermissions.hasPermissions(this, perms)) {
            Log.i("权限", "已获取权限");
        } else {
            //没有权限，则申请权限
            EasyPermissions.requestPermissions(this, getString(R.string.permission), 0, perms);
        }
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions so its callbacks on this activity can fire.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void initView() {
        mBleName = findViewById(R.id.ble_name);
        mBleMac = findViewById(R.id.ble_mac);
        mBleBtn = findViewById(R.id.ble_btn);
        mBleBtn.setOnClickListener(this);
        mHeartValue = findViewById(R.id.heart_value);
        mHeartValue.setOnClickListener(this);
        mHeartAvgValue = findViewById(R.id.heart_avg_value);
        mWattsValue = findViewById(R.id.watts_value);
        mWattsAvgValue = findViewById(R.id.watts_avg_value);
        mRpmValue = findViewById(R.id.rpm_value);
        mRpmValue.setOnClickListener(this);
        mRpmAvgValue = findViewById(R.id.rpm_avg_value);
        mVibrateValue = findViewById(R.id.vibrate_value);
        mResistanceValue = findViewById(R.id.resistance_value);
        mKcalValue = findViewById(R.id.kcal_value);
        mTripValue = findViewById(R.id.trip_value);
        mHeartMac = findViewById(R.id.heart_mac);
        rpmLayout = findViewById(R.id.rpm_layout);
        dashboardView = findViewById(R.id.dashboardView);
        close = findViewById(R.id.close_rpm);
        close.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mac is empty until a bike has been chosen. After that, returning to the screen starts a
        // connect unless the listener last reported a connection.
        if (!TextUtils.isEmpty(mac)) {
            connectDeviceIfNeeded();
        }
    }

    /**
     * True when either the GPS or the network provider is on. On API 23 and above, onClick opens
     * the device list only in that case.
     */
    public final boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    private void showRpm() {
        // Slides the panel in from 500 px to the left over 300 ms. The panel is made visible first
        // so the movement can be seen.
        TranslateAnimation translateAnimation = new TranslateAnimation(-500, 0, 0, 0);
        translateAnimation.setDuration(300);
        rpmLayout.setVisibility(View.VISIBLE);
        rpmLayout.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rpmLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void hideRpm() {
        // Slides the panel out 500 px to the right. It is set to GONE only in onAnimationEnd, so
        // it stays visible while it moves.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 500, 0, 0);
        translateAnimation.setDuration(300);
        rpmLayout.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rpmLayout.clearAnimation();
                rpmLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rpm:
                hideRpm();
                break;
            case R.id.ble_btn:
                // With Bluetooth off, only a toast is shown and no list opens.
                if (!ClientManager.getClient().isBluetoothOpened()) {
                    CommonUtils.toast(getString(R.string.ptob));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!isLocationEnabled()) {
                            CommonUtils.toast(getString(R.string.pop));
                            return;
                        }
                    }
                    it = new Intent(this, BleListActivity.class);
                    // Passes the MAC text currently shown, which is the placeholder text until a
                    // bike is picked.
                    it.putExtra("bleMac", mBleMac.getText().toString());
                    it.putExtra("isHeart", false);
                    startActivityForResult(it, 100);
                }
                break;
            case R.id.rpm_value:
                showRpm();
                break;
            case R.id.heart_value:
                // A strap can be chosen only after a bike has been chosen.
                if (TextUtils.isEmpty(mac)) {
                    return;
                } else {
                    it = new Intent(this, BleListActivity.class);
                    it.putExtra("isHeart", true);
                    startActivityForResult(it, 110);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reports success with 200 rather than RESULT_OK. Any other result code is
        // ignored.
        if (requestCode == 100 && resultCode == 200) {
            if (data != null) {
                name = data.getStringExtra("name");
                // The previous bike's link and listener are released before another bike is taken.
                ClientManager.getClient().disconnect(mac);
                ClientManager.getClient().unregisterConnectStatusListener(mac, mConnectStatusListener);
                mConnected = false;
                mac = data.getStringExtra("mac");
            }
            // If data is null, the previous name and mac remain. The same bike's listener is then
            // registered again and a connect is attempted.
            if (!TextUtils.isEmpty(name)) {
                mBleName.setText(name);
            }
            if (!TextUtils.isEmpty(mac)) {
                mBleMac.setText(mac);
                ClientManager.getClient().registerConnectStatusListener(mac, mConnectStatusListener);//蓝牙连接监听。
                connectDeviceIfNeeded();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.cone), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 110 && resultCode == 200) {
            // The old strap is released the same way as the bike above before the new MAC and name
            // are read.
            if (data != null) {
                ClientManager.getClient().disconnect(heartMac);
                ClientManager.getClient().unregisterConnectStatusListener(heartMac, mConnectStatus2Listener);
                mConnected2 = false;
                heartMac = data.getStringExtra("heartMac");
                heartName = data.getStringExtra("heartName");
            }
            // Needs both a strap MAC and the bike's profile. The strap details are written to the
            // bike before the strap itself is connected.
            if (!TextUtils.isEmpty(heartMac) && null != mProfile) {
                mHeartMac.setText(heartMac);
                writeHeartToBike(mProfile);
                ClientManager.getClient().registerConnectStatusListener(heartMac, mConnectStatus2Listener);//心率表连接监听
                connectDeviceIfNeeded2();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.pctctf), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void connectDevice() {
        // Allows up to 3 connect attempts of 20 s each and 3 service-discovery attempts of 10 s
        // each.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build();
        ClientManager.getClient().connect(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // A failed attempt is ignored here. Another try comes from the status listener
                // calling connectDeviceIfNeeded.
                if (code == REQUEST_SUCCESS) {
                    setGattProfile(data);//连接车表
                    // Stored after subscribing, so a strap can be chosen only once the bike has
                    // connected successfully.
                    mProfile = data;
                }
            }
        });
    }

    private void connectDevice2() {
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build();
        ClientManager.getClient().connect(heartMac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == REQUEST_SUCCESS) {
                    setGattProfile2(data);//连接心率表
                }
            }
        });
    }

    private void connectDeviceIfNeeded() {
        if (!mConnected) {
            connectDevice();//连接车表
        }
    }

    private void connectDeviceIfNeeded2() {
        if (!mConnected2) {
            connectDevice2();//连接心率表
        }
    }

    /**
     * The bike listener zeroes every reading on disconnect. It then records whether the bike is
     * connected, and any other status starts a new connect. This repeats until the bike connects
     * or the listener is unregistered.
     */
    private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            BluetoothLog.v(String.format("bike onConnectStatusChanged %d in %s",
                    status, Thread.currentThread().getName()));
            if (status == STATUS_DISCONNECTED) {
                CommonUtils.toast(getString(R.string.bldis));
                mHeartAvgValue.setText("0");
                mWattsValue.setText("0");
                mWattsAvgValue.setText("0");
                mRpmValue.setText("0");
                mRpmAvgValue.setText("0");
                mVibrateValue.setText(getString(R.string.off));
                mResistanceValue.setText("0");
                mKcalValue.setText("0");
                mTripValue.setText("0");
                dashboardView.setPercent(0);
                mHeartValue.setText("0");
                // Placeholder shown when no strap MAC is known.
                mHeartMac.setText("XX:XX:XX:XX:XX:XX");
            }
            mConnected = (status == STATUS_CONNECTED);//车表
            connectDeviceIfNeeded();//连接车表
        }
    };
    /**
     * The strap listener only tracks state and reconnects. It leaves the views untouched.
     */
    private final BleConnectStatusListener mConnectStatus2Listener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            BluetoothLog.v(String.format("heart onConnectStatusChanged %d in %s",
                    status, Thread.currentThread().getName()));
            // When this becomes false, showData starts showing the heart rate and MAC the bike
            // reports again.
            mConnected2 = (status == STATUS_CONNECTED);//心率表
            Log.d("heartstate", mConnected2 + "");
            connectDeviceIfNeeded2();//连接心率表
        }
    };


    /**
     * Searches every service. If several match, the last one wins. When no service matches,
     * characters stays null and the user is told to search again.
     */
    public void setGattProfile(BleGattProfile profile) {
        List<BleGattService> services = profile.getServices();
        List<BleGattCharacter> characters = null;
        for (BleGattService service : services) {
            Log.d("ble-service", service.getUUID().toString());
            if (AppConstants.SERVICE_UUID.equalsIgnoreCase(service.getUUID().toString())) {
                mService = service.getUUID();
                characters = service.getCharacters();
            }
        }
        if (characters == null) {
            CommonUtils.toast(getString(R.string.sere));//车表服务未搜索到，请重新搜索连接设备
            return;
        }
        for (BleGattCharacter character : characters) {
            Log.d("ble-character", character.getUuid().toString());
            if (AppConstants.CHARACTER_UUID.equalsIgnoreCase(character.getUuid().toString())) {
                mCharacter = character.getUuid();
            }
        }
        if (mService == null || mCharacter == null) {
            CommonUtils.toast(getString(R.string.sere));//车表服务未搜索到，请重新搜索连接设备
            return;
        }
        // Subscribes with mNotifyRsp. Its onResponse toasts whether the subscription succeeded.
        ClientManager.getClient().notify(mac, mService, mCharacter, mNotifyRsp);
    }

    /**
     * Uses the stored bike profile to find the bike's service and its send characteristic, then
     * writes the chosen strap's details to the bike without waiting for a response.
     */
    public void writeHeartToBike(BleGattProfile profile) {
        List<BleGattService> services = profile.getServices();
        List<BleGattCharacter> characters = null;
        for (BleGattService service : services) {
            Log.d("ble-service", service.getUUID().toString());
            if (AppConstants.SERVICE_UUID.equalsIgnoreCase(service.getUUID().toString())) {
                mHService = service.getUUID();
                characters = service.getCharacters();
            }
        }

        if (characters == null) {
            CommonUtils.toast(getString(R.string.sere));//车表服务未搜索到，请重新搜索连接设备
            return;
        }
        for (BleGattCharacter character : characters) {
            Log.d("ble-character", character.getUuid().toString());
            if (AppConstants.SEND_UUID.equalsIgnoreCase(character.getUuid().toString())) {//开放接口的uuid
                mHCharacter = character.getUuid();
            }
        }

        if (mHService == null || mHCharacter == null) {
            CommonUtils.toast(getString(R.string.sere));//车表服务未搜索到，请重新搜索连接设备
            return;
        }
        //1;心率表名称;心率表mac
        // getBytes uses the platform default charset, so non-ASCII strap names depend on it.
        byte[] sconnect = ("1;" + heartName + ";" + heartMac.replaceAll(":", "")).getBytes();
        // The write goes to the bike's mac, not the strap's. The callback code picks the success
        // or failure toast.
        ClientManager.getClient().writeNoRsp(mac, mHService, mHCharacter, sconnect, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code == REQUEST_SUCCESS) {
                    Toast.makeText(BikeDataActivity.this, getString(R.string.success_set), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BikeDataActivity.this, getString(R.string.failure_set), Toast.LENGTH_SHORT).show();
                }
            }
        });//写入车类型+心率表名称+心率表mac
    }


    /**
     * Repeats the discovery pattern for the strap using the heart UUIDs. It overwrites mHService
     * and mHCharacter, which mNotifyRsp2 then matches.
     */
    public void setGattProfile2(BleGattProfile profile) {
        List<BleGattService> services = profile.getServices();
        List<BleGattCharacter> characters = null;
        for (BleGattService service : services) {
            Log.d("heart-service", service.getUUID().toString());
            if (AppConstants.HEART_SERVICE_UUID.equalsIgnoreCase(service.getUUID().toString())) {
                mHService = service.getUUID();
                characters = service.getCharacters();
            }
        }
        if (characters == null) {
            CommonUtils.toast(getString(R.string.sere));
            return;
        }
        for (BleGattCharacter character : characters) {
            Log.d("heart-character", character.getUuid().toString());
            if (AppConstants.HEART_CHARACTER_UUID.equalsIgnoreCase(character.getUuid().toString())) {
                mHCharacter = character.getUuid();
            }
        }
        if (mHService == null || mHCharacter == null) {
            CommonUtils.toast(getString(R.string.sere));
            return;
        }

        ClientManager.getClient().notify(heartMac, mHService, mHCharacter, mNotifyRsp2);
    }

    private final BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            // Only notifications from the matched bike service and characteristic are decoded.
            if (service.equals(mService) && character.equals(mCharacter)) {
                Log.d("ble001", Byte16Utils.hexToAscii(value));
                showData(Byte16Utils.hexToAscii(value));
            }
        }

        @Override
        public void onResponse(int code) {
            if (code == REQUEST_SUCCESS) {
                CommonUtils.toast(getString(R.string.success));//车表通道开启成功!
            } else {
                CommonUtils.toast(getString(R.string.failure));//车表通道开启失败!
            }
        }
    };
    private final BleNotifyResponse mNotifyRsp2 = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (service.equals(mHService) && character.equals(mHCharacter)) {
                showData2(value);//心率表值
            }
        }

        @Override
        public void onResponse(int code) {
            if (code == REQUEST_SUCCESS) {
                CommonUtils.toast(getString(R.string.success));//心跳表通道开启成功!
            } else {
                CommonUtils.toast(getString(R.string.failure));//心跳表通道开启失败!
            }
        }
    };

    private void showData(String value) {
        try {
            // Expects at least 10 fields: heart, watts, rpm, resistance, heart avg, watts avg, rpm
            // avg, kcal, trip, vibrate flag, and an optional strap MAC without colons. A missing
            // or non-numeric field throws. Views set before that point keep their new values. For
            // example, a 5-field message updates heart avg and watts, then fails at fields[5].
            String[] fields = value.split(";");
            mHeartAvgValue.setText(BigDecimalUtil.bStr(fields[4]));
            mWattsValue.setText(BigDecimalUtil.bStr(fields[1]));
            mWattsAvgValue.setText(BigDecimalUtil.bStr(fields[5]));
            mRpmValue.setText(BigDecimalUtil.bStr(fields[2]));
            mRpmAvgValue.setText(BigDecimalUtil.bStr(fields[6]));
            // The vibrate flag reads as on only for the value 1. Every other number shows off.
            mVibrateValue.setText(Integer.valueOf(fields[9]) == 1 ? getString(R.string.on) : getString(R.string.off));
            mResistanceValue.setText(BigDecimalUtil.bStr(fields[3]));
            // The raw kcal value is divided by 10.0 through BigDecimalUtil.div before display.
            mKcalValue.setText(BigDecimalUtil.div(Double.valueOf(fields[7]), 10.0).toString());
            mTripValue.setText(BigDecimalUtil.bStr(fields[8]));
            // Uses raw rpm as the dial value. A value like "80.5" makes Integer.valueOf throw, and
            // the catch below absorbs it.
            dashboardView.setPercent(Integer.valueOf(fields[2]));
            if (!mConnected2) {//开放接口后心跳表没有连接，显示车表传过来的心率以及mac地址
                mHeartValue.setText(BigDecimalUtil.bStr(fields[0]));
                // Exactly 11 fields means the bike also sent a strap MAC.
                if (fields.length == 11) {
                    mHeartMac.setText(formatMac(fields[10]));//显示车回传过来的心跳表的mac
                } else {
                    mHeartMac.setText("XX:XX:XX:XX:XX:XX");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showData2(byte[] value) {
        try {
            // heart rate is an unsigned byte
            mHeartValue.setText(String.valueOf(value[1] & 0xFF));
            mHeartMac.setText(heartMac);//心跳表的mac
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts ':' after every second character except the last. "AABBCCDDEEFF" becomes
     * "AA:BB:CC:DD:EE:FF", and an odd-length "ABC" becomes "AB:C".
     */
    private StringBuilder formatMac(String data) {
        //拼接
        StringBuilder sbf = new StringBuilder();
        for (int i = 0; i < data.length(); ++i) {
            sbf.append(data.substring(i, i + 1));
            if (i % 2 == 1 && i != data.length() - 1) {
                sbf.append(":");
            }
        }
        return sbf;
    }

    @Override
    protected void onDestroy() {
        // Both links are closed and both listeners removed before super.onDestroy. Otherwise the
        // listeners would keep restarting connections.
        ClientManager.getClient().disconnect(mac);
        ClientManager.getClient().disconnect(heartMac);
        ClientManager.getClient().unregisterConnectStatusListener(mac, mConnectStatusListener);//车表
        ClientManager.getClient().unregisterConnectStatusListener(heartMac, mConnectStatus2Listener);//心跳表
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled by exit. All other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return false;
    }

    private void exit() {
        // The first press shows a toast and starts a 2000 ms window. A second press inside it
        // finishes the activity. Presses at t and t+1500 finish, while a press at t+2500 only
        // shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), getString(R.string.exit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
