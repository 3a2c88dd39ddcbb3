/*
 * Runs the phone-number login screen: the user enters a mainland mobile number, asks for an SMS
 * code, and logs in with the six-digit code once the agreement checkbox is ticked. Both requests
 * go through HttpRequest.sendVolley with this activity as the shared error listener. LoginResponse
 * saves the returned token and ids in LocalSetting and replaces this screen with MainActivity.
 * mLastSms records when a code was requested, and ClockEvent ticks from EventBus drive a 60-second
 * countdown on the send button. The agreement links and a first-start dialog open EulaActivity,
 * with an extra choosing which agreement to show.
 */
package com.hc.realtimevedio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorreren.vehicle.R;
import com.hc.realtimevedio.EulaActivity;
import com.hc.realtimevedio.MainActivity;
import com.hc.realtimevedio.data.LocalSetting;
import com.hc.realtimevedio.eventbus.ClockEvent;
import com.hc.realtimevedio.io.HttpRequest;
import com.hc.realtimevedio.io.httprequest.BeanGetSms;
import com.hc.realtimevedio.io.httprequest.BeanLogin;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements Response.ErrorListener {

    /**
     * Set to this activity in onCreate and used for toasts, intents and dialogs.
     */
    Context mContext;

    /**
     * Rebuilt on each login click; LoginResponse parses the reply into this same instance, so it
     * must be assigned before the request is sent.
     */
    BeanLogin mBeanLogin;
    /**
     * Rebuilt on each send-code click and filled by SmsResponse when the reply arrives.
     */
    BeanGetSms mBeanGetSms;

    CheckBox cbk_private;
    Button sendsmsButton;

    /**
     * Wall-clock time in ms of the last send-code click; starting at 0 makes the first countdown
     * check see a huge gap, so the button starts enabled.
     */
    long mLastSms = 0;

    /**
     * Handles a successful Volley reply to a login request; any status other than 200 shows the
     * note parsed from the response and leaves the screen open.
     */
    Response.Listener<JSONObject> LoginResponse = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            mBeanLogin.parseResult(response);
            if (mBeanLogin.getStatus() == 200) {
                try {
                    // Only token, id and user_type are read from data; a missing key throws
                    // JSONException, which is shown as a toast, and the screen stays open.
                    JSONObject data = response.getJSONObject("data");
                    String Authorization = data.getString("token");
                    String username =  "unknown";
                    String nickname = "unknown";
                    String appid = "appid";
                    String pushserver = "pushserver";
                    int id = data.getInt("id");
                    int user_type = data.getInt("user_type");

                    // The session is stored before the activity switch, so it is already in
                    // LocalSetting when MainActivity is created.
                    LocalSetting.getInstance().SetCurUserInfo(id, username, nickname, Authorization, appid, pushserver, user_type);
                    Intent intent = new Intent();
                    intent.setClass(mContext, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    LoginActivity.this.finish();
                } catch (JSONException e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, mBeanLogin.getNote(), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Shows whatever note the server returns for a code request, whether or not it succeeded; the
     * countdown depends on mLastSms, not on this reply.
     */
    Response.Listener<JSONObject> SmsResponse = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            mBeanGetSms.parseResult(response);
            Toast.makeText(mContext, mBeanGetSms.getNote(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = LoginActivity.this;
        setContentView(R.layout.activity_login_hmn);

        TextView tv_ver = findViewById(R.id.tv_ver);
        final EditText usernameEditText = findViewById(R.id.username);
        final EditText passwordEditText = findViewById(R.id.phonecode);
        final Button loginButton = findViewById(R.id.login);
        final Button config = findViewById(R.id.config);
        sendsmsButton = findViewById(R.id.sendphonecode);
        cbk_private = findViewById(R.id.cbk_private);

        // Shows the installed versionName; if the lookup fails, it only shows a toast and the
        // label keeps its layout text.
        PackageManager manager = mContext.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            String version = info.versionName;
            tv_ver.setText(version);
        } catch (Exception e) {
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

        // Registered here and unregistered in onDestroy, so clock events update the send button
        // for the whole life of the activity.
        EventBus.getDefault().register(this);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();

                // Checks run in order: phone number, code, agreement; the first failure shows a
                // toast and no request is sent.
                if (isValidChinesePhoneNumber(username) == false) {
                    Toast.makeText(mContext, "不是合法的手机号", Toast.LENGTH_LONG).show();
                    return;
                }

                if (isValidSmsCoder(password) == false) {
                    Toast.makeText(mContext, "不是合法的验证码", Toast.LENGTH_LONG).show();
                    return;
                }

                if (cbk_private.isChecked() == false) {
                    Toast.makeText(mContext, "请先阅读并同意用户隐私权政策和星河车联服务协议", Toast.LENGTH_LONG).show();
                    return;
                }

                mBeanLogin = new BeanLogin(1, username, password);
                // Errors from this request reach onErrorResponse, because this activity is passed
                // as the error listener.
                HttpRequest.getInstance().sendVolley(mBeanLogin, "正在登录", LoginResponse, LoginActivity.this, 5000);
            }
        });

        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, IpconfigActivity.class);
                startActivity(intent);
            }
        });

        sendsmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameEditText.getText().toString();

                if (isValidChinesePhoneNumber(username) == false) {
                    Toast.makeText(mContext, "不是合法的手机号", Toast.LENGTH_LONG).show();
                    return;
                }

                if (cbk_private.isChecked() == false) {
                    Toast.makeText(mContext, "请先阅读并同意用户隐私权政策和星河车联服务协议", Toast.LENGTH_LONG).show();
                    return;
                }

                // The timestamp is taken before the request is sent, so the countdown starts even
                // if the request later fails.
                mLastSms = System.currentTimeMillis();

                mBeanGetSms = new BeanGetSms(1, username);
                HttpRequest.getInstance().sendVolley(mBeanGetSms, "正在获取验证码", SmsResponse, LoginActivity.this, 5000);
            }
        });

        TextView txt_private = findViewById(R.id.txt_private);

        txt_private.setText(
                Html.fromHtml("我已阅读并同意 "
                        + "<a href=\"action://eula2\">用户隐私权政策</a> " + "和 "
                        + "<a href=\"action://eula1\">星河车联服务协议</a> "));

        // HtmlLinkMovementMethod hands the tapped link's URL here instead of opening it; eula2
        // maps to extra 2 and eula1 to extra 1, and any other URL is ignored.
        txt_private.setMovementMethod(new HtmlLinkMovementMethod(url -> {
            //处理协议链接的点击, 打开对应的协议页面
            if (url.equals("action://eula2")) {
                Intent intent = new Intent();
                intent.setClass(mContext, EulaActivity.class);
                intent.putExtra("eula", 2);
                startActivity(intent);
            } else if (url.equals("action://eula1")) {
                Intent intent = new Intent();
                intent.setClass(mContext, EulaActivity.class);
                intent.putExtra("eula", 1);
                startActivity(intent);
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including after returning from IpconfigActivity.
        LocalSetting.getInstance().LoadServer();

        // The first-start flag is cleared before the dialog is shown, so the dialog appears at
        // most once even if the user rejects or dismisses it.
        if (LocalSetting.getInstance().getFirstStart()) {
            LocalSetting.getInstance().setFirstStart(false);

            // Back can cancel this dialog, but a tap outside it cannot.
            new QMUIDialog.MessageDialogBuilder(mContext)
                    .setTitle("隐私协议")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setMessage("按国家相关法规要求，应用在首次启动时需主动展示隐私相关的协议")
                    .setSkinManager(QMUISkinManager.defaultInstance(mContext))
                    .addAction(0, "去查看隐私协议", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(mContext, EulaActivity.class);
                            intent.putExtra("eula", 2);
                            startActivity(intent);
                        }
                    })
                    .addAction(0, "拒绝协议", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // Rejecting only closes the dialog; the login screen stays usable.
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shared error handler for both login and SMS requests; it shows the error class name
        // followed by its message.
        Toast.makeText(mContext, error.getClass().getName() + ": " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the lowercase hex MD5 of the password's bytes in the platform default charset, or an
     * empty string for null or empty input; a byte 0x0A gives "a" from toHexString, padded to
     * "0a", so a full digest yields 32 characters.
     */
    String encrypt(String password) {
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(password.getBytes());
            for (byte b : bytes) {
                // 每个字节转成两位十六进制, 不足两位时前面补0
                String str = Integer.toHexString(b & 0xFF);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                result += str;
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the error is only printed and the empty result is returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the main thread for each ClockEvent and recomputes the countdown from the event's
     * time, so the display does not depend on how often events arrive; a click at 10,000 ms and an
     * event at 25,500 ms give spans 15 and show ( 45 ), and the button is enabled again once spans
     * reaches 61.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClockEvent event) {
        long spans = (event.getTime() - mLastSms) / 1000;

        if (spans > mInterval) {
            sendsmsButton.setEnabled(true);
            sendsmsButton.setText(R.string.sendphonecode);
            sendsmsButton.setTextColor(getResources().getColor(R.color.textColorPrimary));
        } else {
            sendsmsButton.setEnabled(false);
            sendsmsButton.setText(String.format(Locale.getDefault(), "( %d )", mInterval - spans));
            sendsmsButton.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Countdown length in seconds between code requests.
     */
    final int mInterval = 60;
    /**
     * Matches exactly 11 digits: one of the listed three-digit prefixes, such as 139 or 166, then
     * eight more digits.
     */
    final String CHINA_PHONE_PATTERN = "^((13[0-9])|(14[5-9])|(15[0-3,5-9])|(16[6-7])|(17[0-8])|(18[0-9])|(19[0-9]))\\d{8}$";

    boolean isValidChinesePhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return false;
        }

        // matches() requires the whole string to match, so leading or trailing spaces make the
        // number invalid.
        Pattern pattern = Pattern.compile(CHINA_PHONE_PATTERN);
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    boolean isValidSmsCoder(String SmsCoder) {
        if (SmsCoder == null || SmsCoder.isEmpty()) {
            return false;
        }

        // With matches(), the code must be exactly six ASCII digits; "12345" and "1234567" both
        // fail.
        Pattern pattern = Pattern.compile("^[0-9]{6}");
        Matcher matcher = pattern.matcher(SmsCoder);
        return matcher.matches();
    }

    /**
     * LinkMovementMethod that reports the URL of a tapped URLSpan to a listener instead of opening
     * it; with no listener, or no link under the touch, it falls back to the default handling.
     */
    public static class HtmlLinkMovementMethod extends LinkMovementMethod {
        private OnHtmlLinkClickListener listener;

        public interface OnHtmlLinkClickListener {
            void onHtmlLinkClick(String url);
        }

        public HtmlLinkMovementMethod(OnHtmlLinkClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only the finger lift is resolved to a link; every other event goes to the default
            // handling.
            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates become text-layout coordinates by removing padding and adding
                // the scroll offset, before the line and character offset are looked up.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Only the first span at that offset is reported, and returning true consumes the
                // event.
                URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
                if (links.length > 0) {
                    if (null != listener) {
                        listener.onHtmlLinkClick(links[0].getURL());
                        return true;
                    }
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
