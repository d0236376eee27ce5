/*
 * Exposes native functions as static methods of a class with a private constructor, so it cannot
 * be instantiated; results come back as MatchResult proxies.
 */
package fuzzy;

import go.Seq;

public abstract class Fuzzy
{
	private Fuzzy() {}

	// touch is called from other bound classes to make sure this class is initialized
	public static void touch() {}

	private static native void _init();

	static {
		// Seq.touch runs first so the Seq bridge is initialized before _init makes its first
		// native call.
		Seq.touch();
		_init();
	}

	public static native boolean initFuzzy(String t0);
	public static native void addStamp(String t0);
	public static native void addMessage(String t0);
	public static native void fuzzyMatch(String t0, String t1, boolean t2, boolean t3, boolean t4, String t5);
	public static native void clearStamps();
	public static native void clearMessages();
	public static native void initStamps(long t0);
	public static native void initMessages(long t0);
	public static native String getStamp(long t0);
	public static native long getStampNum();
	public static native String getMessage(long t0);
	public static native long getMessageNum();
	public static native MatchResult getResult(long t0);
	public static native long getResultNum();
	public static native void clearResults();
}
