// Stand-in for the Getui push SDK's PushConsts: the extras of the broadcast by which the push service hands a message to the app.
package com.igexin.sdk;

public class PushConsts {
	public static final String CMD_ACTION = "action";
	public static final int GET_MSG_DATA = 10001;
	/** The broadcast action the app's receiver listens to. */
	public static final String ACTION = "com.igexin.sdk.action.pushmessage";
}
