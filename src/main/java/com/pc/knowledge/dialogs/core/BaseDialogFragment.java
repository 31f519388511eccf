/*
 * Base for dialog fragments: onCreateDialog makes a title-less dialog that closes on an outside
 * touch, and onCreateView has the subclass's build fill a Builder whose create returns the
 * content. The Builder stacks an optional content view over an optional full-width positive button
 * on a white vertical LinearLayout.
 */
package com.pc.knowledge.dialogs.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 对话框Fragment的基类：子类在build中通过Builder放入内容视图和按钮
 */
public abstract class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return build(new Builder(getActivity())).create();
	}

	/**
	 * Receives a fresh Builder and must return the one whose create gives the dialog's view.
	 */
	protected abstract Builder build(Builder initialBuilder);

	public static class Builder {
		private final Context context;
		private View view;
		private CharSequence positiveButtonText;
		private View.OnClickListener positiveButtonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			positiveButtonText = text;
			positiveButtonListener = listener;
			return this;
		}

		public View create() {
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setBackgroundColor(0xffffffff);
			if (view != null) {
				// Zero height with weight 1 lets the content fill the space left after the button.
				content.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			}
			// No text means no button, even when a listener was set.
			if (positiveButtonText != null) {
				Button button = new Button(context);
				button.setText(positiveButtonText);
				button.setOnClickListener(positiveButtonListener);
				content.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			return content;
		}
	}
}
