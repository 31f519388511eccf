/*
 * Callback for a dialog's positive button, given the dialog's request code.
 */
package com.pc.knowledge.dialogs.iface;

/**
 * 对话框确定按钮的监听，由目标Fragment或Activity实现
 */
public interface IPositiveButtonDialogListener {

	void onPositiveButtonClicked(int requestCode);
}
