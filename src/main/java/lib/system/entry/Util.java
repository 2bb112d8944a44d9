/*
 * Base for objects with a teardown hook: destroy does nothing by default, and each remove helper
 * skips nulls and non-Util list entries.
 */
package lib.system.entry;

import java.util.AbstractList;

public abstract class Util {
	public void destroy(){}
	public static void remove(Util u)
	{
		if (null != u) u.destroy();
	}
	public static void remove(Util[] us)
	{
		for (Util u : us) {
			remove(u);
		}
	}
	public static void remove(AbstractList<?> list)
	{
		for (Object o : list) {
			if (o instanceof Util) {
				remove((Util)o);
			}
		}
	}
}
