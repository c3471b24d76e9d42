package com.inuker.bluetooth;

import android.widget.Toast;

public class CommonUtils {
    /**
     * Shows a short toast through the application's context.
     */
    public static void toast(String text) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
