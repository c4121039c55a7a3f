/*
 * Starts the system camera so it writes a photo straight into a given file. The caller reads that
 * file in onActivityResult for request 110. On request 222 the caller must call takePhoto again
 * once the permission is granted.
 */
package com.zenmeza.qcst.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class PhotoUtil {

    /**
     * Starts the camera writing to out (requestCode 110), or asks for the CAMERA permission
     * (requestCode 222) when it is missing.
     */
    public static void takePhoto(Activity activity, File out) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 222);
            // Nothing is launched on this path; the permission result arrives in the activity's
            // onRequestPermissionsResult.
            return;
        }
        // The camera app writes into out, so its folder must exist beforehand.
        out.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // targetSdk 24+ makes file:// Uris in intents fatal unless the VM policy is relaxed
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        activity.startActivityForResult(intent, 110);
    }
}
