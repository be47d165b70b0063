/*
 * Stand-in for the SmartRefreshLayout library (1.x API), written for this project: how a header's
 * spinner appears during a pull.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** The spinner slides down with the pull at full size (without it, it grows in place). */
    Translate
}
