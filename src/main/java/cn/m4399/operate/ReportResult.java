/*
 * Classifies a reported face result's reply code: 200, or any code the inherited isCreated
 * accepts, counts as accepted.
 */
package cn.m4399.operate;

/**
 * The platform's answer to a reported face result.
 */
class ReportResult extends ResponseChecker {

    /** Accepted: 200, or 201 when it had the result already. */
    static boolean isAccepted(int code) {
        return code == 200 || isCreated(code);
    }
}
