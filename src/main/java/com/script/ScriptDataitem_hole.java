package com.script;

import lib.system.script.ScriptData;

/** 穴の強化アイテム (item_hole.csv) */
public class ScriptDataitem_hole extends ScriptIdTable<ScriptDataitem_hole.DATA> {
	public ScriptDataitem_hole() {
		super("item_hole.csv");
	}

	@Override
	DATA read(final ScriptData d) {
		final DATA data = new DATA();
		data.id = d.getInt(0);
		data.min = d.getInt(1);
		data.max = d.getInt(2);
		data.upcnt = d.getInt(3);
		data.ratio = d.getInt(4);
		data.price = d.getString(5);
		data.name = d.getString(6);
		data.info = d.getString(7);
		return data;
	}

	public static class DATA extends ScriptIdTable.Row {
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
