package com.elvodex.billing;

/**
 * The in-app upgrade's product id and the codes the billing service answers with.
 */
public class Consts {
    /** The full-version upgrade: the Google Play product id, also the Amazon sku. */
    public static final String INAPP_ITEM_UPGRADE = "full_version_upgrade";

    /** A purchase's state, by the number the billing service sends. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * Maps the service's number to a state by declaration order, so the constants must keep
         * this order. A number out of range counts as CANCELED.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }

    /** A request's result, by the number the billing service sends. */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /**
         * Also mapped by declaration order. An unknown or out-of-range code becomes RESULT_ERROR.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }
}
