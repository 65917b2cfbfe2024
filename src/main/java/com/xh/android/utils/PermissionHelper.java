/*
 * Asks for the camera permission at run time through the AndroidX activity result registry, using
 * a new one-shot launcher for each request. A counter makes each registration key unique, so
 * overlapping requests do not replace one another. The launcher unregisters itself in its own
 * result callback.
 */
package com.xh.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class PermissionHelper {
    /**
     * Incremented once per request, so the keys run 1, 2, 3 and so on.
     */
    private static final AtomicInteger sNextKey = new AtomicInteger();

    private PermissionHelper() {
    }

    public interface IPermissionCallBack {
        void onGranted();
    }

    /**
     * Calls back at once when the camera may be used; otherwise asks the user through the
     * activity's permission request and calls back only if it is granted.
     */
    public static void checkCameraPermission(Activity activity, IPermissionCallBack callBack) {
        // A missing or finishing activity gets neither a callback nor a toast.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            callBack.onGranted();
            return;
        }
        // Only a ComponentActivity has the result registry; any other activity just gets the toast
        // and no request.
        if (!(activity instanceof ComponentActivity)) {
            ToastUtils.showShort("请先开启相机权限");
            return;
        }
        // The holder lets the result lambda reach the launcher that is only returned after the
        // lambda has been passed to register.
        final AtomicReference<ActivityResultLauncher<String>> launcher = new AtomicReference<>();
        // This register overload takes no lifecycle owner, so the launcher stays registered until
        // unregister is called.
        launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register(
                "xh_permission_camera_" + sNextKey.incrementAndGet(),
                new ActivityResultContracts.RequestPermission(),
                granted -> {
                    // Unregistering comes first, so the launcher is dropped whether the permission
                    // was granted or refused.
                    launcher.get().unregister();
                    if (Boolean.TRUE.equals(granted)) {
                        callBack.onGranted();
                    } else {
                        ToastUtils.showShort("请先开启相机权限");
                    }
                }));
        launcher.get().launch(Manifest.permission.CAMERA);
    }
}
