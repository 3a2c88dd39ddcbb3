/*
 * Keeps a list of server entries (name, host, port, path, HTTPS flag) in shared preferences, lets
 * the user edit one entry through dialog fields, and hands the chosen server to LocalSetting as a
 * URL. The list in mDataList is loaded when the activity is created, shown through AttrAdapter,
 * and copied into the edit fields when a row is tapped. Saving updates or adds the entry whose
 * name matches the name field, then writes the whole list back as a JSON array. Selecting builds
 * the URL with GenPath and closes the screen without saving.
 */
package com.hc.realtimevedio.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorreren.vehicle.R;
import com.hc.realtimevedio.data.LocalSetting;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改服务器ip地址的界面.
 */
public class IpconfigActivity extends AppCompatActivity  implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_ipconfig);

        tv_ip = findViewById(R.id.lbl_ip);
        tv_port = findViewById(R.id.lbl_port);
        tv_tip = findViewById(R.id.lbl_tip);
        tv_path = findViewById(R.id.lbl_path);
        btn_save = findViewById(R.id.btn_save);
        btn_select = findViewById(R.id.btn_select);
        chk_ishttps = findViewById(R.id.chk_ishttps);

        tv_ip.setOnClickListener(this);
        tv_port.setOnClickListener(this);
        tv_tip.setOnClickListener(this);
        tv_path.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_select.setOnClickListener(this);

        lv_main = findViewById(R.id.lv_main);
        // The adapter reads mDataList live, so filling the list later only needs a
        // notifyDataSetChanged call.
        lv_main.setAdapter(mAdapter);
        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i indexes mDataList directly, because the adapter's count and rows
                // come from the same list in the same order.
                Server server = mDataList.get(i);
                tv_ip.setText(server.mIp);
                tv_tip.setText(server.mTip);
                tv_port.setText(server.mPort);
                tv_path.setText(server.mPath);
                chk_ishttps.setChecked(server.mHttps);
            }
        });
        // Loading runs after the adapter is attached but does not notify it; onResume, which
        // follows onCreate, does the refresh.
        LoadFromSP();
    }

    @Override
    public void onResume() { // 每次进入到这个activty时均会触发这个函数 !!!
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    // 从本地标准存储器中获取之前保存的记录
    void LoadFromSP() {
        // The preferences file is named after the package and holds the list under the key
        // "iplist"; SaveToSP writes to the same file and key.
        SharedPreferences pref = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        // The default, a one-entry array, is used only when the key has never been written.
        String sps = pref.getString("iplist", "[{\"tip\":\"测试\",\"ip\":\"dev.server.example\",\"port\":\"18012\",\"path\":\"\" , \"https\":true}]"); // 后面这个是缺省值
        try {
            JSONArray list = new JSONArray(sps);
            // The list is cleared only after the string parses, so a malformed string leaves the
            // list as it was, which is empty on the first load.
            mDataList.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject jo = list.getJSONObject(i);
                // A bad field inside an element is absorbed by the Server constructor, but an
                // element that is not an object makes getJSONObject throw, which stops the loop
                // and keeps only the entries added before it.
                Server server = new Server(jo);
                mDataList.add(server);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Each editable field opens its own edit dialog. The source view is matched by identity
        // against the stored widgets.
        if (v == tv_ip) {
            String default_text = tv_ip.getText().toString();
            // 如果想要修改已入的内容，可以使用setDefaultText进行修改
            QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(mContext);
            // A non-empty field is offered as editable text; an empty one only shows the hint.
            if (default_text.length() > 0) builder.setDefaultText(default_text);
            else builder.setPlaceholder(getString(R.string.click_to_enter_addr));

            builder.setTitle("修改服务器地址")
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // The builder is captured by the listener, so the text is read when
                            // the user confirms. Cancel leaves the field unchanged.
                            Editable ta = builder.getEditText().getText();
                            tv_ip.setText(ta);
                            dialog.dismiss();
                        }
                    }).show();
        }

        else if (v == tv_port) {
            String default_text = tv_port.getText().toString();
            QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(mContext);
            if (default_text.length() > 0) builder.setDefaultText(default_text);
            else builder.setPlaceholder(getString(R.string.click_to_enter_port));

            builder.setTitle("修改服务器端口").setInputType(InputType.TYPE_CLASS_NUMBER)
                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {

                            dialog.dismiss();
                        }
                    })
                    .addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            CharSequence ta = builder.getEditText().getText();
                            // Input longer than six characters is cut to its first six, e.g.
                            // "1234567" becomes "123456".
                            if (ta.length() > 6) ta = ta.subSequence(0, 6); // 限制输入长度
                            tv_port.setText(ta);
                            dialog.dismiss();
                        }
                    }).show();
        }

        else if (v == tv_path) {
            String default_text = tv_path.getText().toString();
            QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(mContext);
            if (default_text.length() > 0) builder.setDefaultText(default_text);
            else builder.setPlaceholder(getString(R.string.click_to_enter_path));

            // The chained setPlaceholder below runs after the if/else above, so the placeholder
            // that ends up set is the field's current text.
            builder.setTitle("修改接口路径").setInputType(InputType.TYPE_CLASS_TEXT)
                    .setPlaceholder(tv_path.getText().toString())
                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {

                            dialog.dismiss();
                        }
                    })
                    .addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            Editable ta = builder.getEditText().getText();
                            tv_path.setText(ta);
                            dialog.dismiss();
                        }
                    }).show();
        }

        else if (v == tv_tip) {
            // The name dialog never sets default text, only a placeholder, so confirming without
            // typing puts the empty input into the name field.
            QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(mContext);
            builder.setTitle("修改服务器名称").setInputType(InputType.TYPE_CLASS_TEXT)
                    .setPlaceholder(tv_tip.getText().toString())
                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {

                            dialog.dismiss();
                        }
                    })
                    .addAction("确定", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            Editable ta = builder.getEditText().getText();
                            tv_tip.setText(ta);
                            dialog.dismiss();
                        }
                    }).show();
        }

        else if (v == btn_save) {

            // 当前的名称（其实是唯一字段）
            String tip = tv_tip.getText().toString();
            String ip = tv_ip.getText().toString();
            String port = tv_port.getText().toString();
            String path = tv_path.getText().toString();
            boolean https = chk_ishttps.isChecked();

            // The name works as the key. The first entry whose name equals the field is updated in
            // place, otherwise a new entry is appended. For example, saving "Test" twice with
            // different ports leaves one "Test" entry holding the second port.
            boolean bFind = false;
            // 当前的项目是否在目前的列表中？
            for (int i = 0; i < mDataList.size(); i++) {
                Server server = mDataList.get(i);
                // The comparison is exact and case-sensitive, so "test" and "Test" become separate
                // entries.
                if (server.mTip.equals(tip) == true) { // 是这个
                    server.mIp = ip;
                    server.mPort = port;
                    server.mPath = path;
                    server.mHttps = https;
                    bFind = true;
                    break;
                }
            }
            if (bFind == false) { // 需要增加一项
                Server server = new Server(tip, ip, port, https, path);
                mDataList.add(server);
            }
            // The whole list is written back before the view refreshes, so edits to existing
            // entries also persist.
            SaveToSP();
            mAdapter.notifyDataSetChanged();
        }

        else if (v == btn_select) {
            // Selecting uses the current field values as they are, without saving them to the
            // list.
            String ip = tv_ip.getText().toString();
            String port = tv_port.getText().toString();
            boolean https = chk_ishttps.isChecked();
            String path = tv_path.getText().toString();
            String newserver = GenPath(ip, port, https, path);
            // The URL goes to the LocalSetting singleton before the screen closes.
            LocalSetting.getInstance().SetServer(newserver);
            finish(); // 关闭当前页面
        }
    }


    TextView tv_ip, tv_port, tv_tip, tv_path; // 分别对应：ip | 端口 | 提示 | 路径
    Button btn_save, btn_select; // 保存/选择
    CheckBox chk_ishttps;
    Context mContext;

    // 构建标准的http字符串
    String GenPath(String ip, String port, boolean isHttps, String path) {
        String xx = String.format("%s:%s", ip, port);
        String temp;
        if (isHttps == true) temp = "https://" + xx;
        else temp = "http://" + xx;
        // The path is used only when non-empty, and it needs its own leading "/" to form a proper
        // URL path.
        if (path.length() > 0) return temp + path;
        else return temp;
    }

    // 提供从JSON转换为对象的方法
    public class Server {
        public Server(String tip, String ip, String port, boolean ishttps, String vpath) {
            mTip = tip;
            mIp = ip;
            mPort = port;
            mHttps = ishttps;
            mPath = vpath;
        }
        /**
         * "tip" and "ip" must be present. A missing "port", "https" or "path" falls back to
         * "26600", false and "" respectively.
         */
        public Server(JSONObject jo) {
            try {
                mTip = jo.getString("tip");
                mIp = jo.getString("ip");
                if (jo.has("port") == true) mPort = jo.getString("port");
                else mPort = "26600";
                if (jo.has("https") == true) mHttps = jo.getBoolean("https");
                else mHttps = false;
                if (jo.has("path") == true) mPath = jo.getString("path");
                else mPath = "";
            }
            catch (Exception e) {
                // Any failure replaces every field, including ones already parsed, with fixed
                // fallback values and a fixed fallback name.
                mTip = "未知错误";
                mIp = "127.0.0.1";
                mPort = "26600";
                mHttps = false;
                mPath = "";
            }
        }
        /**
         * All five keys are written, so passing the result to the JSON constructor reproduces the
         * same field values.
         */
        public JSONObject Export() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("tip", mTip);
                jo.put("ip", mIp);
                jo.put("port", mPort);
                jo.put("https", mHttps);
                jo.put("path", mPath);
            }catch (Exception e){
                e.printStackTrace();
            }
            return jo;
        }
        public String mTip, mIp, mPort, mPath; // 提示|ip|端口|路径
        public boolean mHttps = false;
    };

    /**
     * The array is rebuilt from the list in order, replacing the stored string entirely.
     */
    void SaveToSP() {

        JSONArray ja = new JSONArray();
        for (int i = 0; i < mDataList.size(); i++) {
            Server server = mDataList.get(i);
            ja.put(server.Export());
        }

        SharedPreferences pref = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("iplist", ja.toString());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following LoadFromSP sees the new list.
        editor.apply();
    }

    // 显示提示相关信息
    class AttrAdapter extends BaseAdapter {
        @Override
        public int getCount() { // 共几项
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) { // 某一项是什么
            // getItem and getItemId return placeholders. The row click handler reads mDataList
            // directly instead of calling them.
            return null;
        }

        @Override
        public long getItemId(int i) { // 某一项的id是多少
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) { // 屏幕上显示的那一屏对应的view的样式
            // A new row is inflated on every call. The passed-in view is not reused and no parent
            // is given.
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_server,
                    null);

            Server dataInfo = mDataList.get(i);
            TextView tip = convertView.findViewById(R.id.tip);
            TextView ip = convertView.findViewById(R.id.ip);
            tip.setText(dataInfo.mTip);
            // The second line of each row shows the full URL that selecting the entry would
            // produce.
            ip.setText(GenPath(dataInfo.mIp, dataInfo.mPort, dataInfo.mHttps, dataInfo.mPath));
            return convertView;
        }
    }

    ListView lv_main;
    /**
     * The adapter is created at field initialisation, before onCreate, and it reads the enclosing
     * activity's mDataList and mContext.
     */
    AttrAdapter mAdapter = new AttrAdapter();

    /**
     * The single list is shared by the adapter, the row click handler, the save handler, and the
     * load and store methods.
     */
    final ArrayList<Server> mDataList = new ArrayList<Server>();
} // end of IpconfigActivity
