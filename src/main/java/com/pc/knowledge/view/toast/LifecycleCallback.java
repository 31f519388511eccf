/*
 * Interface with two no-argument callbacks, for when a toast is displayed and when it is removed.
 */
package com.pc.knowledge.view.toast;

public interface LifecycleCallback{

	abstract public void onDisplayed();

	abstract public void onRemoved();
}
