// Stand-in for the Play Store in-app billing helper's purchase, answers unpaid: the stand-in never
// makes one.
package sytazo.banana.billing;

public class Purchase {

    /**
     * Holds only the SKU, unlike the real purchase.
     */
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
