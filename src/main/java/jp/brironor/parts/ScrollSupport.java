/*
 * Touch-drag scrolling with inertia and elastic limits. Each update moves _target by the finger
 * delta, keeps a decaying velocity after release, and pulls _target halfway back into [downHosei,
 * upHosei] each frame once released. _scroll then eases 80% of the way toward _target. touch 1
 * starts a drag, other non-zero values continue it, and 0 means released. The return is 1 above
 * upHosei and 2 below downHosei.
 */
package jp.brironor.parts;

import lib.system.entry.Util;
import lib.system.entry.UtilPos;

/**
 * お店のスクロールの物理処理
 *  
 *
 * このクラスで管理するのは「スクロール位置」
 *
 */
public class ScrollSupport extends Util{

	private float		_ly			= 0;		//最後のタッチ位置
	private float		_scroll		= 0;		//最終スクロール位置(+で上にあがる
	private float		_vy			= 0;		//加速 
	private float		_fy			= 0;		//移動距離
	private float		_target		= 0;		//目標スクロール位置
	
	private boolean		_isInput	= false;	//スクロールの操作がされているか
	private int			_isLimit	= 0;

	public ScrollSupport(){
		//スクロールのデフォルの位置
		_scroll = UtilPos.gameScreenH()*2;
		_target = _scroll;
	}
	
	
	public int update( int touch, int tx, int ty, int downHosei, int upHosei ){

		int res = 0;
		// If the bounds are inverted, the lower one is lowered to the upper one, so the range
		// collapses to a single point.
		if( upHosei < downHosei ){
			downHosei = upHosei;
			}
		
			if( upHosei < _target){
				res = 1;
			}
			if( _target < downHosei ){
			res = 2;
			}
		
		// Values 0 and 1 reset the drag distance, and 1 also anchors _ly so the first delta is
		// zero.
		if(touch<=1){
			_fy =0;
			_ly = 0;
		}
		
		if(1==touch){
			_ly = ty;
		}
		

		//原点が下向き つまりうえに行くにしたがって 値が減る！
		
		if(0!=touch){

			float vy = ( ty - _ly );
			{
				//上限にきて手動スクロール
				if( 1 ==res ){
					if( 0 <vy){
						vy *= 0.2f;	
					}
				}
				
				if( 2 ==res){
					if( 0 > vy){
						vy *= 0.2f;
					}
				}
				
			}
			
			
			_ly = ty;
			_target += vy;
			_vy  = _vy + vy; //ベロシティ（入力さんぶん）
			// Adding the delta and then halving keeps the velocity as a running average of recent
			// deltas.
			_vy *= 0.5f;
			
			_fy += (0 < vy)? vy : -vy  ;

			// More than 50 px of total drag counts as scrolling, which callers can use to tell it
			// apart from a tap.
			_isInput = ( _fy>50 )? true : false ;
		}
		
		
		{
			//タッチ以外の場合徐々に移動
			if( 0 == touch){	
				
				_target = _target + _vy;
				// Velocity decays 15% per released frame: 20, then 17, then 14.45.
				_vy = _vy*0.85f;	//減衰の大きさ
				
				_isInput = false ;
			}
		}

		
		{
			if( 0 == touch ){
			//範囲外なら範囲内へ戻す
				if( upHosei < _target ){
					// Each released frame halves the overshoot: 100 becomes 50, then 25.
					_target += ( upHosei - _target)*0.5f;
					}
				
				if( _target < downHosei ){
					_target += ( downHosei - _target)*0.5f;
					}
				}
			
		}					
		

		_scroll += (_target- _scroll )*0.8f;

		//アップもしくはダウン
		if( 0!=touch){
			// While touching, the limit state is stored. On the first released frame the stored
			// state is returned once, and after that release frames return 0.
			_isLimit = res;
			
			}else{
			res = _isLimit;
			_isLimit = 0;
			}
		
		return res;
	}
	
	//スクロールの値を取得出来る
	public int val()			{ return (int)_scroll; }
	public boolean isInput()	{ return _isInput; }
	
	
	//スクロールをリセットしたい
	public void reset(){
		// Only the target is reset, so the view eases to 0 over several frames; forceScroll jumps
		// immediately.
		_target = 0;
	}

	public void forceScroll(int y){
		_target = y;
		_scroll = y;
	}

	
	
	
}
