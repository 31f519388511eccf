/*
 * Settings screen that checks the version endpoint when it opens and shows the version_new marker
 * when the server's versionCode is above the installed one. init() sends the request, and the
 * reply arrives at resultOK through the @InjectHttpOk annotation. Taps on the six bound rows all
 * go through click(), which switches on the view id to open another screen, start an update check
 * or show the share action.
 */
package com.pc.knowledge;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Json;
import com.shelwee.update.UpdateHelper;

import java.util.HashMap;

@InjectLayer(value = R.layout.activity_setting, parent = R.id.ll_contain)
public class SettingActivity extends CommonActivity {

    @InjectAll
    Views views;

    private class Views {
        TextView version_new;
        /**
         * One binder sends clicks from all six listed views to the method named "click".
         */
        @InjectBinder(listeners = OnClick.class, method = "click")
        View about, help_ll, share_ll, feedback_ll, version_ll, push_setting;
    }

    @InjectInit
    void init() {
        hideRight();
        setTopTitle(R.string.setting_title);
        // Passing this as the handler delivers the response to the @InjectHttpOk method, resultOK.
        FastHttpHander.ajax("https://api.knowledge.example/konwledge/phone/front/version/update", this);
    }

    @InjectHttpOk
    private void resultOK(ResponseEntity r) {
        String content = r.getContentAsString();
        // A null or blank body leaves the marker as it is in the layout.
        if (content != null && content.trim().length() > 0) {
            HashMap<String, Object> map = (HashMap<String, Object>) Handler_Json
                    .JsonToCollection(content);
            // versionCode must be integer text. A missing key throws NullPointerException, and
            // text such as "3.0" makes parseInt throw NumberFormatException.
            int version = Integer.parseInt(map.get("versionCode").toString());
            // Example: the server reports 12 and the installed build is 11, so 12 > 11 and the
            // marker becomes VISIBLE; if the server reports 11, it becomes GONE.
            if (version > getPackageInfo().versionCode) {
                views.version_new.setVisibility(View.VISIBLE);
            } else {
                views.version_new.setVisibility(View.GONE);
            }
        }
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.help_ll:
                Intent intent = new Intent(this, WelcomeActivity.class);
                // The help row reuses WelcomeActivity, with a true "help" extra to set that screen
                // apart from a normal launch.
                intent.putExtra("help", true);
                startActivity(intent);
                break;
            case R.id.feedback_ll:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.version_ll:
                // The version row asks UpdateHelper to check the same endpoint that init()
                // queried.
                UpdateHelper updateHelper = new UpdateHelper(this,
                        "https://api.knowledge.example/konwledge/phone/front/version/update");
                updateHelper.setAutoInstall(true);
                updateHelper.setHintVersion(true);
                updateHelper.check();
                break;
            case R.id.share_ll:
                showAppShare();
                break;
            case R.id.push_setting:
                startActivity(new Intent(this, PushSettingActivity.class));
                break;
        }
    }

    /**
     * Looks up this app's own package with flags 0, meaning no extra details. It returns null when
     * the lookup throws NameNotFoundException.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi;
    }

}
