/*
 * Abstract dialog fragment that records the target request code when created and gives subclasses
 * the listeners to notify for the positive button.
 */
package com.pc.knowledge.dialogs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pc.knowledge.dialogs.core.BaseDialogFragment;
import com.pc.knowledge.dialogs.iface.IPositiveButtonDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单对话框：确定按钮通知目标Fragment或所在Activity
 */
public abstract class SimpleDialogFragment extends BaseDialogFragment {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected int mRequestCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestCode = getTargetRequestCode();
	}

	protected List<IPositiveButtonDialogListener> getPositiveButtonDialogListeners() {
		List<IPositiveButtonDialogListener> listeners = new ArrayList<IPositiveButtonDialogListener>();
		Fragment target = getTargetFragment();
		// The target fragment wins; the activity is used only when the target does not implement
		// the interface, so the list holds at most one listener and is empty when neither does.
		if (target instanceof IPositiveButtonDialogListener) {
			listeners.add((IPositiveButtonDialogListener) target);
		} else if (getActivity() instanceof IPositiveButtonDialogListener) {
			listeners.add((IPositiveButtonDialogListener) getActivity());
		}
		return listeners;
	}
}
