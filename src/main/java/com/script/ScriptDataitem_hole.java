package com.script;

import java.util.ArrayList;

import lib.system.script.ScriptData;
import lib.system.script.ScriptLoader;

/** 穴の強化アイテム (item_hole.csv) */
public class ScriptDataitem_hole {
	private final ArrayList<DATA> _list = new ArrayList<DATA>();

	public ScriptDataitem_hole() {
		final ScriptLoader sl = new ScriptLoader("item_hole.csv");
		for (int i = 0; i < sl.getScriptCnt(); i++) {
			final ScriptData d = sl.getData(i);
			final DATA data = new DATA();
			data.id = d.getInt(0);
			data.min = d.getInt(1);
			data.max = d.getInt(2);
			data.upcnt = d.getInt(3);
			data.ratio = d.getInt(4);
			data.price = d.getString(5);
			data.name = d.getString(6);
			data.info = d.getString(7);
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
		/** chicks per tap */
		public int min;
		public int max;
		/** total taps needed to unlock */
		public int upcnt;
		/** percent applied to the idle output */
		public int ratio;
		public String price;
		public String name;
		public String info;
	}
}
