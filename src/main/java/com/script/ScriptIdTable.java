package com.script;

/**
 * A game table whose rows carry an id in their first column.
 */
abstract class ScriptIdTable<D extends ScriptIdTable.Row> extends ScriptTable<D> {
	ScriptIdTable(final String file) {
		super(file);
	}

	/** The row with this id, or null. */
	public D search(final int id) {
		for (final D data : _list) {
			if (data.id == id) return data;
		}
		return null;
	}

	public static class Row {
		public int id;
	}
}
