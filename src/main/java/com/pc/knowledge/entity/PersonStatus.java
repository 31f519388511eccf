/*
 * Pairs an Android Intent with a boxed isTip flag that starts false and can also hold null.
 */
package com.pc.knowledge.entity;

import android.content.Intent;

public class PersonStatus {

	public Intent intent;
	public Boolean isTip = false;

}
