// Stand-in for the IOC framework's once-a-second tick event (com.android.pc.ioc.util.TimeEntity).
package com.android.pc.ioc.util;

public class TimeEntity {
}
