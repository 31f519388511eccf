/*
 * Wraps a caller-supplied view in a dialog with the custom theme and a preview window animation.
 * The window is sized to the screen width and height read from Handler_System, so the content
 * covers the display.
 */
package com.pc.knowledge.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.pc.util.Handler_System;
import com.pc.knowledge.R;

public class TopPhotoDialog extends Dialog {

    public TopPhotoDialog(Context context,View currentView) {
        super(context,R.style.CustomDialogStyle); // 定义主题
        setContentView(currentView);// 定义视图view

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.AnimationPreview); // 添加动画
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = Handler_System.getDisplayMetrics().get("width");
        // Unlike the bottom dialog, the height is also forced to the screen height.
        layoutParams.height = Handler_System.getDisplayMetrics().get("height");
        dialogWindow.setAttributes(layoutParams);// 设置窗口属性
        setContentView(currentView);
    }
}
