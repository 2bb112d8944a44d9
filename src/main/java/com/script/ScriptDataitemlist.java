/*
 * Reads itemlist.csv in file order into a script kind, an item id and an icon path. It has no id
 * search, so callers read rows by index through get.
 */
package com.script;

import lib.system.script.ScriptData;

/** アイテム一覧（ショップの並び順） (itemlist.csv) */
public class ScriptDataitemlist extends ScriptTable<ScriptDataitemlist.DATA> {
	public ScriptDataitemlist() {
		super("itemlist.csv");
	}

	@Override
	DATA read(final ScriptData d) {
		final DATA data = new DATA();
		data.script = d.getInt(0);
		data.itemid = d.getInt(1);
		data.path = d.getString(2);
		return data;
	}

	public static class DATA {
		/** 0 gekitai, 1 hole, 2 stage */
		public int script;
		public int itemid;
		/** icon sprite */
		public String path;
	}
}
