/* Stand-in for the payment service (not rebuilt here): it answers unpaid; only a test's own call sets it paid. */
package billing;

public class BillingService {
	private static boolean paid;

	/** Asks the payment service to take the amount for the order; true when paid. */
	public static boolean pay(String orderNo, String amount) {
		return paid;
	}

	public static void setPaid(boolean paid) {
		BillingService.paid = paid;
	}
}
