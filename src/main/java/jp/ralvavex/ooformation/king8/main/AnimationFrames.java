/*
 * Loads a JSON animation description plus the images it lists, then draws one frame of it on each
 * update call through the GameCanvas. load fills bitmaps and json. update picks frame currentFrame
 * from the "ssa" list of the chosen animation and rebuilds sprites from that frame's entries.
 * advance moves the frame forward by frameStep between updates. The type number picks the source:
 * 0 reads plain asset files and the other types read "anime/" entries from game.packFiles[2];
 * release hands the bitmaps back to the game and clears all state, after which update draws
 * nothing.
 */
package jp.ralvavex.ooformation.king8.main;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnimationFrames {

	/**
	 * Set by restart and consumed by the next update, which then treats the animation as having
	 * run past its last frame.
	 */
	public int restartPending;
	/**
	 * Only type 2 loads use this, to turn the number in a "card_" image name into a bitmap id;
	 * only the first constructor fills it.
	 */
	public int[] indexMap;
	public String[] texts;
	public int textCount;
	public Bitmap[] bitmaps;
	public int imageCount;
	public SpriteSlot[] sprites;
	public int spriteCount;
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


	/**
	 * Copies the first n entries of imap, so imap must hold at least n values.
	 */
	public AnimationFrames(GameCanvas game, String fileName, int nanimation_type, int ianimIndex, int ioffsetX, int ioffsetY, int animLevel,int n, int[] imap){
		indexMap = new int[n];
		for(int i=0;i!=n;i++){
			indexMap[i] = imap[i];
		}
		load( game, fileName, nanimation_type, ianimIndex, ioffsetX, ioffsetY, animLevel);
	}

	public AnimationFrames(GameCanvas game, String fileName, int nanimation_type, int ianimIndex, int ioffsetX, int ioffsetY, int animLevel ){
		load( game, fileName, nanimation_type, ianimIndex, ioffsetX, ioffsetY, animLevel);
	}

	/**
	 * Copies the first n names. Type 3 loads take image i's file name from texts[i] instead of the
	 * description, so n must cover every image listed there.
	 */
	public AnimationFrames(GameCanvas game, String fileName, int nanimation_type, int ianimIndex, int ioffsetX, int ioffsetY, int animLevel, int n, String[] strs ){
		textCount = n;
		texts = new String[n];
		for( int i=0;i!=n;i++){
			texts[i] = strs[i];
		}

		load( game, fileName, nanimation_type, ianimIndex, ioffsetX, ioffsetY, animLevel);
	}

	/**
	 * Hands each bitmap slot back through game.releaseBitmap, then drops every array; because json
	 * becomes null, later update calls return without drawing.
	 */
	public void release(){


		for(int i=0;i!=imageCount;i++){
			game.releaseBitmap( bitmaps, i );
		}
		bitmaps = null;
		imageCount = 0;

		for(int i=0;i!=spriteCount;i++){
			sprites[i] = null;
		}

		sprites = null;
		spriteCount = 0;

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

	/**
	 * Reads the description, resets playback state, then decodes every listed image in order, so
	 * bitmaps[i] matches the i-th name in "images".
	 */
	public void load( GameCanvas g, String fileName, int nanimation_type, int ianimIndex, int ioffsetX, int ioffsetY, int ianimLevel){
		
		byte[] dat=null;

		// Type 0 sizes the buffer from available() on the asset it has just opened and reads it
		// whole; every other type reads the description from packFiles[2].
		if( nanimation_type==0){

			PackFile f = new PackFile( g.view.context );
			f.open( 3,fileName);
			f.openInput();
			
			dat = new byte[ f.available() ];
			f.readFully(dat);
			f.close();
		}else{
			String fname = String.format("anime/%s", fileName );
			dat = g.packFiles[2].readEntry(fname);
		}

		spriteCount = 0;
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
	    // frameStep ends at 2, so each advance call skips one description frame.
	    frameStep =2;
		restartPending =0;

		// A JSONException stops loading silently. On a fresh object json stays null if the text
		// does not parse, and the images after a bad name stay null.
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
					// Names that findText matches against "card_" bypass the archive: the number
					// after the prefix picks an indexMap slot. For example, card number 3 reads
					// indexMap[2], and a stored 7 gives k 6 and bitmap id 2891 for loadBitmap.
					if( g.findText(fname,"card_",0) == 0 ){
						// "card_" 画像は名前の番号から indexMap 経由で読み込む
						g.extractText(fname, 5, 9);
						int j = Integer.parseInt(g.extractedText);

						// indexMap holds 1-based values for 1-based card numbers, hence the two
						// subtractions; a card number must lie between 1 and the length of
						// indexMap.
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

				// Every path except the card one ends here with the bytes just read.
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

	/**
	 * Draws the current frame without moving it, so callers pair it with advance. Each call throws
	 * away the previous frame's sprites and builds a new SpriteSlot per entry.
	 */
	public void update(){

		if( json != null ){


			try {
				JSONObject anim_json = json.getJSONObject(animIndex);

				JSONObject animation_json = anim_json.getJSONObject("animation");

				JSONArray frames_ary = animation_json.getJSONArray("ssa");
				int flength = frames_ary.length();

				// A pending restart pushes currentFrame to the end so that the clamp below runs.
				// With 10 frames it becomes 9 and finished is set, and in loop mode it then wraps
				// to 0.
				if( restartPending  != 0 ){
					currentFrame = flength;
					restartPending = 0;
				}

				// Past the end, a non-looping animation holds its last frame; finished is set in
				// both modes, and nothing here clears it.
				if( currentFrame >= flength ){
					currentFrame = flength-1;
					finished =1;
					if( loop != 0 ){
						currentFrame = 0;
					}
				}



				JSONArray frame_ary = frames_ary.getJSONArray(currentFrame);
				int entryCount = frame_ary.length();

                for(int i=0;i!=spriteCount;i++){
                	sprites[i] = null;
                }

                sprites = null;

				spriteCount = entryCount;
				sprites = new SpriteSlot[spriteCount];

				for(int i=0;i!=entryCount;i++){
					// Entry layout: slot 1 is the bitmaps index, 2 to 5 the source rectangle, 6
					// and 7 the position, 8 the rotation in radians, 9 and 10 the scale, and 11 to
					// 15 optionally add pivot, flips and alpha. Float values are stored as strings
					// and parsed with Float.valueOf.
					JSONArray ary = frame_ary.getJSONArray(i);
					int length = ary.length();
					ary.getInt(0);
					int imageIndex =ary.getInt(1);
					int srcX =ary.getInt(2);
					int srcY =ary.getInt(3);
					int width =ary.getInt(4);
					int height =ary.getInt(5);
					float px =Float.valueOf(ary.getString(6));
					float py =Float.valueOf(ary.getString(7));
					float radians =Float.valueOf(ary.getString(8));
					float sx =Float.valueOf(ary.getString(9));
					float sy =Float.valueOf(ary.getString(10));
					int pivotX=0;
					int pivotY=0;
					int flipX=0;
					int flipY=0;
					float alpha=1F;
					if(length >11 )pivotX =ary.getInt(11);
					if(length >12 )pivotY =ary.getInt(12);
					if(length >13 )flipX =ary.getInt(13);
					if(length >14 )flipY =ary.getInt(14);
					if(length >15 )
						alpha =Float.valueOf(ary.getString(15));

					 // The position is truncated to int before the offset is added, so px 100.7
					 // with offsetX 20 gives 120.
					 SpriteSlot slot = new SpriteSlot(bitmaps[imageIndex],(int)px+offsetX,(int)py+offsetY,srcX,srcY,width,height,layer,0);
					 sprites[i] = slot;
					 slot.alpha = alpha;

					 // Any rotation, non-unit scale or flip switches the slot to drawMode 6 and
					 // keeps the pivot on the slot. Flips are folded into the sign of the scale,
					 // so sx 1.5 with flipX becomes -1.5.
					 if( radians != 0 || sx!=1 || sy!=1 || flipX!=0 || flipY !=0 ){
						 slot.drawMode = 6;
						 slot.pivotX = pivotX;
						 slot.pivotY = pivotY;

						 if( flipX!=0){
							 sx = -1F*sx;
						 }
						 if( flipY!=0 ){
							 sy = -1F*sy;
						 }

						 slot.scaleX = sx;
						 slot.scaleY = sy;

						 // ラジアンを度に変換
						 slot.angle = radians*180F/3.14F;

					 }else{
						 // Without a transform the pivot is applied by shifting the position, so
						 // pivot 16 moves a sprite at 120 to 104.
						 slot.x -=pivotX;
						 slot.y -=pivotY;

					 }

                     // Each sprite goes to the game as soon as it is built, in the entry order of
                     // the frame.
                     game.drawSprite(slot);
				}


			} catch (JSONException e) {
			}

			}

	}
}
