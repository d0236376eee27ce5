// Stand-in for gomobile's Java runtime class go.Seq: only the members that the bound
// fuzzy/Fuzzy.java and fuzzy/MatchResult.java call. It loads the stand-in native library
// (stubs/gojni/gojni.c), which owns the object ids, so reference tracking does nothing here.
package go;

public class Seq {
	static {
		System.loadLibrary("gojni");
	}

	// touch is called from bound classes to make sure the native library is loaded
	public static void touch() {}

	public static void incGoRef(int refnum, Proxy p) {}

	public static void trackGoRef(int refnum, Proxy p) {}

	public interface Proxy {
		int incRefnum();
	}
}
