package com.script;

import java.util.ArrayList;

import lib.system.script.ScriptData;
import lib.system.script.ScriptLoader;

/** 撃退アイテム（槍の所持上限） (item_gekitai.csv) */
public class ScriptDataitem_gekitai {
	private final ArrayList<DATA> _list = new ArrayList<DATA>();

	public ScriptDataitem_gekitai() {
		final ScriptLoader sl = new ScriptLoader("item_gekitai.csv");
		for (int i = 0; i < sl.getScriptCnt(); i++) {
			final ScriptData d = sl.getData(i);
			final DATA data = new DATA();
			data.id = d.getInt(0);
			data.cnt = d.getInt(1);
			data.price = d.getString(2);
			data.name = d.getString(3);
			data.info = d.getString(4);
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
		/** how many spears can be held */
		public int cnt;
		public String price;
		public String name;
		public String info;
	}
}
