package lib.system.Texture;

import java.util.HashMap;

/**
 * パス文字列 -> 管理ID。
 * The same path always gives the same id for the life of the process; ids start at 0 and never
 * collide.
 */
public class EtexManageID {
	private static final HashMap<String, Integer> _ids = new HashMap<String, Integer>();

	//読み込み、更新、GLの各スレッドから呼ばれる
	public static synchronized int path2Manageid(String path){
		Integer id = _ids.get(path);
		if(id == null){
			id = _ids.size();
			_ids.put(path, id);
		}
		return id;
	}
}
