/*
 * Supplies fixed text for a service-terms prompt in three languages. Every array is indexed alike:
 * 0 simplified Chinese, 1 traditional Chinese, 2 English.
 */
package cn.m4399.operate;

public class ServiceTerms {

    /**
     * The three terms appear in the same order in each language's array, so a term keeps its index
     * across languages.
     */
    public static final String serviceTermsZhCn[] = new String[] {
            "中国移动认证服务条款",
            "中国电信天翼账号服务条款",
            "中国联通认证服务协议",
    };


    public static final String serviceTermsZhTw[] = new String[] {
            "中國移動認證服務條款",
            "中國電信天翼賬號服務條款",
            "中國聯通認證服務協議",
    };


    public static final String serviceTermsEn[] = new String[]{
            "China Mobile Authentication Service Term",
            "China Telecom Esurfing Account Service Terms",
            "China Unicom Certification Service Agreement",
    };

    public static final String termsLabels[] = new String[]{
            "服务条款",
            "服務條款",
            "Service Term"
    };

    public static final String agreementPrompts[] = new String[]{
            "是否已经阅读并同意以下服务条款?\n",
            "是否已經閱讀並同意以下服務條款？\n",
            "Service Have you read and agreed to the following terms of service?\n"
    };
}
