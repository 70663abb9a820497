/*
 * Stand-in for MRGS's MRGSPurchaseEvent (games.my.mrgs, MRGS core): a Google Play purchase as MRGS
 * reports it.
 */
package games.my.mrgs;

public class MRGSPurchaseEvent {
    private final String skuDetails;
    private final String purchaseData;
    private final String signature;

    private MRGSPurchaseEvent(String skuDetails, String purchaseData, String signature) {
        this.skuDetails = skuDetails;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public static MRGSPurchaseEvent google(String skuDetails, String purchaseData, String signature) {
        return new MRGSPurchaseEvent(skuDetails, purchaseData, signature);
    }

    @Override
    public String toString() {
        return "google sku " + skuDetails + " purchase " + purchaseData + " signature " + signature;
    }
}
