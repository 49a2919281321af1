// Stand-in for the Play Store in-app billing helper's inventory, answers unpaid: it holds no purchase.
package sytazo.banana.billing;

public class Inventory {

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        // Always null here, where the real inventory returns owned purchases.
        return null;
    }
}
