/*
 * Default expansion options: duration 300, both scroll flags off.
 */
package com.zallanex.expandablelayout;

public class Settings {
    int  expandDuration= 300;
    boolean expandWithParentScroll = false;
    boolean expandScrollTogether = false;
}
