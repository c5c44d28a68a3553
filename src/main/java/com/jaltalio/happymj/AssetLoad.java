/*
 * Reads a whole file from the APK assets of Unity's current activity into a byte array, returning
 * an empty array when opening or reading fails.
 */
package com.jaltalio.happymj;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetLoad {
    private static byte[] readtextbytes(InputStream inputStream) {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        int len;
        byte buff1[] = new byte[1024];
        try {
            // Copies 1024 bytes at a time until read returns -1; a null stream from a failed open
            // throws here and is caught below.
            while ((len = inputStream.read(buff1)) != -1) {
                buff.write(buff1, 0, len);
            }
            buff.close();
            inputStream.close();
        } catch (Exception error) {
            Log.e("HLMJ", " readtextbytes exception: " + error.getMessage());
        }
        // After an exception this holds only the bytes read before the failure.
        byte[] bytes = buff.toByteArray();
        Log.i("HLMJ", "loadFile over ,buffer length is " + bytes.length);
        return bytes;
    }

    public static byte[] loadFile(String path) {
        android.util.Log.i("HLMJ", "loadFile" + path);
        InputStream inputStream = null;
        try {
            inputStream = UnityPlayer.currentActivity.getAssets().open(path);
        } catch (Exception e) {
            Log.e("HLMJ", " loadFile exception" + e.getMessage());
        }

        return readtextbytes(inputStream);
    }


}
