package com.script;

import java.util.ArrayList;

import lib.system.script.ScriptData;
import lib.system.script.ScriptLoader;

/** ステージ（部屋） (stage.csv) */
public class ScriptDatastage {
	private final ArrayList<DATA> _list = new ArrayList<DATA>();

	public ScriptDatastage() {
		final ScriptLoader sl = new ScriptLoader("stage.csv");
		for (int i = 0; i < sl.getScriptCnt(); i++) {
			final ScriptData d = sl.getData(i);
			final DATA data = new DATA();
			data.id = d.getInt(0);
			data.name = d.getString(1);
			data.item = d.getString(2);
			data.info = d.getString(3);
			data.price = d.getString(4);
			data.sec = d.getInt(5);
			data.lv1 = d.getInt(6);
			data.lv2 = d.getInt(7);
			data.lv3 = d.getInt(8);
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
		/** machine name */
		public String item;
		/** "$" marks a line break */
		public String info;
		/** base price; parsed with Long.parseLong */
		public String price;
		/** chicks per second of one machine (long, so sec*cnt does not overflow int) */
		public long sec;
		/** ids in ScriptDataitem_stage */
		public int lv1;
		public int lv2;
		public int lv3;
	}
}
