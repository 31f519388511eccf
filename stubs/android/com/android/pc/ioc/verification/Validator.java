// Stand-in for the IOC framework's form validator (com.android.pc.ioc.verification.Validator): checks the controller's
// @Regex/@Password/@ConfirmPassword EditText fields in `order` and reports the first failure.
package com.android.pc.ioc.verification;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import android.view.View;
import android.widget.EditText;

import com.android.pc.ioc.core.kernel.KernelReflect;
import com.android.pc.ioc.verification.annotation.ConfirmPassword;
import com.android.pc.ioc.verification.annotation.Password;
import com.android.pc.ioc.verification.annotation.Regex;

public class Validator {

	public interface ValidationListener {
		void onValidationSucceeded();

		void onValidationFailed(View failedView, Rule<?> failedRule);
	}

	private final Object controller;
	private ValidationListener listener;

	public Validator(Object controller) {
		this.controller = controller;
	}

	public void setValidationListener(ValidationListener listener) {
		this.listener = listener;
	}

	public void validate() {
		ArrayList<Object[]> checks = new ArrayList<Object[]>();
		EditText password = null;
		for (Class<?> c : KernelReflect.chain(controller.getClass())) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Password.class)) {
					password = value(f);
				}
			}
		}
		final EditText first = password;
		for (Class<?> c : KernelReflect.chain(controller.getClass())) {
			for (Field f : c.getDeclaredFields()) {
				final Regex regex = f.getAnnotation(Regex.class);
				final Password pass = f.getAnnotation(Password.class);
				ConfirmPassword confirm = f.getAnnotation(ConfirmPassword.class);
				if (regex != null) {
					checks.add(new Object[] { regex.order(), value(f), new Rule<EditText>(regex.message()) {
						public boolean isValid(EditText view) {
							String text = text(view);
							return (regex.trim() ? text.trim() : text).matches(regex.pattern());
						}
					} });
				} else if (pass != null) {
					checks.add(new Object[] { pass.order(), value(f), new Rule<EditText>(pass.message()) {
						public boolean isValid(EditText view) {
							return text(view).length() >= pass.minLength() && text(view).length() <= pass.maxLength();
						}
					} });
				} else if (confirm != null) {
					checks.add(new Object[] { confirm.order(), value(f), new Rule<EditText>(confirm.message()) {
						public boolean isValid(EditText view) {
							return text(view).equals(text(first));
						}
					} });
				}
			}
		}
		Collections.sort(checks, (a, b) -> (Integer) a[0] - (Integer) b[0]);
		for (Object[] check : checks) {
			@SuppressWarnings("unchecked")
			Rule<EditText> rule = (Rule<EditText>) check[2];
			if (!rule.isValid((EditText) check[1])) {
				listener.onValidationFailed((View) check[1], rule);
				return;
			}
		}
		listener.onValidationSucceeded();
	}

	private EditText value(Field f) {
		try {
			f.setAccessible(true);
			return (EditText) f.get(controller);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static String text(EditText view) {
		return view == null ? "" : view.getText().toString();
	}
}
