/*
 * Integer event codes for EventBus; each constant's value equals the number in its name.
 */
package com.obveren.core.eventbus;

public class EventCodes {
    public static final int CODE_2004 = 2004;
    public static final int CODE_2002 = 2002;

    public static final int CODE_2003 = 2003;

    public static final int CODE_2005 = 2005;

    public static final int CODE_2006 = 2006;

}
