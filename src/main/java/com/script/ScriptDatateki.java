package com.script;

import java.util.ArrayList;

import lib.system.script.ScriptData;
import lib.system.script.ScriptLoader;

/** 敵 (teki.csv) */
public class ScriptDatateki {
	private final ArrayList<DATA> _list = new ArrayList<DATA>();

	public ScriptDatateki() {
		final ScriptLoader sl = new ScriptLoader("teki.csv");
		for (int i = 0; i < sl.getScriptCnt(); i++) {
			final ScriptData d = sl.getData(i);
			final DATA data = new DATA();
			data.id = d.getInt(0);
			data.name = d.getString(1);
			data.info = d.getString(2);
			data.damage = d.getInt(3);
			_list.add(data);
		}
	}

	public int size() {
		return _list.size();
	}

	/** Row in file order; null outside 0..size()-1. */
	public DATA get(final int index) {
		if (index < 0 || _list.size() <= index) return null;
		return _list.get(index);
	}

	/** The row with this id, or null. */
	public DATA search(final int id) {
		for (final DATA data : _list) {
			if (data.id == id) return data;
		}
		return null;
	}

	public static class DATA {
		public int id;
		public String name;
		public String info;
		/** percent of the chicks eaten at most in one raid */
		public int damage;
	}
}
