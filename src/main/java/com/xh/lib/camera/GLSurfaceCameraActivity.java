package com.xh.lib.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the camera library's camera screen: the camera device is not rebuilt here, so the
 * screen only says so. The app closes it by class when a recording is done.
 */
public class GLSurfaceCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText("相机不可用：这是相机界面的替身");
        setContentView(text);
    }
}
