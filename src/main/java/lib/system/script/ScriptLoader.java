package lib.system.script;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import lib.system.core.MyAssest;

/**
 * assets のCSVスクリプト読み込み。
 * UTF-8, one row per non-empty line, fields split on "," and trimmed. Lines starting with "#" are
 * comments (the header naming the columns). A missing file gives 0 rows.
 */
public class ScriptLoader {
	private final ArrayList<ScriptData> _data = new ArrayList<ScriptData>();

	public ScriptLoader(String file){
		byte[] bytes = MyAssest.load(file, false, "UTF-8", "UTF-8");
		if(bytes == null){
			return;
		}
		String text = new String(bytes, StandardCharsets.UTF_8);
		// 先頭のBOMは除く
		if(text.startsWith("\uFEFF")){
			text = text.substring(1);
		}
		for(String line : text.split("\r\n|\r|\n")){
			line = line.trim();
			if(line.length() == 0 || line.startsWith("#")){
				continue;
			}
			// -1 keeps trailing empty fields: "a,," gives three.
			String[] fields = line.split(",", -1);
			for(int i=0;i<fields.length;i++){
				fields[i] = fields[i].trim();
			}
			_data.add(new ScriptData(fields));
		}
	}

	//行数
	public int getScriptCnt(){
		return _data.size();
	}

	public ScriptData getData(int row){
		return _data.get(row);
	}
}
