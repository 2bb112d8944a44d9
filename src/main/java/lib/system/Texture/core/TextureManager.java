/*
 * Keeps the game's OpenGL textures: it queues load requests, builds bitmaps on a background
 * "texloading" thread, and uploads or deletes them on the GL thread. Requests from createTexture
 * or createMessageTexture wait in _buf._createList, and running() starts the loader each frame
 * while that list is not empty. The loader registers a character (a named region) and its texture,
 * then queues a GL_generatePacket that GL_update turns into a GL texture id. Both tables hold
 * reference counts that deleteTexture lowers, queueing the GL id for GL_update to delete.
 * surfaceCreated puts every texture back in the create list, and render_basic skips drawing until
 * the reload ends.
 */
package lib.system.Texture.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.Matrix;
import android.util.Log;
import android.util.SparseArray;

import com.apps.hiyoko.__Game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import lib.system.Texture.EtexManageID;
import lib.system.Texture.Etexture;
import lib.system.Texture.EtextureCharcter;
import lib.system.Texture.MesPack;
import lib.system.core.MyLogWriter;
import lib.system.core.MyUtil;
import lib.system.entry.Util;
import lib.system.entry.UtilPos;
import lib.system.entry.UtilWithConext;

//==================================================================================================
//テクスチャマネージャークラス
//--------------------------------------------------------------------------------------------------
// テクスチャの生成及び破棄を受け持つ
//==================================================================================================
public class TextureManager extends Util{

	/**
	 * Single lock shared by the main, loader and GL threads for the tables, both queues and the
	 * dialog field.
	 */
	private Object _sync = new Object();
	private LoadingDialog	_LD;//Loading表示
	private ThreadManage	_thread;//テクスチャ生成スレッド
	private Buffer 			_buf;
	/**
	 * Set by surfaceCreated; running() clears it once chkTexSafe() reports all reloads uploaded,
	 * and render_basic draws nothing while it is set.
	 */
	private boolean 		_reCreate;//サーフェイスクリエイトした
	/**
	 * Filtering mode copied into each new Etexture when the loader creates it, so changing it
	 * later does not affect textures already registered.
	 */
	private boolean			_filter;
	//
	private final Vector<GL_generatePacket> _generatePacket = new Vector<GL_generatePacket>();
	/**
	 * GL texture ids queued by deleteTexture when a texture's count reaches zero, deleted later by
	 * GL_removeTexture on the GL thread. _generatePacket above is the matching queue from the
	 * loader to GL_generateTexture, consumed front first.
	 */
	private final Vector<Integer>			_removePacket   = new Vector<Integer>();
	//bitmapからテクスチャを生成するデータ
	private class GL_generatePacket{
		/**
		 * The decoded or drawn bitmap to upload; GL_generateTexture recycles it unless it is the
		 * pack's own _setting_texture.
		 */
		public Bitmap		bmp;
		public Etexture		tex;
		/**
		 * Manage id of the texture path, used here only in the upload log line.
		 */
		public int			mid;
	}
	/**
	 * Holds the pending request set and the two lookup tables; each table is read and changed
	 * under _sync.
	 */
	class Buffer{
		//
		private HashSet<MesPack> 					_createList;
		/**
		 * Textures keyed by the manage id of the texture path with any leading '/' removed, so one
		 * Etexture can serve several characters that share a path.
		 */
		private SparseArray<Etexture>			 	_texture;
		/**
		 * Characters keyed by the manage id of the request NAME; each holds the region bounds and
		 * its own reference count.
		 */
		private SparseArray<EtextureCharcter>		_charcter;//texture小物テーブル

		//--------------------------------------------------------------------------------------
		//constracter
		//--------------------------------------------------------------------------------------
		private Buffer(){
			// A HashSet, so the loader takes pending requests in no fixed order.
			_createList	= new HashSet<MesPack>();
			_texture 	= new SparseArray<Etexture>();
			_charcter	= new SparseArray<EtextureCharcter>();
		}

		//--------------------------------------------------------------------------------------
		//Etexture抽出
		//--------------------------------------------------------------------------------------
		private Etexture getTexture(String managedName){
			// Textures are keyed by the manage id derived from the path, not by the string itself,
			// and without the leading '/' the loader strips.
			if(managedName != null && managedName.startsWith("/")) managedName = managedName.substring(1);
			int manageid = EtexManageID.path2Manageid(managedName);
			synchronized (_sync) {
				return _texture.get(manageid);
			}
		}
		//--------------------------------------------------------------------------------------
		//EtextureCharcter抽出
		//--------------------------------------------------------------------------------------
		private EtextureCharcter getCharcter(int manageid){
			synchronized (_sync) {
				return _charcter.get(manageid);
			}
		}
		//--------------------------------------------------------------------------------------
		//破棄
		//--------------------------------------------------------------------------------------
		private void destroy(){
			// Fields are nulled after clearing, so the Buffer must not be used again after this.
			_createList.clear();
			_createList 	= null;
			_texture.clear();
			_texture		= null;
			_charcter.clear();
			_charcter 		= null;
		}

	}
	//======================================================================================================================================
	//LoadingDialog class
	//======================================================================================================================================
	class LoadingDialog{
		//
		private ProgressDialog _waitDialog	= null ;
		/**
		 * Number of packs queued by the last surfaceCreated; it is both the dialog maximum and the
		 * base of the progress count.
		 */
		private int	_reCreateMax			= 0;

		//--------------------------------------------------------------------------------------
		//メインスレッド
		//--------------------------------------------------------------------------------------
		private void dialogCreate(){
			// Called every frame during a reload; each call while no dialog exists hands another
			// Runnable to __Game.callHandler, which checks _waitDialog again under _sync before
			// creating one.
			Context context = UtilWithConext.staticContext();
			//メインスレッドから
			if( _waitDialog == null ){
				__Game.callHandler(new Runnable() {public void run() {
					synchronized (_sync) {
						if(_waitDialog == null){
							int MAX = _reCreateMax;
							// Reloads of fewer than 10 textures show no dialog, so _waitDialog
							// stays null and later frames try again with the same result.
							if(MAX < 10){
								_waitDialog = null;
							}else{
								ProgressDialog dialog = new ProgressDialog(context);
								dialog.setMessage("準備中…");
								dialog.setCancelable(false);
								dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								dialog.setMax(MAX);
								dialog.setProgress(0);
								dialog.show();
								_waitDialog = dialog;
							}
						}
					}
				}});
			}
		}
		//--------------------------------------------------------------------------------------
		private void dialogProgress(){
			if(_waitDialog!=null){
				//メインスレッドから
				UtilWithConext.staticContext();
				__Game.callHandler(new Runnable() {public void run() {
					if(_waitDialog!=null){
						// Progress is the number of packs already taken: with _reCreateMax 20 and
						// 5 still pending, the bar shows 15.
						_waitDialog.setProgress(_reCreateMax - _buf._createList.size());
					}
				}});
			}
		}
		//--------------------------------------------------------------------------------------
		//メインスレッド
		//--------------------------------------------------------------------------------------
		private void dialogClose(){
			//メインスレッドから
			synchronized (_sync) {
				// Dismisses only a dialog that is showing; a Runnable posted by dialogCreate but
				// not yet run can still show one after this.
				if(_waitDialog != null && _waitDialog.isShowing()){
					_waitDialog.dismiss();
					_waitDialog = null;
				}
			}
		}
	}
	//======================================================================================================================================
	//CreateTextureThread class
	//======================================================================================================================================
	class ThreadManage {
		/**
		 * Non-null from start until update() or pause() joins the finished thread, so a non-null
		 * value does not mean the thread is still running.
		 */
		private Thread _loadingThread 	= null;
		/**
		 * Checked at the top of each loader loop, so the loader finishes the pack it holds before
		 * it stops.
		 */
		private boolean _pause			= false;

		//--------------------------------------------------------------------------------------
		//テクスチャロードスレッド管理
		// ループ関数１
		//--------------------------------------------------------------------------------------
		private void update(){
			//ロードテクスチャパケットが存在
			if(_buf._createList.size() != 0 && _loadingThread == null){
				// Only one loader exists at a time; a new one is started only after the previous
				// one has been joined and cleared.
				_pause 			= false;
				_loadingThread 	= new Thread(loadingThread(), "texloading");
				_loadingThread.start();
			}
			// 終了したスレッドを回収する
			if(_loadingThread != null && !_loadingThread.isAlive()){
				// isAlive() was false, so join returns at once; clearing the field lets the next
				// update start a new loader.
				try {
					_loadingThread.join();
					_loadingThread = null;
				} catch (InterruptedException e) {
					//要るかどうか微妙
					Thread.interrupted();
					MyLogWriter.expLog(e);
				}
			}
		}
		//--------------------------------------------------------------------------------------
		//スレッドが存在
		// ループ関数２
		//--------------------------------------------------------------------------------------
		private boolean isAlive(){
			// True from start until the finished thread is reaped, which chkTexSafe() relies on to
			// treat a not-yet-joined loader as still busy.
			return (_loadingThread != null);
		}

		//--------------------------------------------------------------------------------------
		//テクスチャ読み込みスレッド
		// ループ関数３
		//--------------------------------------------------------------------------------------
		private Runnable loadingThread() {
			// Each loop takes one pack, counts its character, registers or reuses its texture and
			// queues a bitmap for upload; the thread ends when the list is empty, when _pause is
			// set, or when the sleep is interrupted.
			return new Runnable() {

				public void run() {
					while(!_pause){	//一時停止
						try {
							//他スレッドに実行を譲る
							Thread.sleep(0);
						} catch (InterruptedException e) {
							//
							Thread.interrupted();
							MyLogWriter.expLog(e);
							break;
						}
						//
						//リストなくなればスレッド無くなる
						MesPack mesPack;
						// The pack is removed from the set under the lock, so a deleteTexture call
						// can no longer take it back once the loader holds it.
						synchronized(_sync){
							Iterator<MesPack> iterator = _buf._createList.iterator();
							// An empty list ends run(), which makes the thread finish so update()
							// can reap it.
							if(!iterator.hasNext()){
								return;
							}
							mesPack = iterator.next();
							iterator.remove();
							if(mesPack == null){
								continue;
							}
						}
						//
						//load件数主張
						_LD.dialogProgress();
						//___________________________________________________________________
						//
						// The tables are shared with the main and GL threads, so they are read and
						// changed under _sync.
						if(mesPack != null) synchronized(_sync){
							//_charcter内登録
							int mid2 = EtexManageID.path2Manageid(mesPack.NAME);
							// charcter登録
							EtextureCharcter ec = _buf._charcter.get(mid2);
							// A reload pack (_reload set by surfaceCreated) leaves the count
							// alone, because that character was already counted when first
							// requested.
							if(ec!=null){
								//すでに作られている
								if(!mesPack._reload) ec._createCntChar++;
							}else{
								//
								EtextureCharcter elm = new EtextureCharcter();
								elm._path			= mesPack.TEXPATH;
								elm._name			= mesPack.NAME;
								elm._sx				= mesPack._sx;
								elm._sy				= mesPack._sy;
								elm._ex				= mesPack._ex;
								elm._ey				= mesPack._ey;
								//
								elm._createCntChar	= 1;
								_buf._charcter.append(mid2, elm);
							}
							//
							String StringPath = mesPack.TEXPATH;
							// An empty or null path registers only the character; no texture entry
							// or upload is made.
							if(StringPath != null && !StringPath.equals("")){
								//パス以外に文字列操作系の場合非パス指定の場合あり
								//先頭が/の場合
								if  (StringPath.charAt(0) == '/'){
									StringPath = StringPath.substring(1, StringPath.length());
								}
								//
								int mid;
								mid = EtexManageID.path2Manageid(StringPath);
								Etexture ev = _buf._texture.get(mid);
								if(ev != null){
									ev._createCnt++;
									//
									if (mesPack._setting_texture != null){
										// The texture already has its bitmap, so the duplicate one
										// handed with this pack is released here.
										mesPack._setting_texture.recycle();
										mesPack._setting_texture = null;
									}
								}else{
									// The entry is added before any GL upload, so chkTexSafe(path)
									// and getTexture can find it while _texid is still -1.
									ev = new Etexture();
									//
									ev._texid	 = -1;//GL内nullIndex;
									ev._filter	 = _filter;
									// The pack is kept so surfaceCreated can queue the same
									// request again after the surface is recreated.
									ev._pack	 = mesPack;
									_buf._texture.append(mid,ev);
									//
									String mes = mesPack.MES;
									Paint paint = mesPack.paint;
									if(paint != null && mes != null){
										//
										//テキスト描画
										float size = paint.getTextSize();
										Paint.Align align = paint.getTextAlign();
										// Left alignment is forced so the text starts at x 0 of
										// the bitmap; the caller's alignment is put back
										// afterwards.
										paint.setTextAlign(Paint.Align.LEFT);
										//
										Paint.FontMetrics fm = paint.getFontMetrics();
										// Ascent is negative, so with ascent -11.3 and descent 2.7
										// the heights are 11 and 3, giving a 14-pixel bitmap whose
										// baseline is at y 11.
										int common_height 	= (int) -Math.ceil(fm.ascent);
										int common_height2	= (int) Math.ceil(fm.descent);
										int w = (int) paint.measureText(mes);
										// Empty text measures 0, so width and height are kept at
										// least 1 for createBitmap.
										if(w <= 0){
											w = 1;
										}
										//
										int h = common_height + common_height2;
										if(h <= 0){
											h = 1;
										}
										Bitmap bmp = Bitmap.createBitmap(w , h, Bitmap.Config.ARGB_8888);
										Canvas canvas = new Canvas(bmp);
										canvas.drawColor(0, PorterDuff.Mode.CLEAR);
										// The text is drawn on a cleared transparent bitmap at
										// baseline common_height, so ascenders reach the top edge.
										canvas.drawText(mes, 0, common_height, paint);
										//
										paint.setTextAlign(align);
										paint.setTextSize(size);
										if(bmp != null){
											generateTexture(bmp, ev, mid);
										}
									}else{
										//画像
										Bitmap bmp = mesPack._setting_texture;
										// The pack keeps its bitmap, so a new surface uploads it
										// again; the upload does not recycle it.
										if(bmp == null){
											// Only when no bitmap was handed over is it decoded
											// from the path; a null result leaves the entry
											// registered with no upload queued.
											bmp = UtilWithConext.loadBitmap(StringPath);
										}
										if(bmp != null){
											generateTexture(bmp, ev, mid);
										}
									}
								}
							}
						}
					}
				}
			};
		}

		//--------------------------------------------------------------------------------------
		//メインスレッド(Loading Dialogを許可)
		//--------------------------------------------------------------------------------------
		private void pause(){
			// Loops until the loader has seen _pause and been joined; it returns at once when no
			// loader exists, and _pause is reset afterwards so update() can start a new one.
			do{
				if(_loadingThread != null){
					// Setting the flag on each pass keeps asking the loader to stop until
					// isAlive() turns false.
					_pause = true;
					try {
						if(!_loadingThread.isAlive()){
							_loadingThread.join();
							_loadingThread = null;
						}
					} catch (InterruptedException e) {
						//
						Thread.interrupted();
						MyLogWriter.expLog(e);
					}
				}
			}while(_loadingThread!=null);
			//
			_pause = false;
		}


		//--------------------------------------------------------------------------------------
		//ロードスレッドから呼ばれる
		//--------------------------------------------------------------------------------------
		private void generateTexture(Bitmap bmp,Etexture tex,int mid){
			//tempに保存
			GL_generatePacket packet = new GL_generatePacket();
			// Called with _sync held by the loader; the packet waits in _generatePacket until the
			// GL thread uploads it.
			packet.bmp = bmp;
			packet.tex = tex;
			packet.mid = mid;
			_generatePacket.add(packet);
		}
	}




	//======================================================================================================================================
	// singleton
	//======================================================================================================================================
	private static TextureManager _instance = null;
	/**
	 * Each call replaces the instance, and instance() returns null until init() has run.
	 */
	public static void init(){ _instance = new TextureManager();}
	public static TextureManager instance(){ return _instance; }
	//------------------------------------------------------------------------------------------
	// constructor
	//------------------------------------------------------------------------------------------
	private TextureManager() {
		//変数初期化
		_LD 		= new LoadingDialog();
		// _generatePacket and _removePacket are final and built with the field, so only these four
		// need setting here.
		_thread		= new ThreadManage();
		_buf		= new Buffer();
		_reCreate 	= false;
		_filter 	= true;
		//
		this.setTexState(true);//Antialias
	}
	//------------------------------------------------------------------------------------------
	// GL_generateTexture
	//------------------------------------------------------------------------------------------
	private void GL_generateTexture(GL10 gl10){
		// Runs on the GL thread and drains all queued packets in one call, oldest first, while
		// holding _sync.
		synchronized (_sync){
			while(_generatePacket.size() >0){
				//
				GL_generatePacket packet = _generatePacket.get(0);
				_generatePacket.remove(0);
				// A null packet stops this pass; any packets queued behind it wait for the next
				// GL_update.
				if (packet == null){
					break;
				}
				//
				Bitmap bmp 	= packet.bmp;
				Etexture tex = packet.tex;
				int mid		= packet.mid;
				//
				if(bmp != null){
					//Bitmapから生成
					int sizex = 8;      //OpenGLには2^n size必須
					int sizey = 8;      //OpenGLには2^n size必須
					// Each side grows from 8 by doubling to the next power of two, capped at 2048:
					// a 300-pixel width gives 512, a 5-pixel one stays 8.
					int w     = bmp.getWidth();
					int h     = bmp.getHeight();
					//
					//最低8:max2048
					while(sizex < 2048 && w>sizex)sizex*=2;
					while(sizey < 2048 && h>sizey)sizey*=2;
					//
					if(2048 < w){
						// A side over 2048 cannot fit the padded size, so the upload stops with an
						// exception instead of writing a texture.
						Log.e("textureError", "2048<w "+" "+ tex._pack.NAME);
						throw new RuntimeException();
					}
					if(2048 < h){
						Log.e("textureError", "2048<h "+" "+ tex._pack.NAME);
						throw new RuntimeException();
					}
					//
					tex._width = w;
					// _width and _height keep the real bitmap size and _sizex and _sizey the
					// padded one; getTextureWidth and getTextureHeight use the real size.
					tex._height= h;
					tex._sizex = sizex;
					tex._sizey = sizey;
					//
					//bitmapからテクスチャ生成
					int[] n = new int[1];
					// The new id is stored in the Etexture the loader registered, replacing its
					// -1, so render_basic can bind it.
					gl10.glGenTextures(1, /*num textures*/ n, 0 /*offset*/);// Generate one texture pointer...
					gl10.glBindTexture(GL10.GL_TEXTURE_2D, n[0]);       	// bind it to
					tex._texid = n[0];
					//スムーズ設定(ローパスフィルター設定)
					if(tex._filter){
						// Filtered textures sample linearly when scaled, and both modes clamp at
						// the edges.
						gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_ENV_COLOR, -1.0f);
						gl10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );//expand
						gl10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);//shrink
						gl10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE );//横方向に引き延ばさない(黒線取得用)
						gl10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE );//縦方向に引き延ばさない(黒線取得用)
					}else{
						//ドット絵
						gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_ENV_COLOR, -1.0f);
						// With filtering off, nearest sampling keeps pixel art sharp when it is
						// scaled.
						gl10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST );// expand
						gl10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);// shrink
						gl10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE );//横方向に引き延ばさない(黒線取得用)
						gl10.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE );//縦方向に引き延ばさない(黒線取得用)
					}
					//テクスチャ情報登録(android用ソースではtextureに対しtexture情報保持)
					MyUtil.nativetexload(bmp, tex._width, tex._height, tex._sizex, tex._sizey);
					// A bitmap loaded or drawn here is recycled once it is uploaded; the one the pack
					// was handed is kept for a reload.
					if(bmp != tex._pack._setting_texture) bmp.recycle();
				}
				// The count was set when the loader registered the texture; the upload keeps it.
				MesPack pack = tex._pack;
				// A null bitmap still reaches this log, so a texture whose image failed to load
				// keeps _texid -1.
				if(pack != null ){
					MyLogWriter.log("texload", "mid["+mid+"]"+pack.TEXPATH+"   "+ tex._createCnt);
				}
			}
		}
	}
	//------------------------------------------------------------------------------------------
	//  GL_removeTexture
	//------------------------------------------------------------------------------------------
	private void GL_removeTexture(GL10 gl10){
		// Runs on the GL thread and deletes every id queued by deleteTexture, oldest first.
		synchronized (_sync){
			Vector<Integer> removePacket  = _removePacket;
			while(removePacket.isEmpty() == false){
				//
				int texid = removePacket.get(0);
				removePacket.remove(0);
				//
				int[] id = {texid};
				gl10.glDeleteTextures(1, id, 0);
			}
		}
	}
	//----------------------------------------------------------------------------------------------
	// テクスチャ生成破棄の処理をGLthreadで行う
	// Loopfunc1 GLThread
	//----------------------------------------------------------------------------------------------
	public void GL_update(GL10 gl10){
		// Queued deletions are done before new uploads in the same call.
		GL_removeTexture(gl10);
		GL_generateTexture(gl10);
	}

	//-----------------------------------------------------------------------------------------------
	//GL初期設定用
	//-----------------------------------------------------------------------------------------------
	public void changeGL(GL10 gl10,int gamew ,int gameh, int realw, int realh,float rg,float ox,float oy){
		// Sets the fixed GL state for 2D drawing: blending with source alpha, textures on, vertex
		// and texture-coordinate arrays on, depth, lighting and culling off.
		synchronized (_sync){
	        gl10.glShadeModel(GL10.GL_FLAT);
	        //
	        // 不要なチューニング解除
	        gl10.glDisable(GL10.GL_DITHER);
	        gl10.glDisable(GL10.GL_LIGHTING);
	        gl10.glDisable(GL10.GL_DEPTH_TEST);
	        gl10.glDisable(GL10.GL_MULTISAMPLE);
	        gl10.glDisable(GL10.GL_CULL_FACE);
	        gl10.glDisable(GL10.GL_POINT_SMOOTH);
	        gl10.glDisable(GL10.GL_LINE_SMOOTH);
            gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);

	        //
	        // 必要モード有効化
	        gl10.glEnable(GL10.GL_BLEND);
	        gl10.glEnable(GL10.GL_TEXTURE_2D);
	        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        //
	        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	        // The viewport covers the real surface in pixels while the projection below uses game
	        // units, so the game area is stretched onto the screen.
	        gl10.glViewport(0, 0, realw, realh);
	        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	        gl10.glClearColor(1, 1, 1, 1);
	        //
	        //positionを計算(上下左右の支配域。)
	        gl10.glMatrixMode(GL10.GL_PROJECTION);//行列初期化
	        gl10.glLoadIdentity();
	        //
	        //ただし誤差が発生幅なので下の単位が変更
	        float r2 = (rg==0)?0:1f/rg;
	        // The margins are divided by rg, and rg 0 gives no margin: with rg 2 and ox 40, the
	        // projection runs from -20 to gamew + 20.
	        float ox2 = ox * r2;
	        float oy2 = oy * r2;
	        // Bottom is gameh + oy2 and top is -oy2, so y grows downward and game coordinates
	        // start at the top-left.
	        gl10.glOrthof(0-ox2, gamew + ox2, 0+gameh+oy2, 0-oy2, -1000, 1000);
	        //
	        gl10.glMatrixMode(GL10.GL_MODELVIEW);
	        gl10.glLoadIdentity();
	        //
	        float[] vertices = {
	            0.0f, 0.0f,
	            0.0f, 1.0f,
	            1.0f, 0.0f,
	            1.0f, 1.0f,
	        };
	        //
	        final FloatBuffer vertexBuffer = makeFloatBuffer(vertices);
	        // The unit square serves as both the vertex and the texture coordinates; render_basic
	        // keeps this vertex array and scales it through each sprite's pose matrix.
	        final FloatBuffer textureBuffer = makeFloatBuffer(vertices);
	        //
	        gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
	        // This default texture-coordinate array is replaced by each sprite's own buffer in
	        // render_basic.
	        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		}
	}
	private FloatBuffer makeFloatBuffer(float[] arr){
        // Direct, native-order memory is needed for buffers passed to GL; each float takes 4
        // bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        // Rewinding after put makes GL read the array from its first element.
        fb.position(0);
        return fb;
    }

	//----------------------------------------------------------------------------------------------
	//(for NO debug)正常状態等確認用律儀に状態確認しない
	//----------------------------------------------------------------------------------------------
	public void render_basic(GL10 gl10 ,E2dKeyFrame data ,float offset_x ,float offset_y ){

		//再生成中は停止
		if(_reCreate){
			// During a reload the cached texture ids may not exist in the new context, so nothing
			// is drawn.
			return;
		}

		// Alpha is 0 to 255, so only values under 0.255, in practice 0, are skipped.
		if(data._alpha / 255f < 0.001f){
			//透明は描画スキップ
			return;
		}
		//
		float sx = data._scalex;
		float sy = data._scaley;
		//
		int x = (int)(data._x + offset_x);
		int y = (int)(data._y + offset_y);
		int w = data.w();
		int h = data.h();
		w = (int)(w * sx);
		// The scaled size is truncated to whole units, so a 10-unit sprite at scale 0.05 gives 0
		// and is skipped below.
		h = (int)(h * sy);
		//範囲チェック
		if(!(w >= 1 && h >= 1))				{
			// Only sprites at least 1 unit wide and high are drawn.
			return;
		}
		//左画面外
		if(!(x + w >= 0 && y + h >= 0))		{
			// The sprite is skipped when its right or bottom edge is left of or above the screen.
			return;
		}
		//右画面外
		int sw = UtilPos.gameScreenW();
		int sh = UtilPos.gameScreenH();
		// Skipped only when x minus the width exceeds the screen width (or y minus height the
		// height), so the right and bottom checks allow one sprite size of margin.
		if(!(sw >= (x - w) && (sh >= y - h)))	{
			return;
		}
		//texture_char取得
		if(data._tempTC == null || data._tempTC._createCntChar <= 0){
			// The character is cached on the keyframe and fetched again only when missing or when
			// its count has dropped to 0 or below.
			EtextureCharcter tc = _buf.getCharcter(data._tex_manageid);
			data._tempTC = tc;
		}
		if(data._tempTC == null){
			MyLogWriter.log("NoTexture","EtextureCharcter :" + data._path);
			return;
		}
		//
		synchronized(_sync){
			//texture取得
			if(data._tempTex == null || data._tempTex._createCnt <= 0){
				// The texture is found through the character's path; a count of 0 or below, as
				// surfaceCreated sets on old entries, forces a new lookup.
				Etexture tex = _buf.getTexture(data._tempTC._path);
				data._tempTex = tex;
			}
			if(data._tempTex == null){
				MyLogWriter.log("NoTexture","Etexture :" + data._path);
				return;
			}
			//___________________________________________________________________________
			//
			//描画
			gl10.glBindTexture(GL10.GL_TEXTURE_2D, data._tempTex._texid);
			//
			//Color
			float r = data._R ;
			float g = data._G ;
			float b = data._B ;
			float a = data._alpha ;
			//
			r = r / 255 ; g = g / 255 ; b = b / 255 ; a = a / 255 ;
			// Colour and alpha are scaled from 0 to 255 into GL's 0 to 1 range.
			gl10.glColor4f(r,g,b,a);
			// A keyframe without its own texture-coordinate buffer is not drawn.
			final FloatBuffer textureBuffer 	= data.fb();
			if(textureBuffer != null){
				textureBuffer.position(0);
				gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		        //-------------------------------------------------------------------------------------------------
				//姿勢行列の再計算
		        //-------------------------------------------------------------------------------------------------
				if(data._pose_reset){
					// The pose is built only when the keyframe asks for it; otherwise the stored
					// matrix is reused even if x or y have changed.
					data._pose_reset = false;
					float half_x = w * 0.5f;
					float half_y = h * 0.5f;
					Matrix.setIdentityM(temp,0);
					if(data._center){
						// Subtracting the character's _sx and _sy moves the region's origin to the
						// sprite position; when centred, the later -half shift places the quad's
						// centre there.
						Matrix.translateM(temp, 0, (float)(x + data._opx - data._tempTC._sx), (float)(y + data._opy - data._tempTC._sy), 0.0f);
					}else{
						// Without centring, the half-size shift followed by -half keeps the
						// top-left at the position while rotation and flip turn about the quad's
						// centre.
						Matrix.translateM(temp, 0, (float)(x + data._opx - data._tempTC._sx) + half_x, (float)(y + data._opy - data._tempTC._sy) + half_y, 0.0f);
					}
					if(data._flip){
					    // Turning 180 degrees about Y mirrors the sprite horizontally.
					    Matrix.rotateM( temp, 0, 180, 0.0f, 1.0f, 0.0f);
					}
					Matrix.rotateM( temp, 0, data._rotate, 0.0f, 0.0f, 1.0f);
					Matrix.translateM(temp, 0, -half_x, -half_y, 0.0f);
					// The unit square is stretched to the scaled size times the keyframe's extra
					// _osx and _osy factors.
					Matrix.scaleM(temp, 0, w * data._osx, h * data._osy, 1.0f);
					//
					data._pose = temp.clone();
				}
				// The pose is applied inside a push and pop so the shared modelview matrix is
				// unchanged for the next sprite.
				gl10.glPushMatrix();
				gl10.glMultMatrixf(data._pose, 0);
				gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl10.glPopMatrix();
			}
		}
	}

	/**
	 * Scratch matrix shared by every render_basic call; its result is cloned so each keyframe owns
	 * its pose.
	 */
	private final float[] temp = new float[16];

	/**
	 * Stops the loader thread, waiting until it ends, and closes any loading dialog; pending
	 * requests stay queued for the next update().
	 */
	public void pause(){
		_thread.pause();
		_LD.dialogClose();
	}
	public void resume(){
		//処理無し
	}
	//----------------------------------------------------------------------------------------------
	// メモリ#############################################################
	//----------------------------------------------------------------------------------------------
	@Override
	public void destroy(){
		// Every locked method synchronizes on _sync, so the manager must not be used once this has
		// run.
		synchronized(_sync){
			_LD = null;
			_thread = null;
			if(_buf != null){
				_buf.destroy();
				_buf = null;
			}
		}
		_sync = null;
	}
	//---------------------------------------------------------------------------------------------
	//場面により
	//---------------------------------------------------------------------------------------------
	public void setTexState(boolean filter){
		// Takes effect for textures the loader creates after this call; textures already
		// registered keep their mode.
		_filter = filter;
	}
	//----------------------------------------------------------------------------------------------
	//テクスチャー全取得
	//----------------------------------------------------------------------------------------------
	public boolean chkTexSafe(){
		synchronized(_sync){
			// True only when no loader exists, no request is pending and no upload waits for the
			// GL thread; queued deletions are not checked.
			return (!_thread.isAlive() && _buf._createList.size() == 0 && _generatePacket.size() == 0);
		}
	}
	//----------------------------------------------------------------------------------------------
	//テクスチャー取得
	//----------------------------------------------------------------------------------------------
	public boolean chkTexSafe(String path){
		synchronized(_sync){
			// Reports whether the texture entry exists, which is true as soon as the loader
			// registers it, before the GL upload.
			return _buf.getTexture(path) != null;
		}
	}
	//----------------------------------------------------------------------------------------------
	//テキストデータからテクスチャ作成登録
	//----------------------------------------------------------------------------------------------
	public void createMessageTexture(String ID,String message,Paint paint){
		// A null message queues nothing; an ID already registered as a character only gains a
		// reference and its new text and paint are not used.
		synchronized(_sync){
			if(message != null){
				int mid = EtexManageID.path2Manageid(ID);
				EtextureCharcter charcter = _buf.getCharcter(mid);
				if(charcter == null){
					MesPack pack = new MesPack();
					pack._sx  = 0;
					pack._sy  = 0;
					pack._ex  = 0;
					pack._ey  = 0;
					pack.TEXPATH = ID;
					pack.NAME = ID;
					pack.MES  = message;
					pack.paint = paint;
					pack._setting_texture = null;
					_buf._createList.add(pack);
				}else{
					// Each later create call must be matched by a deleteTexture for the texture to
					// be released.
					charcter._createCntChar++;
				}
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	//テクスチャ登録
	//----------------------------------------------------------------------------------------------
	public void createTexture(String texpath){
		// Path and name are the same and the region is zero, which getTextureWidth and
		// getTextureHeight treat as the whole image.
		TEXINFO info = new TEXINFO();
		info.texpath = texpath;
		info.name    = texpath;
		info.sx = info.sy = 0;
		info.w  = info.h  = 0;
		info._setting_texture = null;
		createTexture(info);
	}
	//----------------------------------------------------------------------------------------------
	//テクスチャ登録
	//----------------------------------------------------------------------------------------------
	public void createTexture(String registName,Bitmap image){
		// The bitmap is handed to the manager: it is recycled at once when the name is already
		// registered, otherwise kept in the pack for uploads and reloads.
		TEXINFO info = new TEXINFO();
		info.texpath = registName;
		info.name    = registName;
		info.sx = info.sy = 0;
		info.w  = info.h  = 0;
		info._setting_texture = image;
		createTexture(info);
	}
	//----------------------------------------------------------------------------------------------
	//インスタンステクスチャ作成
	//----------------------------------------------------------------------------------------------
	public void createTexture(TEXINFO info){
		// Characters are keyed by name and textures by path, so several named regions of one path
		// share a single texture.
		String thisKey = info.texpath;
		String thisNAME = info.name;
		int sx = info.sx;
		int sy = info.sy;
		// The region end is start plus size: sx 16 with w 32 gives ex 48.
		int ex = info.w + info.sx;
		int ey = info.h + info.sy;
		Bitmap tex = info._setting_texture;
		//
		//制作依頼
		synchronized(_sync){
			int mid = EtexManageID.path2Manageid(thisNAME);
			//
			EtextureCharcter charcter = _buf.getCharcter(mid);
			if(charcter == null){
				//
				MesPack pack = new MesPack();
				pack._sx  = sx;
				pack._sy  = sy;
				pack._ex  = ex;
				pack._ey  = ey;
				pack.TEXPATH = thisKey;
				pack.NAME = thisNAME;
				pack.MES  = null;
				pack.paint = null;
				pack._setting_texture = tex;
				_buf._createList.add(pack);
			}else{
				charcter._createCntChar++;
				if(tex != null){
					// The image is not needed because the character is already registered, so it
					// is recycled here.
					tex.recycle();
				}
			}
		}
	}


	//----------------------------------------------------------------------------------------------
	//テクスチャ削除依頼
	//----------------------------------------------------------------------------------------------
	public void deleteTexture(String name){
		// Lowers the character's count and, when it reaches zero, lowers its texture's count; the
		// GL id is queued for deletion only when the texture's count reaches zero as well.
		synchronized (_sync) {
			int mid2 = EtexManageID.path2Manageid(name);
			boolean del = false ;
			EtextureCharcter elm = _buf._charcter.get(mid2);
			if(elm != null){
				elm._createCntChar--;
				// At zero the character is removed, so a later draw fetching it again finds
				// nothing.
				if(elm._createCntChar == 0){
					del = true ;
					_buf._charcter.remove(mid2);
				}

				// A count below zero means more deletes than creates, and the call fails with an
				// exception.
				if(elm._createCntChar < 0 )
					throw new RuntimeException();
			}else{
				// Not registered yet: the request still waiting in the create list is taken back.
				for(Iterator<MesPack> it = _buf._createList.iterator(); it.hasNext();){
					if(name.equals(it.next().NAME)){
						it.remove();
						break;
					}
				}
			}

			if(del){
				// The character's path leads to the shared texture whose count is lowered for this
				// character.
				String StringPath = elm._path;
				// The loader keyed the texture without a leading '/'.
				if(StringPath != null && StringPath.startsWith("/")) StringPath = StringPath.substring(1);
				int mid = EtexManageID.path2Manageid(StringPath);
				Etexture ev = _buf._texture.get(mid);

				if(ev != null){
					ev._createCnt--;
					//
					if(ev._pack != null){
						MyLogWriter.log("deletetex",ev._pack.NAME + "   "+(ev._createCnt));
					}
					//
					if(ev._createCnt==0){
						// The id is deleted on the GL thread by GL_removeTexture; removing the
						// entry now makes later lookups miss it at once.
						_removePacket.add(ev._texid);
						_buf._texture.remove(mid);
					}

					// As with characters, a texture count below zero fails with an exception.
					if(ev._createCnt < 0){
						throw new RuntimeException();
					}
				}
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	// texture情報取得
	//----------------------------------------------------------------------------------------------
	public int getTextureHeight(int manageID){
		// Returns 0 when the character or its texture is missing.
		int _height = 0;
		EtextureCharcter tc = _buf.getCharcter(manageID);
		if (tc != null) {
			Etexture tex = _buf.getTexture(tc._path);
			if (tex != null) {
				float texh = ((tc._sy > 0) ? tc._sy : 0);
				// A positive _ey is the region's end, otherwise the full texture height: sy 16
				// with ey 48 gives 32, and sy 0 with ey 0 on a 100-high texture gives 100.
				texh = ((tc._ey > 0) ? tc._ey : tex._height) - texh;
				_height = (int) texh;
			}
		}
		return _height;
	}
	public int getTextureWidth(int manageID){
		// Same rule on the x axis with _sx, _ex and the texture's real width.
		int _width = 0;
		EtextureCharcter tc = _buf.getCharcter(manageID);
		if (tc != null) {
			Etexture tex = _buf.getTexture(tc._path);
			if (tex != null) {
				float texw = ((tc._sx > 0) ? tc._sx : 0);
				texw = ((tc._ex > 0) ? tc._ex : tex._width) - texw;
				_width = (int) texw;
			}
		}
		return _width;

	}

	//----------------------------------------------------------------------------------------------
	//メインスレッド(onDrawFrame=update)###############################################
	//----------------------------------------------------------------------------------------------
	// create_thread update
	//----------------------------------------------------------------------------------------------
	public boolean running(){
		//loadingCheck
		if(_LD != null){

			// During a reload the dialog is shown until every pack is uploaded; outside a reload
			// any dialog is closed.
			if(_reCreate){
				// 再生成が完了していればダイアログは出さない
				if(chkTexSafe()){
					// Clearing the flag lets render_basic draw again with the reloaded textures.
					_reCreate = false;
				}else{
					// Called on each frame until the reload completes; see dialogCreate for why
					// small reloads show nothing.
					_LD.dialogCreate();
				}
			}else{
				// dialogClose is harmless when no dialog exists, so it is called on every frame
				// outside a reload.
				_LD.dialogClose();
			}
		}
		//
		// update
		if(_thread != null){
			// Starts or reaps the loader thread; the method then returns true while uploads or
			// deletions still wait for GL_update.
			_thread.update();
		}
		//
		return !(_generatePacket.size() == 0  && _removePacket.size() == 0);
	}

	//----------------------------------------------------------------------------------------------
	// for onSurfaceCreated
	//----------------------------------------------------------------------------------------------
	public void surfaceCreated(){
		//
		synchronized(_sync){
			//キャッシュなったので取り直し
			SparseArray<Etexture> textMap = _buf._texture;
			// Empties the texture table one entry at a time; the loop runs while at least one
			// entry remains.
			int MAX = 1;
			while(MAX <= textMap.size()){
				int key = textMap.keyAt(0);
				Etexture elm  = textMap.get(key);
				textMap.remove(key);
				if(elm != null){
					MesPack pack = elm._pack;
					// A reloaded pack does not count its character again.
					pack._reload = true;
					// A count of 0 makes render_basic drop cached references to this old entry and
					// look up the new one the loader creates.
					elm._createCnt = 0;
					_buf._createList.add(pack);
				}
			}
			textMap.clear();
			_reCreate = true;
			// The number of packs to reload sets the dialog maximum; 10 or more shows a progress
			// dialog.
			_LD._reCreateMax = _buf._createList.size();
		}
	}

	//----------------------------------------------------------------------------------------------
	// 残テクスチャ用チェック(Debug)
	//----------------------------------------------------------------------------------------------
	public void view_remaining(){
		// Logs the numbers of pending uploads, pending deletions and registered textures.
		Log.e("remaing_create","num:"+_generatePacket.size());
		Log.e("remaing_remove","num:"+_removePacket.size());
		Log.e("remaing_have","num:"+_buf._texture.size());
	}
}
