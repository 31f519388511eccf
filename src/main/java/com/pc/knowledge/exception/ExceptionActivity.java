/*
 * Lets the user add a note to a crash report handed over in the starting Intent, then uploads that
 * report. init stores the extras in fields, and the submit button's click reads the note and calls
 * myPost. myPost sends a form and handles the response in a callback. On status 0 it leaves for
 * the home screen and ends the process. On any other status it starts the whole upload again one
 * second later.
 */
package com.pc.knowledge.exception;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.pc.knowledge.CommonActivity;
import com.pc.knowledge.R;
import com.pc.knowledge.app.App;

import java.util.LinkedHashMap;

/**
 * 错误日志界面
 */
@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_err)
public class ExceptionActivity extends CommonActivity {

    @InjectAll
    Views views;
    private String name;
    private String msg;
    private String versionName;
    private String versionCode;
    private String devInfo;
    private String clientInfo;

    @InjectInit
    void init() {
        setTopTitle("错误日志反馈");
        hideLeft();
        hideRight();
        hideRightText();
        // Any extra that is missing leaves its field null, and the string concatenation in myPost
        // then sends the text "null".
        Intent intent = getIntent();
        name = intent.getStringExtra("projectName");
        msg = intent.getStringExtra("exceptionMsg");
        versionName = intent.getStringExtra("versionName");
        versionCode = intent.getStringExtra("versionCode");
        devInfo = intent.getStringExtra("devInfo");
    }

    /**
     * Only the submit id is handled, and the note is read at the moment of the click.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Stored in a field rather than passed on, so every retry started from the
                // callback sends this same note.
                clientInfo = views.content.getText().toString();
                myPost(name, msg);
                break;

            default:
                break;
        }
    }

    /**
     * The parameter name hides the field of the same name; content carries the exception message.
     * The LinkedHashMap keeps the form fields in the order they are put.
     */
    private void myPost(final String name, final String content) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("projectName", name);
        params.put("hardware", devInfo);
        // userId is added only when both the setting and its id are non-null; otherwise the key is
        // left out of the form.
        if (App.app.getSetting() != null && App.app.getSetting().getId() != null) {
            params.put("userId", App.app.getSetting().getId());
        }
        // Example: versionName "1.2" and versionCode "5" give the two-line value "版本：1.2\n版本号：5".
        params.put("version", "版本：" + versionName + "\n版本号：" + versionCode);
        params.put("content", "用户反馈:\n" + clientInfo);
        params.put("exceptionInfo", content);
        FastHttp.ajax("https://api.server.example/konwledge/phone/front/version/err",
                params, InternetConfig.defaultConfig(), new AjaxCallBack() {
                    @Override
                    public boolean stop() {
                        return false;
                    }

                    @Override
                    public void callBack(ResponseEntity responseEntity) {
                        // Safe to call when no dialog exists or none is showing, because
                        // progressDimss checks both.
                        progressDimss();
                        switch (responseEntity.getStatus()) {
                            case 0:
                                Toast.makeText(ExceptionActivity.this, "上传成功",
                                        Toast.LENGTH_SHORT).show();
                                // Above ECLAIR_MR1 it starts the launcher as a new task and then
                                // calls System.exit(0). Older releases use
                                // ActivityManager.restartPackage instead.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    System.exit(0);
                                } else {
                                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                    am.restartPackage(getPackageName());
                                }
                                break;

                            default:
                                Toast.makeText(ExceptionActivity.this, "上传失败，即将重试",
                                        Toast.LENGTH_SHORT).show();
                                // The Handler binds to the looper of the thread running callBack.
                                // Each failure schedules one more full attempt with the same name
                                // and content.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        myPost(name, content);
                                    }
                                }, 1000);
                                break;
                        }
                    }
                });
    }

    /**
     * Created lazily by showProgress and reused after that, so there is at most one dialog per
     * activity.
     */
    ProgressDialog progressDialog;

    /**
     * Calling it repeatedly does not stack dialogs, because show() runs only when the dialog is
     * not already visible.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("请等待...");
            progressDialog.setMessage("正在提交错误日志，请稍后......");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void progressDimss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        TextView submit;
        public EditText content;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
