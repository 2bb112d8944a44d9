/*
 * Maps each row of item_gekitai.csv to id, spear limit, price, name and info from columns 0 to 4.
 * A missing or non-numeric number column reads as 0, and a missing text column as empty.
 */
package com.script;

import lib.system.script.ScriptData;

/** 撃退アイテム（槍の所持上限） (item_gekitai.csv) */
public class ScriptDataitem_gekitai extends ScriptIdTable<ScriptDataitem_gekitai.DATA> {
	public ScriptDataitem_gekitai() {
		super("item_gekitai.csv");
	}

	@Override
	DATA read(final ScriptData d) {
		final DATA data = new DATA();
		data.id = d.getInt(0);
		data.cnt = d.getInt(1);
		data.price = d.getString(2);
		data.name = d.getString(3);
		data.info = d.getString(4);
		return data;
	}

	public static class DATA extends ScriptIdTable.Row {
		/** how many spears can be held */
		public int cnt;
		public String price;
		public String name;
		public String info;
	}
}
