package com.script;

import lib.system.script.ScriptData;

/** ステージ（部屋） (stage.csv) */
public class ScriptDatastage extends ScriptIdTable<ScriptDatastage.DATA> {
	public ScriptDatastage() {
		super("stage.csv");
	}

	@Override
	DATA read(final ScriptData d) {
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
		return data;
	}

	public static class DATA extends ScriptIdTable.Row {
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
