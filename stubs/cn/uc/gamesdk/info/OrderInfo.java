/*
 * Stand-in for the UC game SDK's OrderInfo: the SDK's order for a payment.
 */
package cn.uc.gamesdk.info;

public class OrderInfo {
	private final String orderId;

	public OrderInfo(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public String toString() {
		return "orderId=" + orderId;
	}
}
