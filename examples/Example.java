import net.velverio.message.annotation.MessageConfig;
import net.velverio.message.annotation.MessageField;
import net.velverio.message.enumeration.MessageFieldType;
import net.velverio.message.enumeration.StringType;
import net.velverio.message.pojo.Message;

/**
 * Sends one query to the trade host named in message.config and prints the reply, as a caller of
 * the library does. Run with examples/run.sh.
 */
public class Example {

	@MessageConfig(type = "Q1", code = "100001")
	public static class BalanceQuery extends Message {
		@MessageField(length = 10, padString = StringType.ZERO)
		private String account;
		@MessageField(length = 8)
		private String owner;
		@MessageField(length = 12, fieldType = MessageFieldType.Finance)
		private String balance;

		public String getAccount() { return account; }
		public void setAccount(String account) { this.account = account; }
		public String getOwner() { return owner; }
		public void setOwner(String owner) { this.owner = owner; }
		public String getBalance() { return balance; }
		public void setBalance(String balance) { this.balance = balance; }
	}

	public static void main(String[] args) {
		BalanceQuery query = new BalanceQuery();
		query.setAccount("12345");
		query.setOwner("张三");
		query.setBalance("1024.5");
		query.send();
		System.out.println("success: " + query.success() + ", code: " + query.code());
		if (query.success()) {
			// The stand-in host echoes the request, so the query class reads the reply.
			BalanceQuery reply = query.get(BalanceQuery.class);
			System.out.println("account: " + reply.getAccount() + ", owner: " + reply.getOwner() + ", balance: "
					+ reply.getBalance());
		}
	}
}
