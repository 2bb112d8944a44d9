/*
 * Static helpers with no state of their own. createValMes2 abbreviates a count with a large-number
 * unit, createValMes inserts thousands separators, and millToDate formats a timestamp as month/day
 * hour:minute. stageOneSec computes one stage's yield per second from SAVEDATA flags and
 * ScriptManager tables.
 */
package jp.brironor.global;

import com.script.ScriptDataitem_hole;
import com.script.ScriptDataitem_stage;
import com.script.ScriptDatastage;
import com.script.ScriptManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.brironor.savedata.SAVEDATA;

public class GameUtil {
	
	
	static public String createValMes2(long a){
		String s = "";
		// The largest unit whose threshold a reaches is chosen, and integer division truncates the
		// rest: 12,345,678 gives 1234 with 万. Values below 10000, including negatives, come out as
		// plain digits.
		if(10000000000000000l<=a){
			a = a/10000000000000000l;
			s = a+"京";
			
		}else
		if(1000000000000l<=a){
			a = a/1000000000000l;
			s = a+"兆";
			
		}else
	
		if(100000000l<=a){
			a = a/100000000l;
			s = a+"億";
			
		}else
		
		if(10000l<=a){
			a = a/10000l;
			s = a+"万";
			
		}else{
			s = a+"";
			
		}
	
		
		return s;
	}
	
	static public String createValMes(long a){
		String s = "";
		
		int n = 0;
		
		do{
			// Digits are built from the least significant end, with a comma before each completed
			// group of three: 1234567 gives "1,234,567". The do-while makes 0 give "0".
			final long temp = a%10;
			a = a/10;
		
			{
				if(n>=3){
					n = 0;
					s = ","+s;
				}
			}
			
			
			s = temp+""+s;
			n++;
			
		}while(1L<=a);
		
		
		return s;
	}
	
	/**
	 * １つの設備で一秒で得られるうなぎ
	 */
	static public long stageOneSec(int stage){
		final int cnt = SAVEDATA.instance()._unagi.getRoomMachineCnt(stage);
		final ScriptDatastage.DATA dataStage = ScriptManager._stage.search(stage);
		
		// The base rate is the stage's sec value times the number of machines in that room.
		long add = dataStage.sec*cnt;
		
		//強化
		SAVEDATA save = SAVEDATA.instance(); 
		
		// Each of the three owned upgrades (flag row 2) multiplies the rate by its ratio, cast to
		// long.
		if(save._itemHaveFlg[2][dataStage.lv1]){
			ScriptDataitem_stage.DATA dataItem = ScriptManager._item_stage.search(dataStage.lv1);
			add *= (long)dataItem.ratio;
			
		}
		if(save._itemHaveFlg[2][dataStage.lv2]){
			ScriptDataitem_stage.DATA dataItem = ScriptManager._item_stage.search(dataStage.lv2);
			add *= (long)dataItem.ratio;
			
		}
		if(save._itemHaveFlg[2][dataStage.lv3]){
			ScriptDataitem_stage.DATA dataItem = ScriptManager._item_stage.search(dataStage.lv3);
			add *= (long)dataItem.ratio;
			
		}
		
		long ratio = 100L;
		//穴の更新
		{
			ScriptDataitem_hole list = ScriptManager._item_hole;
		    for(int i=0;i<list.size();i++){
		    	ScriptDataitem_hole.DATA data = list.get(i);
	    		if(data==null)continue;
		    	
		    	if(save._itemHaveFlg[1][data.id]){
		    		// Hole items are percentages and the last owned one in list order wins; with
		    		// add 50 and ratio 150 the result is 75.
		    		ratio = data.ratio;
		    	}
		    }
		}
		
		// Multiplying before dividing keeps the percentage from truncating early.
		return add*ratio/100L;
	}

	static public String millToDate(long mill){
		SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
		return format.format(new Date(mill));
		}
}
