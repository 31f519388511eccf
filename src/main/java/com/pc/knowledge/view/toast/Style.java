/*
 * Defines preset looks for text croutons: a background color plus a display Configuration.
 */
package com.pc.knowledge.view.toast;

/**
 * Crouton文字提示的样式
 */
public class Style {

	/**
	 * Uses an opaque background and a 3000 ms display time.
	 */
	public static final Style ALERT = new Style(0xffcc0000, new Configuration.Builder().setDuration(3000).build());

	final int backgroundColor;
	final Configuration configuration;

	private Style(int backgroundColor, Configuration configuration) {
		this.backgroundColor = backgroundColor;
		this.configuration = configuration;
	}
}
