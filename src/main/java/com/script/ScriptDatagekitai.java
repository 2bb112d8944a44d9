/*
 * Reads gekitai.csv into rows of id (column 0) and price (column 1, kept as text), found by id
 * through search.
 */
package com.script;

import lib.system.script.ScriptData;

/** 撃退の槍の値段 (gekitai.csv) */
public class ScriptDatagekitai extends ScriptIdTable<ScriptDatagekitai.DATA> {
	public ScriptDatagekitai() {
		super("gekitai.csv");
	}

	@Override
	DATA read(final ScriptData d) {
		final DATA data = new DATA();
		data.id = d.getInt(0);
		data.price = d.getString(1);
		return data;
	}

	public static class DATA extends ScriptIdTable.Row {
		/** the n-th spear */
		public String price;
	}
}
