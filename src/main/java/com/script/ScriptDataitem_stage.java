package com.script;

import java.util.ArrayList;

import lib.system.script.ScriptData;
import lib.system.script.ScriptLoader;

/** 設備の強化アイテム (item_stage.csv) */
public class ScriptDataitem_stage {
	private final ArrayList<DATA> _list = new ArrayList<DATA>();

	public ScriptDataitem_stage() {
		final ScriptLoader sl = new ScriptLoader("item_stage.csv");
		for (int i = 0; i < sl.getScriptCnt(); i++) {
			final ScriptData d = sl.getData(i);
			final DATA data = new DATA();
			data.id = d.getInt(0);
			data.stage = d.getInt(1);
			data.cnt = d.getInt(2);
			data.ratio = d.getInt(3);
			data.price = d.getString(4);
			data.name = d.getString(5);
			data.info = d.getString(6);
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
		public int stage;
		/** machines needed in the stage to unlock */
		public int cnt;
		/** multiplier of the stage's output */
		public int ratio;
		public String price;
		public String name;
		public String info;
	}
}
