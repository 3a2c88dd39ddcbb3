/*
 * Shows one of two bundled HTML pages in a WebView, with a matching title, chosen by the "eula"
 * int extra.
 */
package com.hc.realtimevedio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorreren.vehicle.databinding.ActivityWebviewBinding;

/**
 * 协议页面：extra "eula" 为 1 显示服务协议，为 2 显示隐私政策
 */
public class EulaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityWebviewBinding binding = ActivityWebviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // With the default 2, a missing extra or any value other than 1 opens the privacy policy.
        if (getIntent().getIntExtra("eula", 2) == 1) {
            setTitle("服务协议");
            binding.webview.loadUrl("file:///android_asset/eula_service.html");
        } else {
            setTitle("用户隐私权政策");
            binding.webview.loadUrl("file:///android_asset/eula_privacy.html");
        }
    }
}
