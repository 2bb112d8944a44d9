package com.script;

import java.util.ArrayList;

import lib.system.script.ScriptData;
import lib.system.script.ScriptLoader;

/**
 * One game table: a DATA per row of a CSV file in assets, in file order.
 */
abstract class ScriptTable<D> {
	final ArrayList<D> _list = new ArrayList<D>();

	ScriptTable(final String file) {
		final ScriptLoader sl = new ScriptLoader(file);
		for (int i = 0; i < sl.getScriptCnt(); i++) {
			_list.add(read(sl.getData(i)));
		}
	}

	/** The DATA of one row. */
	abstract D read(ScriptData d);

	public int size() {
		return _list.size();
	}

	/** Row in file order; null outside 0..size()-1. */
	public D get(final int index) {
		if (index < 0 || _list.size() <= index) return null;
		return _list.get(index);
	}
}
