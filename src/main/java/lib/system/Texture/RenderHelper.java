/*
 * Draw list for one layer: parts register by unique id, and rendering() sorts the visible,
 * non-transparent ones by descending z-order, draws them through TextureManager, then draws child
 * helpers with this layer's offset added to the scroll. The sorted list is rebuilt only after
 * zSortRequest(), and update() reports whether this layer or any child has a pending render
 * request.
 */
package lib.system.Texture;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

import lib.system.Texture.core.E2dKeyFrame;
import lib.system.Texture.core.TextureManager;
import lib.system.core.MyLogWriter;
import lib.system.entry.Util;

public class RenderHelper extends Util{
    private static final int	ORDER_LIMIT = 999;
    private		SparseArray<E2dCharcter>	_manage_buf = null;
    private		ArrayList<RenderHelper>		_child = null;
    /**
     * Sorted parts followed by null padding; starts at 50 slots and grows by 30.
     */
    private		E2dKeyFrame[]				_order = null;
    private		boolean						_zsortRequest=false;
    private		boolean						_renderRequest=false;
    private		float						_scrollX = 0;
    private		float						_scrollY = 0;
    private		float						_posX = 0;
    private		float						_posY = 0;

    // Order Comparator
    private final Comparator<Object> comp = new Comparator<Object>() {
        public int compare(Object obj1, Object obj2)
        {
            int a = 0;
            int b = 0;
            E2dCharcter i1 = (E2dCharcter)obj1;
            E2dCharcter i2 = (E2dCharcter)obj2;
            if(i1!=null)a = i1.zorder();
            if(i2!=null)b = i2.zorder();
            return b-a;
        }
    };

    public RenderHelper(){
        _order = new E2dKeyFrame[50];
        _manage_buf = new SparseArray<E2dCharcter>();
    }
    @Override
    synchronized public void destroy(){
        // Clearing _order first makes zsort() and renderStep1() return early during and after
        // teardown.
        _order = null;
        if(_manage_buf!=null){
            int i;
            int size = _manage_buf.size();
            // Each part removes itself from _manage_buf as it is destroyed, so walk from the end.
            for(i = size-1; 0<=i; i--){
                int key = _manage_buf.keyAt(i);
                E2dCharcter e = _manage_buf.get(key);
                if(e!=null){
                    e.destroy();
                }
            }
            _manage_buf.clear();
        }
        _manage_buf = null;
        _child = null;
    }
    public void addChild(RenderHelper r){
        if(_child==null){
            _child = new ArrayList<RenderHelper>();
        }
        _child.add(r);
    }
    protected synchronized void add(E2dCharcter object){
        // After destroy() the registry is gone and registration is ignored.
        if(null!=_manage_buf){
            _manage_buf.put(object.unique(), object);
        }
    }
    protected synchronized void remove(E2dCharcter object){
        if(null!=_manage_buf){
            _manage_buf.remove(object.unique());
        }
    }
    private synchronized void zsort(){
        // Between requests the previous list is reused, so parts added, hidden or faded since then
        // keep their old place in it.
        if(!_zsortRequest)return;
        if(null == _manage_buf)return;
        if(null == _order)return;
        _zsortRequest = false;

        int size = _manage_buf.size();
        int cnt = 0;
        int i;
        for(i = 0; i<size; i++){
            int key = _manage_buf.keyAt(i);
            E2dCharcter e = _manage_buf.get(key);
            // Hidden parts and parts with alpha 0 are left out.
            if(e.visible()&&0<e.alpha()){
                _order[cnt] = e;
                cnt++;
                // grow the order buffer before it fills up
                if(_order.length-1<=cnt){
                    int work = _order.length+30;
                    E2dKeyFrame[] o = new E2dKeyFrame[work];
                    int tt;
                    for(tt = 0; tt<_order.length;tt++){
                        o[tt]=_order[tt];
                    }
                    _order = o;
                }
            }
        }
        // The limit only logs; the list is not capped.
        if(ORDER_LIMIT<cnt){
            MyLogWriter.log("RenderHelper","(ORDER_LIMIT<SIZE)");
        }
        // Stale entries past cnt are cleared so parts dropped from the list are not drawn.
        for(i = cnt;i<_order.length;i++){
            _order[i] = null;
        }
        // Arrays.sort is stable, so equal z-orders keep ascending id order, which is creation
        // order.
        Arrays.sort(_order, comp);
    }

    private synchronized void renderStep1(GL10 gl10,float scrollX,float scrollY){
        if(null == _order){
            return;
        }
        TextureManager t = TextureManager.instance();
        for(E2dKeyFrame e : _order){
            if(e!=null){
                t.render_basic(gl10, e, scrollX, scrollY);
            }
        }
    }

    private void renderStep2(GL10 gl10,float scrollX,float scrollY) {
        if(null==_child){
            return;
        }
        for(RenderHelper r : _child){
            r.rendering(gl10,scrollX,scrollY);
        }
    }

    public void rendering(GL10 gl10,float scrollX,float scrollY){
        zsort();
        // The incoming scroll is stored before this layer's offset is added, so posX()/posY() give
        // this layer's absolute offset as of the last render.
        _scrollX = scrollX;
        _scrollY = scrollY;
        scrollX += _posX;
        scrollY += _posY;
        renderStep1(gl10,scrollX, scrollY);
        // The request clears after this layer draws, before its children draw.
        _renderRequest = false;
        renderStep2(gl10,scrollX, scrollY);
    }

    synchronized public void zSortRequest() {
        _zsortRequest = true;
    }
    synchronized public void renderRequest() {
            _renderRequest = true;
        }
    synchronized public boolean update(){
        boolean up = false;
        if(_renderRequest) {
            up = true;
        }else{
            if(_child!=null){
                for(RenderHelper r : _child){
                    // Any child with a pending request makes the whole tree report true; the
                    // search stops at the first.
                    if(r.update()){
                        up = true;
                        break;
                    }
                }
            }
        }
        return up;
    }
    public void setPos(float x, float y) {
        _posX = x;
        _posY = y;
    }
    public float posX(){return _scrollX + _posX;}
    public float posY(){return _scrollY + _posY;}
}
