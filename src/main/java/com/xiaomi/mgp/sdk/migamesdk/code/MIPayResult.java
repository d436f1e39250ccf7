/*
 * Carries the outcome of a payment back from a payment channel: fromGooglePay or fromIndiaPay
 * builds a fresh nested result from its arguments and stores it in the matching field, and callers
 * read it back through the getters. Neither field is cleared when the other is filled, so both can
 * be set on one instance, and each field stays null until its from method or setter runs.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

public class MIPayResult {

    /**
     * Null until fromGooglePay or setGooglePayResult runs; each fromGooglePay call replaces it
     * with a new object instead of updating the old one.
     */
    private GooglePayResult googlePayResult;
    private IndiaPayResult  indiaPayResult;

    public void fromGooglePay(String signature, String purchaseData, String purchaseToken, String productId, String packageName, String orderId){
        // All six arguments are Strings taken by position, so a swapped pair such as purchaseToken
        // and orderId compiles and is stored under the wrong field; nothing is checked, so nulls
        // are kept as given.
        GooglePayResult googlePayResult = new GooglePayResult();
        googlePayResult.setSignature(signature);
        googlePayResult.setPurchaseData(purchaseData);
        googlePayResult.setPurchaseToken(purchaseToken);
        googlePayResult.setProductId(productId);
        googlePayResult.setPackageName(packageName);
        googlePayResult.setOrderId(orderId);
        this.googlePayResult = googlePayResult;
    }

    public void fromIndiaPay(String tradeId, String status, String returnUrl) {
        // Only this field changes; a googlePayResult set earlier on the same instance is left in
        // place.
        IndiaPayResult indiaPayResult = new IndiaPayResult();
        indiaPayResult.setTradeId(tradeId);
        indiaPayResult.setStatus(status);
        indiaPayResult.setReturnUrl(returnUrl);
        this.indiaPayResult = indiaPayResult;
    }

    // getter, setter
    public GooglePayResult getGooglePayResult() {
        return googlePayResult;
    }

    public IndiaPayResult getIndiaPayResult() {
        return indiaPayResult;
    }

    public void setGooglePayResult(GooglePayResult googlePayResult) {
        this.googlePayResult = googlePayResult;
    }

    public void setIndiaPayResult(IndiaPayResult indiaPayResult) {
        this.indiaPayResult = indiaPayResult;
    }

    /**
     * Static nested, so it can be built on its own and handed to setGooglePayResult without going
     * through fromGooglePay.
     */
    public static class GooglePayResult {
        private String signature;
        private String purchaseData;
        private String purchaseToken;
        private String productId;
        private String packageName;
        private String orderId;
        public GooglePayResult() {}

        // getter

        public String getOrderId() {
            return orderId;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getProductId() {
            return productId;
        }

        public String getPurchaseData() {
            return purchaseData;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public String getSignature() {
            return signature;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setPurchaseData(String purchaseData) {
            this.purchaseData = purchaseData;
        }

        public void setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }

    public static class IndiaPayResult {
        private String tradeId;
        private String status;
        private String returnUrl;



        public IndiaPayResult() {}

        // getter


        public String getReturnUrl() {
            return returnUrl;
        }

        public String getStatus() {
            return status;
        }

        public String getTradeId() {
            return tradeId;
        }

        public void setReturnUrl(String returnUrl) {
            this.returnUrl = returnUrl;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTradeId(String tradeId) {
            this.tradeId = tradeId;
        }
    }
}
