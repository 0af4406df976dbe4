/*
 * Builds trace parameters tagged with traceKey onekey through chained setters, then sends them
 * with the elapsed time.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

public class TraceEvent {
  private final Map<String, String> params = new HashMap<String, String>();
  private long startTime;

  public TraceEvent() {
    params.put("traceKey", "onekey");
  }

  public TraceEvent setAction(String action) {
    params.put("action", action);
    return this;
  }

  public TraceEvent setFilter(String channel, String area, String cmGwName) {
    // For example, ("a", "b", "c") gives "a:b:c".
    String filter = channel + ":" + area + ":" + cmGwName;

    params.put("filter", filter);
    return this;
  }

  /** Reports the params together with the time elapsed since {@link #start()}. */
  public void report() {
    // start must run first; otherwise startTime is 0 and tc is the current epoch milliseconds.
    params.put("tc", String.valueOf(System.currentTimeMillis() - startTime));
    TraceReporter.send(params);
  }

  public TraceEvent start() {
    startTime = System.currentTimeMillis();
    return this;
  }
}
