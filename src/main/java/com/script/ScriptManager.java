package com.script;

/**
 * The game tables, read once from the CSV files in assets by load().
 */
public class ScriptManager {
	public static ScriptDatastage _stage = null;
	public static ScriptDataitem_stage _item_stage = null;
	public static ScriptDataitem_hole _item_hole = null;
	public static ScriptDataitem_gekitai _item_gekitai = null;
	public static ScriptDatagekitai _gekitai = null;
	public static ScriptDataitemlist _itemlist = null;
	public static ScriptDatateki _teki = null;

	/** Needs the static context (ScriptLoader reads assets). */
	public static void load() {
		_stage = new ScriptDatastage();
		_item_stage = new ScriptDataitem_stage();
		_item_hole = new ScriptDataitem_hole();
		_item_gekitai = new ScriptDataitem_gekitai();
		_gekitai = new ScriptDatagekitai();
		_itemlist = new ScriptDataitemlist();
		_teki = new ScriptDatateki();
	}
}
