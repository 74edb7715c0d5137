package android.pay;

/**
 * Stand-in for the maker's carrier SMS-billing object (the real module is not available here).
 * The game polls it each frame: a(byte) asks for item n, a() tells whether a request is still
 * running, b() gives the status (1 paid, 2 failed, 0 nothing to report), c() clears it and d()
 * gives the item asked.
 */
public abstract class a_2 {

	public abstract void a(byte item);

	public abstract boolean a();

	public abstract int b();

	public abstract void c();

	public abstract int d();
}
