// Stand-in for the IOC framework's validation annotation Password (com.android.pc.ioc.verification.annotation).
package com.android.pc.ioc.verification.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Password {
	int minLength() default 0;

	int maxLength() default Integer.MAX_VALUE;

	String message();

	int order();
}
