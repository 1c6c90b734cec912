package jp.ralvavex.ooformation.king8.main;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnimationFrames {

	public int restartPending;
	public int[] indexMap;
	public String[] texts;
	public int textCount;
	public Bitmap[] bitmaps;
	public int imageCount;
	public SpriteSlot[] sprites;
	public int frameCount;
	public int finished;
	public int loop;
	public int currentFrame;
	public int frameStep;
	public GameCanvas game;
	public int animIndex;
	public int offsetX;
	public int offsetY;
	public int layer;
	public JSONArray json;


	public AnimationFrames(GameCanvas game, String number, int nanimation_type, int ianimIndex, int ioffsetX, int ioffsetY, int animLevel,int n, int[] imap){
		indexMap = new int[n];
		for(int i=0;i!=n;i++){
			indexMap[i] = imap[i];
		}
		load( game, number, nanimation_type, ianimIndex, ioffsetX, ioffsetY, animLevel);
	}

	public AnimationFrames(GameCanvas game, String number, int nanimation_type, int ianimIndex, int ioffsetX, int ioffsetY, int animLevel ){
		load( game, number, nanimation_type, ianimIndex, ioffsetX, ioffsetY, animLevel);
	}

	public AnimationFrames(GameCanvas game, String number, int nanimation_type, int ianimIndex, int ioffsetX, int ioffsetY, int animLevel, int n, String[] strs ){
		textCount = n;
		texts = new String[n];
		for( int i=0;i!=n;i++){
			texts[i] = strs[i];
		}

		load( game, number, nanimation_type, ianimIndex, ioffsetX, ioffsetY, animLevel);
	}

	public void release(){


		for(int i=0;i!=imageCount;i++){
			game.releaseBitmap( bitmaps, i );
		}
		bitmaps = null;
		imageCount = 0;

		for(int i=0;i!=frameCount;i++){
			sprites[i] = null;
		}

		sprites = null;
		frameCount = 0;

		json = null;

		indexMap = null;

		for( int i=0;i!=textCount;i++){
			texts[i] =null;
		}
		texts = null;
		textCount = 0;
	}

	public void setLoopMode( int mode ){
		loop = mode;
	}

	public void load( GameCanvas g, String number, int nanimation_type, int ianimIndex, int ioffsetX, int ioffsetY, int ianimLevel){
		
		byte[] dat=null;

		if( nanimation_type==0){

			PackFile f = new PackFile( g.view.context );
			f.open( 3,number);
			f.openInput();
			
			dat = new byte[ f.available() ];
			f.readFully(dat);
			f.close();
		}else{
			String fname = String.format("anime/%s", number );
			dat = g.packFiles[2].readEntry(fname);
		}

		frameCount = 0;
		sprites = null;
		imageCount = 0;
		bitmaps = null;
		game = g;
		animIndex = ianimIndex;
		offsetX=ioffsetX;
		offsetY=ioffsetY;

	    loop =0;
	    currentFrame =0;
	    frameStep =1;
		finished = 0;
		layer = ianimLevel;
	    frameStep =2;
		restartPending =0;

		try {
			json = new JSONArray( new String (dat) );
			JSONObject anim_json = json.getJSONObject(animIndex);
			JSONArray ary_images = anim_json.getJSONArray("images");
			imageCount = ary_images.length();
			bitmaps = new Bitmap[imageCount];

			for( int i=0;i!=imageCount;i++){

				String fname = ary_images.getString(i);
				if( nanimation_type==0){

					PackFile f = new PackFile( g.view.context );
					f.open( 3,fname);
					f.openInput();
					dat = new byte[ f.available() ];
					f.readFully(dat);
					f.close();

				}else if( nanimation_type == 1){
					fname = String.format("anime/%s", fname );
					dat = g.packFiles[2].readEntry(fname);

				}else if( nanimation_type == 2){
					if( g.findText(fname,"card_",0) == 0 ){
						// "card_" 画像は名前の番号から indexMap 経由で読み込む
						g.extractText(fname, 5, 9);
						int j = Integer.parseInt(g.extractedText);

						int k = indexMap[j-1]-1;

						g.loadBitmap( bitmaps, i, k+2885, 1, 360, 540 );
						continue;
					}else{
						fname = String.format("anime/%s", fname );
						dat = g.packFiles[2].readEntry(fname);
					}

				}else if( nanimation_type == 3){
					fname = String.format("anime/%s", texts[i] );
					dat = g.packFiles[2].readEntry(fname);

				}

				g.decodeBitmap( bitmaps, i, dat );
				
			}
		} catch (JSONException e) {
		}

	}
	public void advance(){
		currentFrame += frameStep;
	}

	public void restart(){
		restartPending = 1;
	}

	public void update(){

		if( json != null ){


			try {
				JSONObject anim_json = json.getJSONObject(animIndex);

				JSONObject animation_json = anim_json.getJSONObject("animation");

				JSONArray frames_ary = animation_json.getJSONArray("ssa");
				int flength = frames_ary.length();

				if( restartPending  != 0 ){
					currentFrame = flength;
					restartPending = 0;
				}

				if( currentFrame >= flength ){
					currentFrame = flength-1;
					finished =1;
					if( loop != 0 ){
						currentFrame = 0;
					}
				}



				JSONArray frame_ary = frames_ary.getJSONArray(currentFrame);
				int fary = frame_ary.length();

                for(int i=0;i!=frameCount;i++){
                	sprites[i] = null;
                }

                sprites = null;

				frameCount = fary;
				sprites = new SpriteSlot[frameCount];

				for(int i=0;i!=fary;i++){
					JSONArray ary = frame_ary.getJSONArray(i);
					int length = ary.length();
					ary.getInt(0);
					int iidx =ary.getInt(1);
					int neko =ary.getInt(2);
					int prio =ary.getInt(3);
					int ascl =ary.getInt(4);
					int aime =ary.getInt(5);
					float px =Float.valueOf(ary.getString(6));
					float py =Float.valueOf(ary.getString(7));
					float al =Float.valueOf(ary.getString(8));
					float sx =Float.valueOf(ary.getString(9));
					float sy =Float.valueOf(ary.getString(10));
					int kr=0;
					int cb=0;
					int js=0;
					int tx=0;
					float tl=1F;
					if(length >11 )kr =ary.getInt(11);
					if(length >12 )cb =ary.getInt(12);
					if(length >13 )js =ary.getInt(13);
					if(length >14 )tx =ary.getInt(14);
					if(length >15 )
						tl =Float.valueOf(ary.getString(15));

					 SpriteSlot slot_t = new SpriteSlot(bitmaps[iidx],(int)px+offsetX,(int)py+offsetY,neko,prio,ascl,aime,layer,0);
					 sprites[i] = slot_t;
					 slot_t.alpha = tl;

					 if( al != 0 || sx!=1 || sy!=1 || js!=0 || tx !=0 ){
						 slot_t.drawMode = 6;
						 slot_t.loffsetX = kr;
						 slot_t.loffsetY = cb;

						 if( js!=0){
							 sx = -1F*sx;
						 }
						 if( tx!=0 ){
							 sy = -1F*sy;
						 }

						 slot_t.sxs = sx;
						 slot_t.sys = sy;

						 // ラジアンを度に変換
						 slot_t.angle = (float)al*180F/3.14F;

					 }else{
						 slot_t.x -=kr;
						 slot_t.y -=cb;

					 }

                     game.drawSprite(slot_t);
				}


			} catch (JSONException e) {
			}

			}

	}
}
