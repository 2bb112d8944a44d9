/*
 * Holds one CSV row and reads its columns by index without throwing.
 */
package lib.system.script;

/**
 * CSVの1行分
 */
public class ScriptData {
	private final String[] _fields;

	ScriptData(String[] fields){
		_fields = fields;
	}

	//列が無ければ""
	public String getString(int col){
		if(0 <= col && col < _fields.length){
			return _fields[col];
		}
		return "";
	}

	//列が無いか数値でなければ0
	public int getInt(int col){
		try {
			// A missing column comes back as "", which parseInt rejects, so "12" gives 12 while
			// "", "1.5" or "x" give 0.
			return Integer.parseInt(getString(col));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
