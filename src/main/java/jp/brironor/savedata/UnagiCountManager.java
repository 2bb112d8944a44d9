/*
 * Tracks the chick economy: the number held, the lifetime total, the amount eaten, a time-limited
 * boost with a long cooldown, and one enemy at a time that appears, attacks and then dies or
 * leaves. realTimeRunning is the per-frame driver. It turns wall-clock time into game seconds,
 * advances the boost timers, runs the enemy state machine, and then credits the per-second income.
 * Taps, purchases, boosts and enemy damage change the same counters from outside. load and save
 * write every field under keys prefixed by ID, so both methods must list the same keys.
 */
package jp.brironor.savedata;

import com.apps.hiyoko.NotifyService;
import com.script.ScriptDataitem_hole;
import com.script.ScriptDatastage;
import com.script.ScriptDatateki;
import com.script.ScriptManager;

import jp.brironor.global.GameUtil;

public class UnagiCountManager implements CaverPreferencesInterface{
	/**
	 * Fractional income not yet credited; kept in [0, 1) between frames.
	 */
	private double _underPoint = 0.0;

	/**
	 * Measured in game seconds, so under the service rate it lasts 30 times longer in real time.
	 */
	private final static long BoostTimer = 180;//3分
	/**
	 * Measured in real milliseconds against System.currentTimeMillis, not in game seconds.
	 */
	public final static long BoostWaitTimer = 10800000;//180分
	
	private final MyLong _unagiNow = new MyLong();//ひよこ所持数
	private final MyLong _unagiTotal = new MyLong();//累計
	
	private final MyLong _totalEatCnt = new MyLong();//被食数
	
	private final MyLong _unagiAdd = new MyLong();//秒獲得数
	private long _lastTime = 0L;//前回更新した時間(ミリ秒)
	
	private int _gekitaiHave = 0;//撃退アイテム所持数
	private boolean _boostFlg = false;//ブーストフラグ
	private double _boostRemainingTimer = 0.;//ブースト経過時間
	
	private boolean _boostWaitFlg = false;//ブーストウェイトフラグ
	private long _boostWaitTimer = 0;//ブーストウェイトタイマー
	
	private final static long EnemyAttackNoticeTime = 10;
	private final static long EnemyAttackReadyTime = 5;
	private final static long EnemyEscapeTime = 5;
	
	private int _enemyAppendCnt = 0;//敵出現数
	private int _enemyDeathCnt = 0;//敵退治数
	
	private int _enemyType = 0;//敵種類
	private int _enemyHp = 0;//敵hp
	private long _enemyDateTime = 0;//敵出現時間
	private double _enemyRemainingTimer = 0.;//敵出現までの経過時間
	private double _enemyAttackTimer = 0.;//敵攻撃タイマー
	private int _enemyAttackState = 0;//敵攻撃ステート
	
	/**
	 * Chicks eaten by the current enemy only; reset when a new enemy appears and written to the
	 * history on reset.
	 */
	private final MyLong _enemyEatCnt = new MyLong();//現在の敵被食数
	private int _enemyAttackCnt = 0;//敵攻撃回数
	private boolean _enemyForceEscape = false;//敵強制退治フラグ
	
	/**
	 * Last visible change: negative for an enemy bite, positive for a kill reward; cleared by
	 * resetVisualVal.
	 */
	private long _visualVal = 0;
	
	private static final long EnemyAppendTime_Normal = 2 * 60L;
	private static final long EnemyAppendTime_Service = 4 * 60L;
	
	/**
	 * Indexed directly by stage, so valid stages are 0 to 29.
	 */
	private final int[] _roomMachineCnt = new int[30];
	
	public int getRoomMachineCnt(final int stage){
		return _roomMachineCnt[stage];
	}
	
	public void setRoomMachineCnt(final int stage, final int cnt){
		_roomMachineCnt[stage] = cnt;
	}
	
	/**
	 * Example: min 3, max 7 gives range 5; Math.random()*5 truncates to 0..4, plus 3 gives 3..7.
	 * If min is 0 or below, the result is raised to 1.
	 */
	public long addTap(final int hole_id){
		final ScriptDataitem_hole.DATA holeData = ScriptManager._item_hole.search(hole_id);
		final int range = holeData.max + 1 - holeData.min;
		int val = (int)(Math.random() * range) % range + holeData.min;
		if(val < 1) val = 1;
		_unagiNow.add(val);
		_unagiTotal.add(val);
		return val;
	}
	
	/**
	 * Ignored while the cooldown runs, so boost cannot be restarted until realTimeRunning clears
	 * _boostWaitFlg after BoostWaitTimer.
	 */
	public void boost(){
		if(!_boostWaitFlg){
			_boostFlg = true;
			_boostRemainingTimer = 0.;
			_boostWaitFlg = true;
			// Zero means "not started"; realTimeRunning stamps the real time on its next call.
			_boostWaitTimer = 0;
		}
	}
	
	/**
	 * Deducts only when enough chicks are held; otherwise nothing changes and false is returned.
	 */
	public boolean buy(final long val){
		boolean result = false;
		if(val <= _unagiNow.get()){
			_unagiNow.add(-val);
			result = true;
		}
		return result;
	}
	
	public int enemyType(){
		return _enemyType;
	}
	
	public boolean boostFlg(){
		return _boostFlg;
	}
	
	public double boostRemainingTimer(){
		return _boostRemainingTimer;
	}
	
	public boolean boostWaitFlg(){
		return _boostWaitFlg;
	}
	
	public double boostWaitTimer(){
		return _boostWaitTimer;
	}
	
	public long totalEat(){
		return _totalEatCnt.get();
	}
	
	public long total(){
		return _unagiTotal.get();
	}
	
	public long now(){
		return _unagiNow.get();
	}
	
	public long add(){
		return _unagiAdd.get();
	}
	
	public int gekitaiHave(){
		return _gekitaiHave;
	}
	
	public void addGekitaiHave(){
		_gekitaiHave++;
	}
	
	public int enemyAppendCnt(){
		return _enemyAppendCnt;
	}
	
	public int enemyDeathCnt(){
		return _enemyDeathCnt;
	}
	
	public int enemyHp(){
		return _enemyHp;
	}
	
	/**
	 * Death is not handled here; the next enemyUpdate sees hp at or below 0 and resolves it.
	 */
	public void enemyDamage(){
		_enemyHp--;
	}
	
	public void setEnemyAttack(){
		// 99 marks an attack as pending; enemyUpdate carries it out once at least 10 chicks are
		// held.
		_enemyAttackState = 99;
	}
	
	public int getEnemyAttack(){
		return _enemyAttackState;
	}
	
	/**
	 * The bite also counts toward the lifetime eaten total, but _unagiTotal is left untouched.
	 */
	private void enemyEat(final long eat){
		_totalEatCnt.add(eat);
		_enemyEatCnt.add(eat);
		_unagiNow.add(-eat);
		_visualVal = -eat;
	}
	
	/**
	 * Logs the encounter to the save history, then frees the enemy slot. A kill without force pays
	 * a random reward of 0 to 2 percent of chicks held: 1000 held with random 0.5 gives
	 * 1000*0.5*2/100 = 10.
	 */
	private void enemyResetEater(final boolean death, final boolean force){
		final RirekiData obj = new RirekiData();
		obj._id = _enemyType;
		obj._death = death;
		obj._eatCnt = _enemyEatCnt.get();
		obj._dateTime = _enemyDateTime;
		SAVEDATA.instance()._rireki.add(obj);
		_enemyType = 0;
		_enemyRemainingTimer = 0.;
		if(death){
			_enemyDeathCnt++;
			if(!force){
				final long add = (long)(_unagiNow.get() * Math.random() * 2. / 100);
				_unagiNow.add(add);
				_unagiTotal.add(add);
				_visualVal = add;
			}
		}
	}
	
	private void enemyUpdate(final boolean isService, final long realTime, final double elapsedTime){
		// Runs first, so an enemy killed since the last frame is logged and removed before it can
		// attack again.
		if(_enemyType != 0 && _enemyHp <= 0){
			enemyResetEater(true, _enemyForceEscape);
		}
		if(_enemyType != 0){
			// Outside service the attack waits 5 game seconds in state 0, then 5 more in state 1
			// before it becomes pending. In service it becomes pending after 10 seconds.
			if(_enemyAttackState == 0){
				_enemyAttackTimer += elapsedTime;
				if(isService){
					if(EnemyAttackNoticeTime < _enemyAttackTimer){
						_enemyAttackTimer = 0.;
						setEnemyAttack();
					}
				}else{
					if(EnemyAttackReadyTime < _enemyAttackTimer){
						_enemyAttackTimer = 0.;
						_enemyAttackState = 1;
					}
				}
			}
			if(1 == _enemyAttackState){
				_enemyAttackTimer += elapsedTime;
				if(EnemyEscapeTime < _enemyAttackTimer) setEnemyAttack();
			}
			
			// With fewer than 10 chicks the pending attack keeps state 99 and waits.
			final boolean enoughHeld = 10 <= _unagiNow.get();
			final boolean attackPending = 99 <= _enemyAttackState;
			if(enoughHeld && attackPending){
				_enemyAttackState = 0;
				_enemyAttackTimer = 0.;
				_enemyAttackCnt++;
				final ScriptDatateki teki = ScriptManager._teki;
				final ScriptDatateki.DATA e = teki.search(_enemyType);
				// Example: 1000 held with damage 10 gives 1000*10/100/5 = 20 eaten. Small holdings
				// are raised to at least 1.
				long val = (_unagiNow.get() * e.damage) / 100 / 5;
				if(val < 1) val = 1;
				enemyEat(val);
			}
		}
		if(_enemyType != 0){
			// After five bites the enemy leaves as a non-death, so no reward is paid.
			if(5 <= _enemyAttackCnt){
				enemyResetEater(false, true);
			}
		}
		if(_enemyType == 0){
			// Enemies only appear after 100 chicks have been earned in total. They arrive after
			// 120 game seconds normally, or 240 in service mode.
			if(100 <= _unagiTotal.get()){
				_enemyRemainingTimer += elapsedTime;
				long limit = EnemyAppendTime_Normal;
				if(isService) limit = EnemyAppendTime_Service;
				if(limit < _enemyRemainingTimer){
					final ScriptDatateki tekiData = ScriptManager._teki;
					final int size = tekiData.size();
					// Picks a type from 1 to size; the modulo is what keeps the random draw inside
					// the table.
					_enemyType = (int)(Math.random() * 99999) % size + 1;
					final ScriptDatateki.DATA	e = tekiData.search(_enemyType);
					if(e != null){
						final long val = _unagiTotal.get() * 2 / 100;
						GameUtil.createValMes2(val);
						NotifyService._notice = "ピエーーー、"+e.name+"が飼育小屋を襲っています。\nひよこを助けてあげて下さい";
						// One hit from enemyDamage is enough to kill.
						_enemyHp = 1;
						_enemyDateTime = realTime;
						_enemyRemainingTimer = 0.;
						_enemyAttackTimer = 0.;
						_enemyAttackCnt = 0;
						_enemyAttackState = 0;
						_enemyEatCnt.set(0);
						_enemyAppendCnt++;
						_enemyForceEscape = false;
						
						// In service, a held repel item is spent at once. Setting hp 0 with the
						// force flag makes the next update log a death without a reward.
						if(isService){
							if(1 <= _gekitaiHave){
								_gekitaiHave--;
								_enemyHp = 0;
								_enemyForceEscape = true;
								NotifyService._notice = "撃退アイテムによって"+e.name+"を退治しました。ひよこは無事です。ぴよぴよ";
							}
						}
					}
				}
			}
		}
	}
	
	public long getVisualVal(){
		return _visualVal;
	}
	
	public void resetVisualVal(){
		_visualVal = 0;
	}
	
	public void realTimeRunning(final boolean isService){
		final long realTime = System.currentTimeMillis();
		final long last = _lastTime;
		_lastTime = realTime;
		// Converts milliseconds to game seconds, scaled to 1/30 in service: 60000 ms gives 2
		// seconds. Because _lastTime is restored by load, the first call after loading covers the
		// time since the save.
		double elapsedTime = (realTime - last) * (isService ? 1. / 30 : 1.) / 1000;
		if(_boostFlg){
			_boostRemainingTimer += elapsedTime;
			if(BoostTimer < _boostRemainingTimer){
				_boostFlg =	false;
				_boostRemainingTimer = 0.;
			}
		}
		if(_boostWaitFlg){
			// Starts the cooldown clock on the first frame after boost.
			if(0==_boostWaitTimer) _boostWaitTimer = realTime;
			if(BoostWaitTimer < realTime - _boostWaitTimer){
				_boostWaitFlg = false;
				_boostWaitTimer = 0;
			}
		}
		enemyUpdate(isService, realTime, elapsedTime);
		
		// Recomputed every frame, so a change to boost or stages takes effect at once.
		long onesec = updateMachine();
		_unagiAdd.set(onesec);
		double add = onesec * elapsedTime;
		
		// 端数は貯めておき、1を超えた分を加算する
		_underPoint += add%1;
		if(_underPoint>0){
			_unagiNow.add((long)_underPoint);
			_unagiTotal.add((long)_underPoint);
			_underPoint %= 1.;
		}
		add = (long)add;
		_unagiNow.add((long)add);
		_unagiTotal.add((long)add);
	}
	
	/**
	 * Adds GameUtil.stageOneSec for stage indices 1 to size, and triples the sum while boost is
	 * active.
	 */
	private long updateMachine(){
		long onesec = 0;
		final ScriptDatastage stage = ScriptManager._stage;
		for(int i=0; i<stage.size(); i++){
			final int index = i+1;
			final long add = GameUtil.stageOneSec(index);
			onesec += add;
		}
		long ratio = 1;
		if(_boostFlg) ratio = 3;
		return onesec * ratio;
	}
	
	@Override
	public void load(CaverPreferences prefs, String ID) {
		// Doubles are stored as longs scaled by 1000000, so only six decimal places survive a save
		// and load.
		_underPoint = (double)(prefs.getLong(ID + "_underPoint", 0))/1000000;
		_unagiNow.set(prefs.getLong(ID + "_unagiNow", 0));
		_unagiTotal.set(prefs.getLong(ID + "_unagiTotal", 0));
		_totalEatCnt.set(prefs.getLong(ID + "_totalEatCnt", 0));
		_unagiAdd.set(prefs.getLong(ID + "_unagiAdd", 0));
		_lastTime = prefs.getLong(ID + "_lastTime", 0);
		_gekitaiHave = prefs.getInt(ID + "_gekitaiHave", 0);
		_boostFlg = prefs.getBoolean(ID + "_boostFlg", false);
		_boostWaitFlg = prefs.getBoolean(ID + "_boostWaitFlg", false);
		_boostWaitTimer = prefs.getLong(ID + "_boostWaitTimer", 0);
		_boostRemainingTimer = (double)(prefs.getLong(ID + "_boostRemainingTimer", 0))/1000000;
		_enemyAppendCnt = prefs.getInt(ID + "_enemyAppendCnt", 0);
		_enemyDeathCnt = prefs.getInt(ID + "_enemyDeathCnt", 0);
		_enemyType = prefs.getInt(ID + "_enemyType", 0);
		_enemyHp = prefs.getInt(ID + "_enemyHp", 0);
		_enemyAttackState = prefs.getInt(ID + "_enemyAttackState", 0);
		_enemyAttackCnt = prefs.getInt(ID + "_enemyAttackCnt", 0);
		_enemyDateTime = prefs.getLong(ID + "_enemyDateTime", 0);
		_boostWaitTimer = prefs.getLong(ID + "_boostWaitTimer", 0);
		_enemyEatCnt.set(prefs.getLong(ID + "_enemyEatCnt", 0));
		_enemyForceEscape = prefs.getBoolean(ID + "_enemyForceEscape", false);
		_enemyRemainingTimer = (double)(prefs.getLong(ID + "_enemyRemainingTimer", 0))/1000000;
		_enemyAttackTimer = (double)(prefs.getLong(ID + "_enemyAttackTimer", 0))/1000000;
		_visualVal = prefs.getLong(ID + "_visualVal", 0);
		// Reads all 30 room slots, matching the loop in save.
		for(int i=0; i<_roomMachineCnt.length; i++){
			_roomMachineCnt[i] = prefs.getInt(ID + "_roomMachineCnt_" + i, 0);
		}
	}

	@Override
	public void save(CaverPreferences.Editor editor, String ID) {
		editor.putLong(ID + "_underPoint", (long)(_underPoint * 1000000));
		editor.putLong(ID + "_unagiNow", _unagiNow.get());
		editor.putLong(ID + "_unagiTotal", _unagiTotal.get());
		editor.putLong(ID + "_totalEatCnt", _totalEatCnt.get());
		editor.putLong(ID + "_unagiAdd", _unagiAdd.get());
		editor.putLong(ID + "_lastTime", _lastTime);
		editor.putInt(ID + "_gekitaiHave", _gekitaiHave);
		editor.putBoolean(ID + "_boostFlg", _boostFlg);
		editor.putBoolean(ID + "_boostWaitFlg", _boostWaitFlg);
		editor.putLong(ID + "_boostWaitTimer", _boostWaitTimer);
		editor.putLong(ID + "_boostRemainingTimer", (long)(_boostRemainingTimer * 1000000));
		editor.putInt(ID + "_enemyAppendCnt", _enemyAppendCnt);
		editor.putInt(ID + "_enemyDeathCnt", _enemyDeathCnt);
		editor.putInt(ID + "_enemyType", _enemyType);
		editor.putInt(ID + "_enemyHp", _enemyHp);
		editor.putInt(ID + "_enemyAttackState", _enemyAttackState);
		editor.putInt(ID + "_enemyAttackCnt", _enemyAttackCnt);
		editor.putLong(ID + "_enemyDateTime", _enemyDateTime);
		editor.putLong(ID + "_boostWaitTimer", _boostWaitTimer);
		editor.putLong(ID + "_enemyEatCnt", _enemyEatCnt.get());
		editor.putBoolean(ID + "_enemyForceEscape", _enemyForceEscape);
		editor.putLong(ID + "_enemyRemainingTimer", (long)(_enemyRemainingTimer * 1000000));
		editor.putLong(ID + "_enemyAttackTimer", (long)(_enemyAttackTimer * 1000000));
		editor.putLong(ID + "_visualVal", _visualVal);
		for(int i=0; i<_roomMachineCnt.length; i++){
			editor.putInt(ID + "_roomMachineCnt_" + i, _roomMachineCnt[i]);
		}
	}
}
