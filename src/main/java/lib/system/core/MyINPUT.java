/*
 * Tracks up to MAX pointers from Android MotionEvents in fixed slots and counts how many frames
 * each has been held. TOUCH is fed a view's touch events. It gives each new pointer id the first
 * free slot and frees slots on release. It also stores positions converted to game coordinates
 * through UtilPos. update, called once per frame, advances the hold counters. touch(int), tx(int)
 * and ty(int) take the slot index, not the pointer id.
 */
package lib.system.core;

import android.view.MotionEvent;
import android.view.View;

import lib.system.entry.Util;
import lib.system.entry.UtilPos;

public class MyINPUT extends Util
{
	
	public static final int MAX = 3;// Touchの最大数
	
	private boolean[] _isSTouch	= null;// 押してるか(true)離してるか(false)
	/**
	 * -1 marks a free slot.
	 */
	private int[] _eventID		= null;// イベントに振られるID
	private int[] _STouch		= null;// 押しっぱのカウンタ
	private int[] _sx			= null, _sy = null;
	private boolean isTouch = false;
	/**
	 * Frames the screen has been touched, advanced by update.
	 */
	private int _touch = 0;                                                 
	/**
	 * Position of the event's first pointer in game coordinates, taken from the last handled
	 * event.
	 */
	private int _tx = 0, _ty = 0;
	
	public MyINPUT()
	{
		_eventID = new int[MAX];
		_isSTouch = new boolean[MAX];
		_STouch = new int[MAX];
		_sx = new int[MAX];
		_sy = new int[MAX];
		init();
	}
	
	@Override
	public void destroy()	
	{
		_eventID = null;
		_isSTouch = null;
		_STouch = null;
		_sx = null;
		_sy = null;
	}
	
	/** 初期化 */
	public void init()
	{
		for( int i = 0; i < MAX; i++ )
		{
			_eventID[i] = -1;
			_isSTouch[i] = false;
			_STouch[i] = 0;
			_sx[i] = _sy[i] = 0;
		}
		
		isTouch = false;//現在押しているか
		_touch = 0;
		_tx = _ty = 0;
	}
	
	/** マルチタッチに関係なくすべてのタッチに対する処理 */
	public int touch()			{ return _touch; }
	
	/** マルチタッチの中からタッチIDを指定して返す */
	public int touch( int index )
	{
		int value = 0;
		if( 0 <= index && MAX > index )
		{
			value = _STouch[index];
		}
		return value;
	}
	
	/** マルチタッチに関係なくすべてのタッチに対する処理 */
	public boolean TOUCH( View v, MotionEvent event )
	{
		if( null == v )
			return false;
		if( null == event )
			return false;

		boolean set = false;
		int status = 0;
		switch( event.getAction() & MotionEvent.ACTION_MASK )
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN://新しい指が来たとき
				set = true;
				status = 1;
				break;
	
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP://何かの指が離れたとき 
			case MotionEvent.ACTION_CANCEL:
				set = true;
				status = 2;
				break;
	
			case MotionEvent.ACTION_MOVE://指が動いたとき
				set = true;
				status = 0;
				break;
		}
		
		if(set)
		{
			//押されているか
			// A POINTER_UP leaves other fingers down, so the touch goes on.
			isTouch = (2 != status) || (MotionEvent.ACTION_POINTER_UP == (event.getAction() & MotionEvent.ACTION_MASK));

			_tx = (int)UtilPos.getHW2GAME_X( event.getX() );
			_ty = (int)UtilPos.getHW2GAME_Y( event.getY() );

			boolean tracked = false;
			// Pointer that caused the action; for ACTION_DOWN, ACTION_UP and ACTION_MOVE this
			// index is 0.
			int index = ( event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pid = event.getPointerId( index );
			
			int i;
			/* 0:移動, 1:押した時, 2:離した時 */
			if( 0 == status )
			{
				for( i = 0; i < MAX; i++ )
				{
					if( pid == _eventID[i] )
					{
						_isSTouch[i] = true;
						tracked = true;
					}
				}
				// A move from a pointer without a slot is handled as a new press.
				if( !tracked )status = 1;
			}
			
			if( 1 == status )
			{
				// If every slot is taken, the pointer is not tracked.
				for( i = 0; i < MAX; i++ )
				{
					if( -1 == _eventID[i] )
					{
						_eventID[i] = pid;
						_isSTouch[i] = true;
						break;
					}
				}
			}
			
			// Only the pointer at the action index is released; ACTION_CANCEL releases them all.
			if( 2 == status )
			{
				for( i = 0; i < MAX; i++ )
				{
					if( pid == _eventID[i] || MotionEvent.ACTION_CANCEL == (event.getAction() & MotionEvent.ACTION_MASK) )
					{
						_eventID[i] = -1;
						_isSTouch[i] = false;
					}
				}
			}
			
			//接触している全てのタッチ
			int cnt = event.getPointerCount();
			// Positions are refreshed for each pointer in the event that owns a slot.
			for( i = 0; i < cnt; i++ )
			{
				pid = event.getPointerId( i );
				int x = (int)event.getX( i );
				int y = (int)event.getY( i );
				int j;
				for( j = 0; j < MAX; j++ )
				{
					if( pid == _eventID[j] )
					{
						_sx[j] = (int)UtilPos.getHW2GAME_X( x );
						_sy[j] = (int)UtilPos.getHW2GAME_Y( y );
					}
				}
			}
			
			return true;
		}
		// Other actions leave all state unchanged.
		return false;
	}
	
	/** マルチタッチに関係なくすべてのタッチに対する処理 */
	public int tx() { return _tx; }
	
	/** マルチタッチの中からタッチIDを指定して返す */
	public int tx( int index )
	{
		int value = 0;
		if( 0 <= index && MAX > index )
		{
			value = _sx[index];
		}
		return value;
	}
	
	/** マルチタッチに関係なくすべてのタッチに対する処理 */
	public int ty()
	{
		return _ty;
	}
	
	/** マルチタッチの中からタッチIDを指定して返す */
	public int ty( int index )
	{				
		int value = 0;
		if( 0 <= index && MAX > index )
		{
			value = _sy[index];
		}
		return value;		
	}
	
	/** 毎フレーム処理のタイミング */
	public void update()
	{
		//自分自身も押してるフレーム数を数えたいから
		if( this.isTouch )
		{
			_touch++;
		}
		else
		{
			_touch = 0;
		}
		
		// A released slot has its counter reset to 0 at the next update.
		for( int i = 0; i < MAX; i++ )
		{
			if( _isSTouch[i] )
			{
				_STouch[i]++;
			}
			else
			{
				_STouch[i] = 0;
			}
		}
	}

}
