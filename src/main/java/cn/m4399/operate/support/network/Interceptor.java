/*
 * Runs on the thread that sends the request, in the list's order, and may change the request in
 * place.
 */
package cn.m4399.operate.support.network;

/**
 * Runs on each request before it is sent, see Sdk.Options.addInterceptor.
 */
public interface Interceptor {
    void intercept(HttpRequest request);
}
