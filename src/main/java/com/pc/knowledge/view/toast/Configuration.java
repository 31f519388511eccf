/*
 * Holds how long a Crouton stays on screen. It is built through Builder, which defaults to 3000
 * ms.
 */
package com.pc.knowledge.view.toast;

/**
 * Crouton的显示配置：显示时长（毫秒），-1表示一直显示直到被隐藏
 */
public class Configuration {

	/**
	 * Crouton schedules removal only when this is above 0; any other value keeps it shown until
	 * hidden.
	 */
	final int durationInMilliseconds;

	private Configuration(Builder builder) {
		durationInMilliseconds = builder.durationInMilliseconds;
	}

	public static class Builder {
		private int durationInMilliseconds = 3000;

		public Builder setDuration(int duration) {
			durationInMilliseconds = duration;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
