/*
 * Reads one environment setting by key from the "env" store, passing defaultValue to the store's
 * lookup.
 */
package cn.m4399.operate;

/**
 * Environment settings (such as pay_api_env), kept in the "env" PropertiesStore.
 */
public class EnvConfig {

    public static String get(String key, String defaultValue) {
        return PropertiesStore.open("env").get(key, defaultValue);
    }
}
