/*
 * Declares one callback, run, that takes no arguments and returns nothing.
 */
package cn.m4399.operate;

public interface Action {

    void run();
}
