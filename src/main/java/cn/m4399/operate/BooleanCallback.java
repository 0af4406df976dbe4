/*
 * Single-method callback that delivers a boolean outcome through onResult.
 */
package cn.m4399.operate;

public interface BooleanCallback {
  void onResult(boolean ret);
}
