package com.script;

import lib.system.script.ScriptData;

/** 敵 (teki.csv) */
public class ScriptDatateki extends ScriptIdTable<ScriptDatateki.DATA> {
	public ScriptDatateki() {
		super("teki.csv");
	}

	@Override
	DATA read(final ScriptData d) {
		final DATA data = new DATA();
		data.id = d.getInt(0);
		data.name = d.getString(1);
		data.info = d.getString(2);
		data.damage = d.getInt(3);
		return data;
	}

	public static class DATA extends ScriptIdTable.Row {
		public String name;
		public String info;
		/** percent of the chicks eaten at most in one raid */
		public int damage;
	}
}
