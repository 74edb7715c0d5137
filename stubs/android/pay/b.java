package android.pay;

/**
 * Stand-in for the maker's carrier SMS-billing implementation. No payment SMS can be sent here,
 * so every request ends as failed (status 2) and the game shows its own failure messages.
 * The result is kept in PayController, which the SMS receiver also feeds.
 */
public class b extends a_2 {

	private byte item;

	@Override
	public void a(byte item) {
		this.item = item;
		PayController.request();
	}

	@Override
	public boolean a() {
		return PayController.paying;
	}

	@Override
	public int b() {
		return PayController.payResult;
	}

	@Override
	public void c() {
		PayController.setPayResult((byte) 0);
	}

	@Override
	public int d() {
		return item;
	}
}
