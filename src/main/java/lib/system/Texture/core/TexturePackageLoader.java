/*
 * Loads a UTF-8 text asset and splits it into rows, either one row per CSV line or one row per XML
 * child element. Each row becomes a TEXINFO holding path, name, x, y, width and height. The list
 * is stored, and each entry is passed to the TextureManager singleton to create a texture.
 * destroy() later deletes those textures by name. _texinfo is assigned before any early return, so
 * destroy() is always safe to reach after construction.
 */
package lib.system.Texture.core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lib.system.core.MyAssest;
import lib.system.entry.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ロード処理
 */
public class TexturePackageLoader extends Util {
	
    // 1行分のメモリ
    public class STEP {
    	/**
    	 * Columns of one row in fixed order: 0 is the texture path, 1 the name, and 2 to 5 are x,
    	 * y, width and height as read by the constructor.
    	 */
    	public ArrayList<String> _step = new ArrayList<String>();
    }
    
    // ロード情報
    private Vector<TEXINFO> _texinfo = null;
    
    /**
     * コンストラクタ
     * @param filename  ファイル名
     * @param XML       trueの場合XML形式でロードする
     */
	public TexturePackageLoader(String filename, boolean XML) {
		// 初期化
		byte[] data       = null;
		// Stays null when the asset cannot be loaded or decoded; both parsers then add no rows.
		String full_script = null;
		{
			// An UnsupportedEncodingException is swallowed, leaving full_script null, so the size
			// check below ends construction with an empty list.
			try
			{
				// 読み込み
				data = MyAssest.load(filename, false, "UTF-8", "UTF-8");
				// 未指定の場合は終了
				if( data == null ){
					full_script = null;
				} else {
					// 文字列へ変換する
					full_script = new String(data, "UTF-8");
				}
			} catch(UnsupportedEncodingException e){};
		}
		// 文字列分解
		Vector<STEP> spData = new Vector<STEP>();
		{
			// An IOException from the CSV reader is swallowed, so any rows added before it are
			// still used.
			try{
				// テキストデータからCSVデータへ変更する
				if( XML ){
					readXml(full_script, spData);
				} else {
					readCsv(full_script, spData);
				}
			} catch(IOException e){};
		}
        // 情報を記憶する
		_texinfo = new Vector<TEXINFO>();
		// 取り込みに失敗した場合は終了
		if( data == null || spData.size() < 1 ){
			// _texinfo is already an empty vector here, so a failed load still lets destroy() run
			// without creating or deleting anything.
			return;
		}
 		// テクスチャ情報を作成してキューへ登録する
		for(int i = 0; i < spData.size(); ++i ){
			// テクスチャ情報を作成して保管庫へ登録
			TEXINFO info = new TEXINFO();
			// Missing columns read as "" and getInt turns "" or any non-integer into -1; for
			// example the CSV line "a.png,tex1,0,0,64" gives h = -1.
			info.texpath = getString(spData, i, 0);
			info.name    = getString(spData, i, 1);
			info.sx      = getInt(getString(spData, i, 2));
			info.sy      = getInt(getString(spData, i, 3));
			info.w       = getInt(getString(spData, i, 4));
			info.h       = getInt(getString(spData, i, 5));
			// リストへ
			_texinfo.add(info);
		}
		// ロード処理
		doLoading();
	}

    /**
     * テクスチャのロード
     */
	private void doLoading(){
		// テクスチャ保管庫を取得
		TextureManager tm = TextureManager.instance();
		// ロード情報を元にロードする
		for(int i = 0; i < _texinfo.size(); ++i ){
			// Textures are created in row order, one createTexture call per entry.
			TEXINFO info = _texinfo.get(i);
			// テクスチャをロード
			tm.createTexture(info);
		}
	}

	/**
     * 破棄処理
     */
	@Override
	public void destroy(){
		// テクスチャ保管庫を取得
		TextureManager tm = TextureManager.instance();
		// ロード情報を元に削除する
		for(int i = 0; i < _texinfo.size(); ++i ){
			// Each stored name is passed to deleteTexture, so every texture created by this loader
			// is removed.
			TEXINFO info = _texinfo.get(i);
			// 1つずつ削除
			tm.deleteTexture( info.name );
		}
	}

    /**
     * 文字列をパースする
     * @param src   ソース文字列
     * @param data  [out]本文情報
     */
    private void readCsv(String src, Vector<STEP> data) throws IOException {
        // A null source adds no rows and throws nothing.
        if( src != null ){
            // 空白の置換(戻り値は未使用)
            src.replaceAll("\u3000"," ");
            src.replaceAll("/t"," ");
            // 行ごとに分解します。
            {
            	// The flag defers the failure so that close() is still attempted before the
            	// IOException is thrown.
            	boolean error = false;
                BufferedReader br = null;
                // 読み込み
                try{
                    StringReader reader = new StringReader(src);
                    br = new BufferedReader( reader );
                    // １行読み込み
                    String line;
                    // Every line becomes a row, blank ones included, because "".split(",") gives
                    // one "" element. split also drops trailing empty fields, so "a.png,t,1,2,,,"
                    // yields only four columns.
                    while((line = br.readLine()) != null) {
                    	STEP step = new STEP();
                        // 読み取ったデータをカンマ区切りで分割して保管します。
                        String[] token = line.split(",");
                        for(String element : token){
                            step._step.add(element);
                        }
                        // リストへ登録
                        data.add(step);
                    }
                } catch(IOException e){ error = true;}
                // br is always set by this point, because creating a StringReader over a non-null
                // string does not throw.
                try{br.close();} catch(IOException e){ error = true;}
                if( error ){
                	throw new IOException();
                }
            }
        }
    }

    /**
     * 文字列をパースする
     * @param src   ソース文字列
     * @param data  [out]本文情報
     */
    private void readXml(String src, Vector<STEP> data) throws IOException {
    	if( src != null ){
    	    try{
	    		DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
	    		// DOCTYPE宣言を拒否して外部実体を読み込ませない(未対応の環境では無視)
	    		try{
	    			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    		} catch(ParserConfigurationException e){}
	    		DocumentBuilder        builder  = factory.newDocumentBuilder();
	    		// The text is encoded again as UTF-8, the XML default, before parsing.
	    		InputStream            bais     = new ByteArrayInputStream( src.getBytes("UTF-8") ); 
	    		Document               doc      = builder.parse(bais);
	    		// XMLからテクスチャパスを取得する
	    		Element        root       = doc.getDocumentElement();
	    		// The root's imagePath attribute is used as the path of every row; without it, the
	    		// path is "".
	    		Node           attr       = root.getAttributes().getNamedItem("imagePath");
	    		String         tex        = ""; 
	    		if( attr != null ){
	    			tex = attr.getNodeValue();
	    		}
	    		// 要素のリストを取得する
	    		NodeList nodeList = root.getChildNodes();
	    		for(int i = 0; i < nodeList.getLength(); ++i ){
	    			// ノード
	    			Node nd = nodeList.item(i);
	    			// アトリビュート
	    			NamedNodeMap attrs = nd.getAttributes();
	    			// Only element nodes have an attribute map; whitespace text and comment
	    			// children return null and are skipped. Only direct children of the root are
	    			// read.
	    			if( attrs != null ){
			    		STEP step = new STEP();
			    		// テクスチャ1枚分
			    		step._step.add(tex);
			    		{
				    		// A missing attribute is padded with "", so later values keep their
				    		// columns: without "x", x reads as -1 and y stays in the y column.
				    		attr = attrs.getNamedItem("name");
				    		if( attr != null ){
				    			step._step.add( attr.getNodeValue() );
				    		} else { step._step.add( "" ); }
				    		attr = attrs.getNamedItem("x");
				    		if( attr != null ){
				    			step._step.add( attr.getNodeValue() );
				    		} else { step._step.add( "" ); }
				    		attr = attrs.getNamedItem("y");
				    		if( attr != null ){
				    			step._step.add( attr.getNodeValue() );
				    		} else { step._step.add( "" ); }
				    		attr = attrs.getNamedItem("width");
				    		if( attr != null ){
				    			step._step.add( attr.getNodeValue() );
				    		} else { step._step.add( "" ); }
				    		attr = attrs.getNamedItem("height");
				    		if( attr != null ){
				    			step._step.add( attr.getNodeValue() );
				    		} else { step._step.add( "" ); }
			    		}
			            // リストへ登録
			            data.add(step);
	    			}
	    		}
			} catch (ParserConfigurationException e1) {
				// A parse failure is only printed; it happens before any row is added, so the
				// loader ends up empty.
				e1.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
    	}
	}

    /**
     * 行のデータを取得する
     */
    private String getString(Vector<STEP> data, int index, int element){
    	// index must be a valid row; an element outside the row's columns returns "" rather than
    	// throwing.
    	STEP step = data.get(index);
    	if( 0 <= element && element < step._step.size() ){
    		return step._step.get(element);
    	}
    	return "";
    }
    /**
     * Returns -1 for any text parseInt rejects, including "" and numbers with surrounding spaces.
     */
    private int getInt(String data){
        int num = -1;
        try {
            num = Integer.parseInt(data);
        } catch ( NumberFormatException e ) {
        }
    	return num;
    }
}
