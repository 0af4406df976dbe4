package cn.m4399.operate;

/**
 * Marks the fragment that hosts a pay page.
 */
public interface PayCallback {
}
