/*
 * Immutable value for one verification request: the user's uid, the game's order number, and an
 * opaque passthrough string kept private behind a getter.
 */
package cn.m4399.operate;

/**
 * One face verification of a user; the passthrough goes back to the game's server afterwards.
 */
public class FaceVerifyOrder {
    public final String uid;
    public final String orderNo;
    private final String passthrough;

    public FaceVerifyOrder(String uid, String orderNo, String passthrough) {
        this.uid = uid;
        this.orderNo = orderNo;
        this.passthrough = passthrough;
    }

    public String getPassthrough() {
        return passthrough;
    }
}
