/*
 * Builds signed request parameters and Base64-encoded parameter strings for pay calls, and lets an
 * environment setting replace the pay notify address.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PaySigner {
    public static String payNotifyUrl = "https://pay.vendor.example/sdk_pay_notify.php";

    public static String encodeParam(String paramName, String paramValue) {
        return TextUtils.isEmpty(paramValue) ? "" :
                paramName +
                        Base64.encodeToString(paramValue.getBytes(), Base64.DEFAULT) +
                        "==";
    }

    /**
     * Returns a new sorted map holding the given params plus time and sign; the caller's map is
     * not changed.
     */
    public static Map<String, String> signParams(String url,
                                                 Map<String, String> params,
                                                 String sign_secret) {
        // Seconds since the epoch; the same value is both signed and returned as time.
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        //排序： 升序排列
        Map<String, String> paramValues = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        paramValues.putAll(params);

        // Keys join in ascending order as key=value with & between, for example {b=2, a=1} gives
        // a=1&b=2; no params give an empty string.
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = paramValues.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            if (it.hasNext()) {
                sb.append("&");
            }
        }

        // url 要小写, sign 取第 10 到 20 位
        String path = url.substring(url.lastIndexOf("/"));
        // The path keeps its leading slash, so a/b/Order.PHP yields /order.php; a url with no
        // slash makes substring throw.
        path = path.toLowerCase();
        String sign = HashUtil.digest(path + "&" + timeStamp + "&" + sign_secret + "&" + sb).substring(10, 20);

        paramValues.put("time", timeStamp);
        paramValues.put("sign", sign);
        return paramValues;
    }

    public static void initPayApi() {
        payNotifyUrl = EnvConfig.get("pay_api_env", "https://pay.vendor.example/sdk_pay_notify.php");
        Logger.info("Use pay api: %s", payNotifyUrl);
    }
}
