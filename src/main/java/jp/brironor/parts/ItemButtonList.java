/*
 * Shop grid with one DATA triple (icon button, back image, overlay image) per
 * ScriptManager._itemlist entry, created with empty images in the constructor. changeVisual picks
 * the three images for each entry from the save flags, and update lays them out and returns a
 * tapped entry. _data is indexed in parallel with the item list, so the list must be no longer
 * than it was at construction. changeVisual should run before taps matter, because update decides
 * "unknown" by the icon path.
 */
package jp.brironor.parts;

import com.script.ScriptDataitem_hole;
import com.script.ScriptDataitem_stage;
import com.script.ScriptDataitemlist;
import com.script.ScriptManager;

import java.util.ArrayList;

import jp.brironor.savedata.SAVEDATA;

import lib.system.Texture.E2dButton;
import lib.system.Texture.E2dCharcter;
import lib.system.Texture.RenderHelper;
import lib.system.entry.Util;

/**
 * アイテム一覧
 * 
 */
public class ItemButtonList extends Util{

	private final ArrayList<DATA> 	_data = new ArrayList<DATA>();
	
	
	public ItemButtonList(RenderHelper disp){


	    ScriptDataitemlist itemList = ScriptManager._itemlist;
	    
	    final int count = itemList.size();
		for(int i=0;i<count;i++){
			
			//表示情報作成
			E2dButton item 			= new E2dButton(disp, "", true, 0, 0, 8000, 0.7f);
			E2dCharcter itemBack			= new E2dCharcter(disp, true);
			itemBack.path ( "" ).center(true);
			E2dCharcter itemOver			= new E2dCharcter(disp, true);
			itemOver.path ( "" ).center(true);

			DATA data = new DATA();
			data._item 		= item;
			data._itemBack 	= itemBack;
			data._itemOver = itemOver;
			
			_data.add(data);

		}
	    
	}
	
	@Override
	public void destroy(){
		Util.remove(_data);
	}


	public ScriptDataitemlist.DATA update(long ms,int table, int touch,int tx,int ty, int screenY){

		ScriptDataitemlist.DATA retData = null;
		
		//各エントリ更新
	    ScriptDataitemlist itemList = ScriptManager._itemlist;
	    
	    final int count = itemList.size();
		for(int i=0;i<count;i++){
			DATA data = _data.get(i);
			E2dButton	item 			= data._item;
			E2dCharcter	itemBack			= data._itemBack;
			E2dCharcter	itemOver			= data._itemOver;

			// Four columns 140 px apart; entry 5 is column 1, row 1, at x 245 and y
			// table+140+screenY.
			int ix = i%4;
			int iy = i/4;
			
			int xx = 105+ix*140;
			int yy = table+iy*140+screenY;
			item.baseX(xx);
			item.baseY(yy);

			item.update(ms, touch, tx, ty);
			itemBack.x(xx);
			itemBack.y(yy);
			// The back image gets the button's zorder plus one, and the overlay gets it minus one.
			itemBack.zorder(item.zorder()+1);
			itemOver.x(xx);
			itemOver.y(yy);
			itemOver.zorder(item.zorder()-1);

			if(item.chkTap()){//タップ処理
				item.resetTap(1);
				// A tap on an entry still showing the question-mark icon is consumed but not
				// returned. If several entries are tapped, the last one is returned.
				if(item.path().equals("shop_itemhatena.png")){
					//不明は詳細見れない
				}else{

					retData = itemList.get(i);
				}
			}
			
			
		}
		
		return retData;
	}

	/**
	 * アイテムが買えるか判定
	 * @param haveFlg
	 * @param data
	 */
	
	private int chkCanBuy(boolean[][] haveFlg, ScriptDataitemlist.DATA data){
		
		// 0 means hidden, 1 means visible but not buyable, and 2 means buyable; changeVisual maps
		// these to images.
		int ret = 0;
		
		if(data.script==0){

			boolean unlocked = false;
			// For script 0 and 1, itemid 1 is always unlocked, and a higher itemid needs the
			// previous itemid owned.
			unlocked |= 1==data.itemid;
			if(1<=data.itemid){
				unlocked |= haveFlg[data.script][data.itemid-1]; 
			}

			//1個前を所持している
			if(unlocked){
				ret = 2;
			}else{
				ret = 0;
			}

		}else if(1==data.script){//メインの強化穴
			
			boolean unlocked = false;
			unlocked |= 1==data.itemid;
			if(1<=data.itemid){
				unlocked |= haveFlg[data.script][data.itemid-1]; 
			}

			if(unlocked){
				
				ScriptDataitem_hole.DATA item_hole_data = ScriptManager._item_hole.search(data.itemid);
				// A hole item also needs enough taps: with tapcnt 30 and upcnt 50, cnt is -20,
				// giving 1.
				int cnt = SAVEDATA.instance()._tapcnt-item_hole_data.upcnt;
				if(cnt<0){
					ret = 1;
				}else{
					ret = 2; 
				}

			}else{
				ret = 0;
			}
			
		}else if(2==data.script){//設備
			
			ScriptDataitem_stage.DATA item_stage_data = ScriptManager._item_stage.search(data.itemid);
			// Equipment shows once its stage has at least one machine, and is buyable when the
			// machine count reaches cnt: with cnt 3 and 2 owned, the result is 1.
			final int havecnt = SAVEDATA.instance()._unagi.getRoomMachineCnt(item_stage_data.stage);
			final boolean shown = havecnt>0?true:false;

			if(shown){


				if(item_stage_data.cnt > havecnt){
					ret = 1;
				}else{
					ret = 2;
				}
				
			}else{
				ret = 0;
				}
			
							 
			}
		
		return ret;
	}

		
	//ボタンイメージ切り替え
	//0...??
	//1...見れるが買える状態ではない)
	//2...購入待ち状態
	//3...購入済み状態
	public void changeVisual(final boolean btnMode){
		
	    ScriptDataitemlist itemList = ScriptManager._itemlist;
		
		//各エントリ更新
	    final int count = itemList.size();
		for(int i=0;i<count;i++){

			DATA data = _data.get(i);
			E2dButton	item 			= data._item;
			E2dCharcter	itemBack			= data._itemBack;
			E2dCharcter	itemOver			= data._itemOver;

			ScriptDataitemlist.DATA entry = itemList.get(i);
			
			if(entry!=null){
							
					int id = 0;
					String visual1 = "";//アイコン
					String visual2 = "";//ボタン
					String visual3 = "";//未達成
					 
					final boolean[][] haveFlg = SAVEDATA.instance()._itemHaveFlg;
					
					
					// In button mode ownership overrides the buy state with 3. Otherwise owned
					// items show as 2 (no "sumi" overlay) and the rest are hidden.
					if(btnMode){

						//表示状体
						id = chkCanBuy(haveFlg,entry);

						//購入済み
						if(haveFlg[entry.script][entry.itemid]==true){
							id = 3;
							}
						
						}else{
						//購入済み
						if(haveFlg[entry.script][entry.itemid]==true){
							id = 2;
						}else{
							id = 0;
						}
							
						}
						
					// The id chooses the icon, back and overlay images. Hidden entries get the
					// question-mark icon, and empty paths clear the other two.
					if(id==0){
						 //未達成 //非表示
						 visual1 = "shop_itemhatena.png";
						 visual2 = "";
						 visual3 = "";
					}

					if(id==1){//購入できない 
						 visual1 = entry.path;
						 visual2 =  "shop_item_btn.png";
						 visual3 =  "shop_item_lock.png";
					}

					if(id==2){//購入できる
						 visual1 = entry.path;
						 visual2 =  "shop_item_btn.png";
						 visual3 =  "";
					}
					
					if(id==3){//もう所持している
						 visual1 = entry.path;
						 visual2 =  "shop_item_btn.png";
						 visual3 =  "shop_item_sumi.png";
					}

					item.path(visual1);
					itemBack.path(visual2);
					itemOver.path(visual3);

					}
			}
		
		
		
		
		}

	
	
	/**
	 * Groups the three sprites of one grid cell so destroy can remove them together.
	 */
	class DATA extends Util{

		 E2dButton	_item 			= null;
		 E2dCharcter	_itemBack			= null;
		 E2dCharcter	_itemOver			= null;
		 
		 @Override
		public void destroy(){
			Util.remove(_item);
			Util.remove(_itemBack);
			Util.remove(_itemOver);
			}
		
		}
	
}
