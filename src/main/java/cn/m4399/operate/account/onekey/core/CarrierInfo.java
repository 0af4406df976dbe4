/*
 * Maps the SIM's operator code to a carrier Type by a fixed table of codes; getName turns that
 * Type into a short name by its ordinal.
 */
package cn.m4399.operate.account.onekey.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.Sdk;

/**
 * The carrier of the SIM, from its operator code.
 */
public class CarrierInfo {

    public enum Type {MOBILE, TELECOM, UNICOM, UNKNOWN}

    public static Type getType() {
        TelephonyManager tm = (TelephonyManager) Sdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager gives "", and a null operator becomes "null" through
        // String.valueOf(Object); both fall to UNKNOWN.
        String operator = tm == null ? "" : String.valueOf(tm.getSimOperator());
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return Type.MOBILE;
            case "46003":
            case "46005":
            case "46011":
                return Type.TELECOM;
            case "46001":
            case "46006":
            case "46009":
                return Type.UNICOM;
            default:
                return Type.UNKNOWN;
        }
    }

    /** cmcc, ctcc, cucc, or unknown. */
    public static String getName() {
        // The array follows the enum's order, so adding or reordering Type constants needs the
        // same change here; example: "46003" gives TELECOM, ordinal 1, so "ctcc".
        return new String[]{"cmcc", "ctcc", "cucc", "unknown"}[getType().ordinal()];
    }
}
