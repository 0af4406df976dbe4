/*
 * Five named thread modes; the shown code attaches no behaviour to them.
 */
package cn.m4399.operate.thread;

public enum ThreadMode {
    POSTING,
    MAIN,
    MAIN_ORDERED,
    BACKGROUND,
    ASYNC
}
