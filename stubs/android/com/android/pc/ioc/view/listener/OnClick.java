// Stand-in for the IOC framework's click-listener marker (com.android.pc.ioc.view.listener.OnClick).
package com.android.pc.ioc.view.listener;

public class OnClick {
}
