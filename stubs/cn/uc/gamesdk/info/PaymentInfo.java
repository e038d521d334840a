/*
 * Stand-in for the UC game SDK's PaymentInfo: what the game asks the SDK to charge.
 */
package cn.uc.gamesdk.info;

public class PaymentInfo {
	private boolean allowContinuousPay;
	private float amount;
	private int serverId;
	private String roleId;
	private String roleName;
	private String transactionNumCP;

	public void setAllowContinuousPay(boolean allowContinuousPay) {
		this.allowContinuousPay = allowContinuousPay;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setTransactionNumCP(String transactionNumCP) {
		this.transactionNumCP = transactionNumCP;
	}

	@Override
	public String toString() {
		return "amount=" + amount + ", transactionNumCP=" + transactionNumCP + ", serverId=" + serverId
				+ ", roleId=" + roleId + ", roleName=" + roleName + ", allowContinuousPay=" + allowContinuousPay;
	}
}
