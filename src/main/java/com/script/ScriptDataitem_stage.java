/*
 * Maps item_stage.csv rows to id, stage, required machine count, ratio, price, name and info from
 * columns 0 to 6, with the price kept as text. Rows stay in file order and are found by id through
 * search.
 */
package com.script;

import lib.system.script.ScriptData;

/** 設備の強化アイテム (item_stage.csv) */
public class ScriptDataitem_stage extends ScriptIdTable<ScriptDataitem_stage.DATA> {
	public ScriptDataitem_stage() {
		super("item_stage.csv");
	}

	@Override
	DATA read(final ScriptData d) {
		final DATA data = new DATA();
		data.id = d.getInt(0);
		data.stage = d.getInt(1);
		data.cnt = d.getInt(2);
		data.ratio = d.getInt(3);
		data.price = d.getString(4);
		data.name = d.getString(5);
		data.info = d.getString(6);
		return data;
	}

	public static class DATA extends ScriptIdTable.Row {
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
