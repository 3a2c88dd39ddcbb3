/*
 * Serves as the entry screen: it reads an optional deep link, then routes to MainActivity when
 * saved user info loads, or to LoginActivity otherwise. A link with the expected scheme and host
 * esign selects the e-sign page and captures tsignCode and batchNo, which are forwarded as intent
 * extras. Host index, or no link at all, selects the main page. Routing happens in onResume, and
 * the activity finishes itself on both paths.
 */
package com.hc.realtimevedio.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorreren.vehicle.R;
import com.hc.realtimevedio.MainActivity;
import com.hc.realtimevedio.data.LocalSetting;

public class StartActivity extends AppCompatActivity {
    Context mContext;
    // 1: 首页, 2: 电子签署页
    int mPage = LocalSetting.EXTRA_MAIN;

    /**
     * Defaults forwarded to MainActivity when the link carries no sign parameters.
     */
    String mSignCode = "0";
    String mBatchNo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = StartActivity.this;
        setContentView(R.layout.activity_start);

        Intent intent = this.getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();

        // A launch without both an action and a data URI, such as one from the launcher, uses the
        // main page.
        if (action == null || uri == null) {
            this.mPage = LocalSetting.EXTRA_MAIN;
            return;
        }

        try {
            String scheme = uri.getScheme();
            if (scheme == null) {
                Toast.makeText(mContext, "不是有效的scheme", Toast.LENGTH_LONG).show();
                this.mPage = LocalSetting.EXTRA_MAIN;
                return;
            }

            if (scheme.equals("bgwiki")) {
                String host = uri.getHost();//获取host
                Log.d("scheme", "scheme = " + scheme);
                Log.d("scheme", "host = " + host);
                // Hosts other than esign and index leave mPage unchanged.
                if (host.equals("esign")) {
                    mSignCode = uri.getQueryParameter("tsignCode");//如果是通过query连接传递的参数，取值方式
                    Log.d("scheme", "tsignCode=" + this.mSignCode);

                    this.mBatchNo = uri.getQueryParameter("batchNo");//如果是通过query连接传递的参数，取值方式
                    Log.d("scheme", "batchNo=" + this.mBatchNo);

                    this.mPage = LocalSetting.EXTRA_BGWIKI;
                } else if (host.equals("index")) {
                    this.mPage = LocalSetting.EXTRA_MAIN;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        decidepath();
    }

    void decidepath() {
        // Page, signcode and batchno are forwarded only on the logged-in branch, so a deep link
        // opened while logged out reaches the login screen without its parameters.
        if (LocalSetting.getInstance().LoadCurUserInfo()) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.putExtra("page", mPage);
            intent.putExtra("signcode", mSignCode);
            intent.putExtra("batchno", mBatchNo);
            startActivity(intent);
            this.finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        }
    }
}
