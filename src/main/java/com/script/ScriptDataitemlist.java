package com.script;

import java.util.ArrayList;

import lib.system.script.ScriptData;
import lib.system.script.ScriptLoader;

/** アイテム一覧（ショップの並び順） (itemlist.csv) */
public class ScriptDataitemlist {
	private final ArrayList<DATA> _list = new ArrayList<DATA>();

	public ScriptDataitemlist() {
		final ScriptLoader sl = new ScriptLoader("itemlist.csv");
		for (int i = 0; i < sl.getScriptCnt(); i++) {
			final ScriptData d = sl.getData(i);
			final DATA data = new DATA();
			data.script = d.getInt(0);
			data.itemid = d.getInt(1);
			data.path = d.getString(2);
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

	public static class DATA {
		/** 0 gekitai, 1 hole, 2 stage */
		public int script;
		public int itemid;
		/** icon sprite */
		public String path;
	}
}
