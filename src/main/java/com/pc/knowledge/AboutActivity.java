/*
 * Shows the about screen inside the shared container layout. After injection fills the views, init
 * sets the title, hides the right-side control and applies resetFLBack to the image view.
 */
package com.pc.knowledge;

import android.view.View;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.util.Handler_Ui;
import com.pc.knowledge.entity.UserSetting;

@InjectLayer(parent = R.id.ll_contain, value = R.layout.activity_about)
public class AboutActivity extends CommonActivity {

    @InjectAll
    Views v;

    UserSetting setting;

    @InjectInit
    void init() {
        Handler_Ui.resetFLBack(v.load_ll);
        setTopTitle("关于");
        hideRight();
    }

    /**
     * Handles taps wired from the layout; only the confirm button reacts, closing this screen.
     */
    public void click(View view) {
        switch (view.getId()) {
         case R.id.confirm:
                finish();
                break;
        }
    }

    private class Views {
        public ImageView load_ll;
    }

}
