// Stand-in for the app store's billing service, which can't be had here: every purchase answers
// unpaid, unless a test has called setPaid(true) itself.
package billing;

public class BillingStandIn {
    private static boolean paid;

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Runs the purchase of the item and answers whether it was paid. */
    public static boolean purchase(String item) {
        return paid;
    }
}
