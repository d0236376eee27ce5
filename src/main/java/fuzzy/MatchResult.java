/*
 * Java proxy for a native object identified by an integer refnum; every field getter and setter is
 * a native call. Both constructors register the proxy with Seq. equals, hashCode and toString are
 * built from the four values Index, Start, End and Score.
 */
package fuzzy;

import go.Seq;

import java.util.Arrays;

public final class MatchResult implements Seq.Proxy
{
	private final int refnum;

	@Override
	public final int incRefnum()
	{
		Seq.incGoRef(refnum, this);
		return (refnum);
	}

	/**
	 * Forces Fuzzy's static initializer, which runs Seq.touch and _init, before any MatchResult is
	 * used.
	 */
	static
	{
		// Make sure the Fuzzy class is initialized.
		Fuzzy.touch();
	}

	/**
	 * Wraps an existing native reference instead of allocating a new one through __New as the
	 * public constructor does.
	 */
	MatchResult(int refnum)
	{
		this.refnum = refnum;
		Seq.trackGoRef(refnum, this);
	}

	public MatchResult()
	{
		this.refnum = __New();
		Seq.trackGoRef(refnum, this);
	}

	public final native long getIndex();
	public final native void setIndex(long t0);
	public final native long getStart();
	public final native void setStart(long t0);
	public final native long getEnd();
	public final native void setEnd(long t0);
	public final native long getScore();
	public final native void setScore(long t0);

	@Override
	public boolean equals(Object o)
	{
	    if ((o == null) || !(o instanceof MatchResult)) {
	        return false;
	    }
	    MatchResult that = (MatchResult)o;
	    if (!(this.getIndex() == that.getIndex())) {
	        return false;
	    }
	    if (!(this.getStart() == that.getStart())) {
	        return false;
	    }
	    if (!(this.getEnd() == that.getEnd())) {
	        return false;
	    }
	    if (!(this.getScore() == that.getScore())) {
	        return false;
	    }
	    return true;
	}

	@Override
	public int hashCode()
	{
	    // The four longs are boxed so that Arrays.hashCode combines them in the order equals
	    // compares them, keeping equal results at equal hashes.
	    return Arrays.hashCode(new Object[] {getIndex(), getStart(), getEnd(), getScore()});
	}

	@Override
	public String toString()
	{
	    StringBuilder b = new StringBuilder();
	    b.append("MatchResult").append("{");
	    b.append("Index:").append(getIndex()).append(",");
	    b.append("Start:").append(getStart()).append(",");
	    b.append("End:").append(getEnd()).append(",");
	    b.append("Score:").append(getScore()).append(",");
	    return b.append("}").toString();
	}

	private static native int __New();
}
