/*
 * Caches sprite assets in static fields, four per sprite: an Image and three short arrays read by
 * ResourceUtil (loadPicFile fills the flat pdata array, loadFdatFile and loadMdatFile fill the
 * frames and maps tables). Every load method reads its four parts from one packed archive on the
 * classpath, naming each entry by the archive stem plus .png, .pdat, .fdat or .mdat. Loading is
 * lazy and keyed on the image field, so repeat calls do nothing until an unload method nulls that
 * group. Callers call a load method first and then read the public fields directly;
 * loadSpLeiNormal is the one instance method and is reached through getInstance.
 */
package app.actor;

import app.util.ResourceUtil;
import game.battle.ResourceLoader;

import javax.microedition.lcdui.Image;

/**
 * Holds no per-object data: every field is static, so each sprite group is shared across the
 * program and is the same whichever SpriteBank reference is used.
 */
public final class SpriteBank {
	/**
	 * Set on the first getInstance call; nothing in this class sets it back to null.
	 */
	private static SpriteBank instance = null;

	// sprite 2400
	public static Image image2400 = null;
	/**
	 * Flat array read from 2400.pdat; it is null before load2400 and after unload2400, so readers
	 * must load first.
	 */
	public static short[] pdata2400;
	/**
	 * Two-dimensional table read from the 2400.fdat entry by loadFdatFile.
	 */
	public static short[][] frames2400;
	/**
	 * Two-dimensional table read from the 2400.mdat entry by loadMdatFile; it is cleared together
	 * with the other three 2400 fields.
	 */
	public static short[][] maps2400;
	
	// sprite 1005
	public static Image image1005 = null;
	public static short[] pdata1005;
	public static short[][] frames1005;
	public static short[][] maps1005;
	
	// sprite 1002
	public static Image image1002 = null;
	public static short[] pdata1002;
	public static short[][] frames1002;
	public static short[][] maps1002;
	
	// sprite 1000
	public static Image image1000 = null;
	public static short[] pdata1000;
	public static short[][] frames1000;
	public static short[][] maps1000;
	
	// sprite 2300
	public static Image image2300 = null;
	public static short[] pdata2300;
	public static short[][] frames2300;
	public static short[][] maps2300;
	
	// sprite 2503
	public static Image image2503 = null;
	public static short[] pdata2503;
	public static short[][] frames2503;
	public static short[][] maps2503;
	
	// sprite 2303
	public static Image image2303 = null;
	public static short[] pdata2303;
	public static short[][] frames2303;
	public static short[][] maps2303;
	
	// sprite 2305
	public static Image image2305 = null;
	public static short[] pdata2305;
	public static short[][] frames2305;
	public static short[][] maps2305;
	
	// sprite 2200
	public static Image image2200 = null;
	public static short[] pdata2200;
	public static short[][] frames2200;
	public static short[][] maps2200;
	
	// sprite 2506
	public static Image image2506 = null;
	public static short[] pdata2506;
	public static short[][] frames2506;
	public static short[][] maps2506;
	
	// sprite 2507
	public static Image image2507 = null;
	public static short[] pdata2507;
	public static short[][] frames2507;
	public static short[][] maps2507;
	
	// sprite 2104
	public static Image image2104 = null;
	public static short[] pdata2104;
	public static short[][] frames2104;
	public static short[][] maps2104;
	
	// sprite 2514
	public static Image image2514 = null;
	public static short[] pdata2514;
	public static short[][] frames2514;
	public static short[][] maps2514;
	
	// sprite 2302
	public static Image image2302 = null;
	public static short[] pdata2302;
	public static short[][] frames2302;
	public static short[][] maps2302;
	
	/**
	 * Returns the one SpriteBank, creating it on the first call; only loadSpLeiNormal needs this
	 * object, since every other member is static.
	 */
	public static SpriteBank getInstance(){
		if (instance == null){
			instance = new SpriteBank();
		}
		return instance;
	}
	
	// sprite 2400
	public static void load2400(){
        // Only the image is tested. It is assigned first, so once it is non-null all four reads
        // are skipped, and the archive is read again only after unload2400 sets it back to null.
        if (image2400 == null){
        	// Entry names are the archive stem without its leading slash plus an extension:
        	// /2400.pkg gives 2400.png here and 2400.pdat, 2400.fdat and 2400.mdat below.
        	image2400 = ResourceUtil.loadPackedImage("/2400.pkg", "2400.png");
            // If loadPackedImage returned null, the guard stays open and the next call repeats all
            // four reads.
            pdata2400 = ResourceUtil.loadPicFile("/2400.pkg", "2400.pdat");
            frames2400 = ResourceUtil.loadFdatFile("/2400.pkg", "2400.fdat");
            maps2400 = ResourceUtil.loadMdatFile("/2400.pkg", "2400.mdat");
        }
    }
        
	/**
	 * Clears all four fields with no check, so calling it when nothing is loaded just assigns null
	 * again. Arrays a caller still holds keep working, because only these static references are
	 * dropped.
	 */
	public static void unload2400(){
		image2400 = null;
		pdata2400 = null;
		frames2400 = null;
		maps2400 = null;
    }
	
	// sprite 1005
	public static void load1005(){
        // Loads the 1005 group from /1005.pkg in the same image-first order as load2400.
        if (image1005 == null){
        	image1005 = ResourceUtil.loadPackedImage("/1005.pkg", "1005.png");
            pdata1005 = ResourceUtil.loadPicFile("/1005.pkg", "1005.pdat");
            frames1005 = ResourceUtil.loadFdatFile("/1005.pkg", "1005.fdat");
            maps1005 = ResourceUtil.loadMdatFile("/1005.pkg", "1005.mdat");
        }
    }
        
	/**
	 * Drops the 1005 group; a later load1005 reads the archive again.
	 */
	public static void unload1005(){
		image1005 = null;
		pdata1005 = null;
		frames1005 = null;
		maps1005 = null;
    }
	
	// sprite 1002
	public static void load1002(){
        // Loads the 1002 group from /1002.pkg unless image1002 is already set.
        if (image1002 == null){
        	image1002 = ResourceUtil.loadPackedImage("/1002.pkg", "1002.png");
            pdata1002 = ResourceUtil.loadPicFile("/1002.pkg", "1002.pdat");
            frames1002 = ResourceUtil.loadFdatFile("/1002.pkg", "1002.fdat");
            maps1002 = ResourceUtil.loadMdatFile("/1002.pkg", "1002.mdat");
        }
    }
        
	/**
	 * Drops the 1002 group, which reopens the guard in load1002.
	 */
	public static void unload1002(){
		image1002 = null;
		pdata1002 = null;
		frames1002 = null;
		maps1002 = null;
    }
	
	// sprite 1000
	public static void load1000(){
        // Loads the 1000 group from /1000.pkg; all four entries share the stem 1000.
        if (image1000 == null){
        	image1000 = ResourceUtil.loadPackedImage("/1000.pkg", "1000.png");
            pdata1000 = ResourceUtil.loadPicFile("/1000.pkg", "1000.pdat");
            frames1000 = ResourceUtil.loadFdatFile("/1000.pkg", "1000.fdat");
            maps1000 = ResourceUtil.loadMdatFile("/1000.pkg", "1000.mdat");
        }
    }
        
	/**
	 * Nulls the four 1000 fields; readers see null until load1000 runs again.
	 */
	public static void unload1000(){
		image1000 = null;
		pdata1000 = null;
		frames1000 = null;
		maps1000 = null;
    }
	
	// sprite 2300
	public static void load2300(){
        // Loads the 2300 group from /2300.pkg at most once between unloads.
        if (image2300 == null){
        	image2300 = ResourceUtil.loadPackedImage("/2300.pkg", "2300.png");
            pdata2300 = ResourceUtil.loadPicFile("/2300.pkg", "2300.pdat");
            frames2300 = ResourceUtil.loadFdatFile("/2300.pkg", "2300.fdat");
            maps2300 = ResourceUtil.loadMdatFile("/2300.pkg", "2300.mdat");
        }
    }
        
	/**
	 * Drops the 2300 group so the next load2300 reads the archive afresh.
	 */
	public static void unload2300(){
		image2300 = null;
		pdata2300 = null;
		frames2300 = null;
		maps2300 = null;
    }
	
	// sprite 2503
	public static void load2503(){
        // Loads the 2503 group from /2503.pkg when image2503 is null.
        if (image2503 == null){
        	image2503 = ResourceUtil.loadPackedImage("/2503.pkg", "2503.png");
            pdata2503 = ResourceUtil.loadPicFile("/2503.pkg", "2503.pdat");
            frames2503 = ResourceUtil.loadFdatFile("/2503.pkg", "2503.fdat");
            maps2503 = ResourceUtil.loadMdatFile("/2503.pkg", "2503.mdat");
        }
    }
        
	/**
	 * Nulls the 2503 fields unconditionally, like unload2400.
	 */
	public static void unload2503(){
		image2503 = null;
		pdata2503 = null;
		frames2503 = null;
		maps2503 = null;
    }
	
	// sprite 2303
	public static void load2303(){
        // Loads the 2303 group from /2303.pkg behind the image2303 guard.
        if (image2303 == null){
        	image2303 = ResourceUtil.loadPackedImage("/2303.pkg", "2303.png");
            pdata2303 = ResourceUtil.loadPicFile("/2303.pkg", "2303.pdat");
            frames2303 = ResourceUtil.loadFdatFile("/2303.pkg", "2303.fdat");
            maps2303 = ResourceUtil.loadMdatFile("/2303.pkg", "2303.mdat");
        }
    }
        
	/**
	 * Drops the 2303 group.
	 */
	public static void unload2303(){
		image2303 = null;
		pdata2303 = null;
		frames2303 = null;
		maps2303 = null;
    }
	
	// sprite 2305
	public static void load2305(){
        // Loads the 2305 group from /2305.pkg; the image is read before the three arrays.
        if (image2305 == null){
        	image2305 = ResourceUtil.loadPackedImage("/2305.pkg", "2305.png");
            pdata2305 = ResourceUtil.loadPicFile("/2305.pkg", "2305.pdat");
            frames2305 = ResourceUtil.loadFdatFile("/2305.pkg", "2305.fdat");
            maps2305 = ResourceUtil.loadMdatFile("/2305.pkg", "2305.mdat");
        }
    }
        
	/**
	 * Clears the 2305 group; calling it twice in a row has the same effect as calling it once.
	 */
	public static void unload2305(){
		image2305 = null;
		pdata2305 = null;
		frames2305 = null;
		maps2305 = null;
    }
	
	// sprite 2200
	public static void load2200(){
        // Loads the 2200 group from /2200.pkg unless image2200 is already set.
        if (image2200 == null){
        	image2200 = ResourceUtil.loadPackedImage("/2200.pkg", "2200.png");
            pdata2200 = ResourceUtil.loadPicFile("/2200.pkg", "2200.pdat");
            frames2200 = ResourceUtil.loadFdatFile("/2200.pkg", "2200.fdat");
            maps2200 = ResourceUtil.loadMdatFile("/2200.pkg", "2200.mdat");
        }
    }
        
	/**
	 * Drops the 2200 group and reopens the guard in load2200.
	 */
	public static void unload2200(){
		image2200 = null;
		pdata2200 = null;
		frames2200 = null;
		maps2200 = null;
    }
	
	// sprite 2506
	public static void load2506(){
        // Loads the 2506 group from /2506.pkg behind the image2506 guard.
        if (image2506 == null){
        	image2506 = ResourceUtil.loadPackedImage("/2506.pkg", "2506.png");
            pdata2506 = ResourceUtil.loadPicFile("/2506.pkg", "2506.pdat");
            frames2506 = ResourceUtil.loadFdatFile("/2506.pkg", "2506.fdat");
            maps2506 = ResourceUtil.loadMdatFile("/2506.pkg", "2506.mdat");
        }
    }
        
	/**
	 * Nulls the four 2506 fields.
	 */
	public static void unload2506(){
		image2506 = null;
		pdata2506 = null;
		frames2506 = null;
		maps2506 = null;
    }
	
	// sprite 2507
	public static void load2507(){
        // Loads the 2507 group from /2507.pkg; repeat calls while image2507 is set do nothing.
        if (image2507 == null){
        	image2507 = ResourceUtil.loadPackedImage("/2507.pkg", "2507.png");
            pdata2507 = ResourceUtil.loadPicFile("/2507.pkg", "2507.pdat");
            frames2507 = ResourceUtil.loadFdatFile("/2507.pkg", "2507.fdat");
            maps2507 = ResourceUtil.loadMdatFile("/2507.pkg", "2507.mdat");
        }
    }
        
	/**
	 * Drops the 2507 group.
	 */
	public static void unload2507(){
		image2507 = null;
		pdata2507 = null;
		frames2507 = null;
		maps2507 = null;
    }
	
	// sprite 2104
	public static void load2104(){
        // Loads the 2104 group from /2104.pkg behind the image2104 guard.
        if (image2104 == null){
        	image2104 = ResourceUtil.loadPackedImage("/2104.pkg", "2104.png");
            pdata2104 = ResourceUtil.loadPicFile("/2104.pkg", "2104.pdat");
            frames2104 = ResourceUtil.loadFdatFile("/2104.pkg", "2104.fdat");
            maps2104 = ResourceUtil.loadMdatFile("/2104.pkg", "2104.mdat");
        }
    }
        
	/**
	 * Nulls the four 2104 fields so load2104 will read them again.
	 */
	public static void unload2104(){
		image2104 = null;
		pdata2104 = null;
		frames2104 = null;
		maps2104 = null;
    }
	
	// sprite 2514
	public static void load2514(){
        // Loads the 2514 group from /2514.pkg when image2514 is null.
        if (image2514 == null){
        	image2514 = ResourceUtil.loadPackedImage("/2514.pkg", "2514.png");
            pdata2514 = ResourceUtil.loadPicFile("/2514.pkg", "2514.pdat");
            frames2514 = ResourceUtil.loadFdatFile("/2514.pkg", "2514.fdat");
            maps2514 = ResourceUtil.loadMdatFile("/2514.pkg", "2514.mdat");
        }
    }
        
	/**
	 * Drops the 2514 group.
	 */
	public static void unload2514(){
		image2514 = null;
		pdata2514 = null;
		frames2514 = null;
		maps2514 = null;
    }
	
	// sprite 2302
	public static void load2302(){
        // Loads the 2302 group from /2302.pkg unless image2302 is already set.
        if (image2302 == null){
        	image2302 = ResourceUtil.loadPackedImage("/2302.pkg", "2302.png");
            pdata2302 = ResourceUtil.loadPicFile("/2302.pkg", "2302.pdat");
            frames2302 = ResourceUtil.loadFdatFile("/2302.pkg", "2302.fdat");
            maps2302 = ResourceUtil.loadMdatFile("/2302.pkg", "2302.mdat");
        }
    }
        
	/**
	 * Clears the 2302 group without checking whether it was loaded.
	 */
	public static void unload2302(){
		image2302 = null;
		pdata2302 = null;
		frames2302 = null;
		maps2302 = null;
    }
	
	public static Image imageSpLeiNormal = null;
	/**
	 * Flat data for the sp_lei_normal archive; it stays null whenever loadSpLeiNormal returns
	 * early.
	 */
	public static short[] pdataSpLeiNormal;
	public static short[][] framesSpLeiNormal;
	public static short[][] mapsSpLeiNormal;

    /**
     * This is the only instance method in the class, so callers need getInstance() first; it adds
     * a ResourceLoader switch ahead of the usual null guard.
     */
    public final void loadSpLeiNormal(){
        // Checked before the image test: while ResourceLoader.isSpriteLoadDisabled() is true,
        // nothing is read even if the fields are null, and anything already loaded is left as it
        // is.
        if (ResourceLoader.isSpriteLoadDisabled()) {
              return;
        }//ed if

        if (imageSpLeiNormal == null){
        	// Field names use the form SpLeiNormal, while the archive and its entries use the stem
        	// sp_lei_normal.
        	imageSpLeiNormal = ResourceUtil.loadPackedImage("/sp_lei_normal.pkg", "sp_lei_normal.png");
            pdataSpLeiNormal = ResourceUtil.loadPicFile("/sp_lei_normal.pkg", "sp_lei_normal.pdat");
            framesSpLeiNormal = ResourceUtil.loadFdatFile("/sp_lei_normal.pkg", "sp_lei_normal.fdat");
            mapsSpLeiNormal = ResourceUtil.loadMdatFile("/sp_lei_normal.pkg", "sp_lei_normal.mdat");
        }
    }
    
    public static Image imageSpHuo = null;
    public static short[] pdataSpHuo;
    public static short[][] framesSpHuo;
    public static short[][] mapsSpHuo;

    /**
     * Loads the sp_huo group from /sp_huo.pkg on the first call made while imageSpHuo is null.
     */
    public static void loadSpHuo(){
        if (imageSpHuo == null){
        	imageSpHuo = ResourceUtil.loadPackedImage("/sp_huo.pkg", "sp_huo.png");
            pdataSpHuo = ResourceUtil.loadPicFile("/sp_huo.pkg", "sp_huo.pdat");
            framesSpHuo = ResourceUtil.loadFdatFile("/sp_huo.pkg", "sp_huo.fdat");
            mapsSpHuo = ResourceUtil.loadMdatFile("/sp_huo.pkg", "sp_huo.mdat");
        }//ed if
    }//ed method
    
    public static Image imageSpFeng = null;
    public static short[] pdataSpFeng;
    public static short[][] framesSpFeng;
    public static short[][] mapsSpFeng;

    /**
     * Loads the sp_feng group from /sp_feng.pkg behind the imageSpFeng guard.
     */
    public static void loadSpFeng(){
        if (imageSpFeng == null){
        	imageSpFeng = ResourceUtil.loadPackedImage("/sp_feng.pkg", "sp_feng.png");
            pdataSpFeng = ResourceUtil.loadPicFile("/sp_feng.pkg", "sp_feng.pdat");
            framesSpFeng = ResourceUtil.loadFdatFile("/sp_feng.pkg", "sp_feng.fdat");
            mapsSpFeng = ResourceUtil.loadMdatFile("/sp_feng.pkg", "sp_feng.mdat");
        }
    }
    
    public static Image imageSpFadong = null;
    public static short[] pdataSpFadong;
    public static short[][] framesSpFadong;
    public static short[][] mapsSpFadong;

    /**
     * Loads the sp_fadong group from /sp_fadong.pkg unless imageSpFadong is set.
     */
    public static void loadSpFadong(){
        if (imageSpFadong == null){
        	imageSpFadong = ResourceUtil.loadPackedImage("/sp_fadong.pkg", "sp_fadong.png");
            pdataSpFadong = ResourceUtil.loadPicFile("/sp_fadong.pkg", "sp_fadong.pdat");
            framesSpFadong = ResourceUtil.loadFdatFile("/sp_fadong.pkg", "sp_fadong.fdat");
            mapsSpFadong = ResourceUtil.loadMdatFile("/sp_fadong.pkg", "sp_fadong.mdat");
        }
    }
    
    public static Image imageSpDoor = null;
    public static short[] pdataSpDoor;
    public static short[][] framesSpDoor;
    public static short[][] mapsSpDoor;

    /**
     * Loads the sp_door group from /sp_door.pkg behind the imageSpDoor guard.
     */
    public static void loadSpDoor(){
        if (imageSpDoor == null){
        	imageSpDoor = ResourceUtil.loadPackedImage("/sp_door.pkg", "sp_door.png");
            pdataSpDoor = ResourceUtil.loadPicFile("/sp_door.pkg", "sp_door.pdat");
            framesSpDoor = ResourceUtil.loadFdatFile("/sp_door.pkg", "sp_door.fdat");
            mapsSpDoor = ResourceUtil.loadMdatFile("/sp_door.pkg", "sp_door.mdat");
        }
    }
    
    public static Image imageByhit = null;
    public static short[] pdataByhit;
    public static short[][] framesByhit;
    public static short[][] mapsByhit;

    /**
     * Loads the byhit group from /byhit.pkg when imageByhit is null.
     */
    public static void loadByhit(){
        if (imageByhit == null){
        	imageByhit = ResourceUtil.loadPackedImage("/byhit.pkg", "byhit.png");
            pdataByhit = ResourceUtil.loadPicFile("/byhit.pkg", "byhit.pdat");
            framesByhit = ResourceUtil.loadFdatFile("/byhit.pkg", "byhit.fdat");
            mapsByhit = ResourceUtil.loadMdatFile("/byhit.pkg", "byhit.mdat");
        }
    }
    
    public static Image imageHuifu = null;
    public static short[] pdataHuifu;
    public static short[][] framesHuifu;
    public static short[][] mapsHuifu;

    /**
     * Loads the huifu group from /huifu.pkg behind the imageHuifu guard.
     */
    public static void loadHuifu(){
        if (imageHuifu == null){
        	imageHuifu = ResourceUtil.loadPackedImage("/huifu.pkg", "huifu.png");
            pdataHuifu = ResourceUtil.loadPicFile("/huifu.pkg", "huifu.pdat");
            framesHuifu = ResourceUtil.loadFdatFile("/huifu.pkg", "huifu.fdat");
            mapsHuifu = ResourceUtil.loadMdatFile("/huifu.pkg", "huifu.mdat");
        }
    }	
    
	public static Image imageMouse = null;
	public static short[] pdataMouse;
	public static short[][] framesMouse;
	public static short[][] mapsMouse;
	
	/**
	 * Loads the mouse group from /mouse.pkg unless imageMouse is already set.
	 */
	public static void loadMouse(){
		if (imageMouse == null) {
			imageMouse = ResourceUtil.loadPackedImage("/mouse.pkg", "mouse.png");
            pdataMouse = ResourceUtil.loadPicFile("/mouse.pkg", "mouse.pdat");
            framesMouse = ResourceUtil.loadFdatFile("/mouse.pkg", "mouse.fdat");
            mapsMouse = ResourceUtil.loadMdatFile("/mouse.pkg", "mouse.mdat");
		}
	}
	
	/**
	 * Tests the image before clearing; since the body only assigns null, the outcome matches an
	 * unconditional clear like unload2400.
	 */
	public static void unloadMouse(){
		if (imageMouse != null) {
			imageMouse = null;
			pdataMouse = null;
			framesMouse = null;
			mapsMouse = null;
		}
	}
	
	public static Image imageFlower = null;
	public static short[] pdataFlower;
	public static short[][] framesFlower;
	public static short[][] mapsFlower;
	
	/**
	 * Loads the flower group from /flower.pkg behind the imageFlower guard.
	 */
	public static void loadFlower(){
		if (imageFlower == null) {
			imageFlower = ResourceUtil.loadPackedImage("/flower.pkg", "flower.png");
            pdataFlower = ResourceUtil.loadPicFile("/flower.pkg", "flower.pdat");
            framesFlower = ResourceUtil.loadFdatFile("/flower.pkg", "flower.fdat");
            mapsFlower = ResourceUtil.loadMdatFile("/flower.pkg", "flower.mdat");
		}
	}
	
	/**
	 * Clears the flower group only when its image is set, the same way as unloadMouse.
	 */
	public static void unloadFlower(){
		if (imageFlower != null) {
			imageFlower = null;
			pdataFlower = null;
			framesFlower = null;
			mapsFlower = null;
		}
	}
	
	// jile
	public static Image imageJile = null;	public static short[] pdataJile;
	/**
	 * The frames and maps fields for jile are declared on one line and, with pdataJile, are filled
	 * by loadJile.
	 */
	public static short[][] framesJile;	public static short[][] mapsJile;
	
	/**
	 * Loads the jile group from /jile.pkg when imageJile is null.
	 */
	public static void loadJile(){
		if (imageJile == null) {
			imageJile = ResourceUtil.loadPackedImage("/jile.pkg", "jile.png");
            pdataJile = ResourceUtil.loadPicFile("/jile.pkg", "jile.pdat");
            framesJile = ResourceUtil.loadFdatFile("/jile.pkg", "jile.fdat");
            mapsJile = ResourceUtil.loadMdatFile("/jile.pkg", "jile.mdat");
		}
	}
	
	/**
	 * Drops the jile group, reopening the guard in loadJile.
	 */
	public static void unloadJile(){
		if (imageJile != null) {
			imageJile = null;
			pdataJile = null;
			framesJile = null;
			mapsJile = null;
		}
	}
	
	// xiaoyao
	public static Image imageXiaoyao = null;
	public static short[] pdataXiaoyao;
	public static short[][] framesXiaoyao;
	public static short[][] mapsXiaoyao;
	
	/**
	 * Loads the xiaoyao group from /xiaoyao.pkg behind the imageXiaoyao guard.
	 */
	public static void loadXiaoyao() {
		if (imageXiaoyao == null) {
			imageXiaoyao = ResourceUtil.loadPackedImage("/xiaoyao.pkg", "xiaoyao.png");
            pdataXiaoyao = ResourceUtil.loadPicFile("/xiaoyao.pkg", "xiaoyao.pdat");
            framesXiaoyao = ResourceUtil.loadFdatFile("/xiaoyao.pkg", "xiaoyao.fdat");
            mapsXiaoyao = ResourceUtil.loadMdatFile("/xiaoyao.pkg", "xiaoyao.mdat");
		}
	}
	
	/**
	 * Clears the xiaoyao group when it is loaded; otherwise it does nothing.
	 */
	public static void unloadXiaoyao() {
		if (imageXiaoyao != null) {
			imageXiaoyao = null;
			pdataXiaoyao = null;
			framesXiaoyao = null;
			mapsXiaoyao = null;
		}//ed if
	}//ed method
	
	// guying
	public static Image imageGuying = null;
	public static short[] pdataGuying;
	public static short[][] framesGuying;
	public static short[][] mapsGuying;
	
	/**
	 * Loads the guying group from /guying.pkg unless imageGuying is already set.
	 */
	public static void loadGuying() {
		if (imageGuying == null) {
			imageGuying = ResourceUtil.loadPackedImage("/guying.pkg", "guying.png");
            pdataGuying = ResourceUtil.loadPicFile("/guying.pkg", "guying.pdat");
            framesGuying = ResourceUtil.loadFdatFile("/guying.pkg", "guying.fdat");
            mapsGuying = ResourceUtil.loadMdatFile("/guying.pkg", "guying.mdat");
		}
	}
	
	/**
	 * Drops the guying group so loadGuying reads the archive again.
	 */
	public static void unloadGuying() {
		if (imageGuying != null) {
			imageGuying = null;
			pdataGuying = null;
			framesGuying = null;
			mapsGuying = null;
		}//ed if
	}//ed method
	
	// 2403
	public static Image image2403 = null;
	public static short[] pdata2403;
	public static short[][] frames2403;
	public static short[][] maps2403;
	
	/**
	 * Loads the 2403 group from /2403.pkg behind the image2403 guard.
	 */
	public static void load2403(){
		if (image2403 == null){
			image2403 = ResourceUtil.loadPackedImage("/2403.pkg", "2403.png");
			pdata2403 = ResourceUtil.loadPicFile("/2403.pkg", "2403.pdat");
			frames2403 = ResourceUtil.loadFdatFile("/2403.pkg", "2403.fdat");
			maps2403 = ResourceUtil.loadMdatFile("/2403.pkg", "2403.mdat");
		}
	}
	
	/**
	 * Nulls the four 2403 fields unconditionally.
	 */
	public static void unload2403(){
		image2403 = null;
		pdata2403 = null;
		frames2403 = null;
		maps2403 = null;
	}
	
	// 2404
	public static Image image2404 = null;
	public static short[] pdata2404;
	public static short[][] frames2404;
	public static short[][] maps2404;
	
	/**
	 * Loads the 2404 group from /2404.pkg when image2404 is null.
	 */
	public static void load2404(){
		if (image2404 == null){
			image2404 = ResourceUtil.loadPackedImage("/2404.pkg", "2404.png");
			pdata2404 = ResourceUtil.loadPicFile("/2404.pkg", "2404.pdat");
			frames2404 = ResourceUtil.loadFdatFile("/2404.pkg", "2404.fdat");
			maps2404 = ResourceUtil.loadMdatFile("/2404.pkg", "2404.mdat");
		}
	}
	
	/**
	 * Drops the 2404 group.
	 */
	public static void unload2404(){
		image2404 = null;
		pdata2404 = null;
		frames2404 = null;
		maps2404 = null;
	}
	
	// 2405_2
	public static Image image2405B = null;
	public static short[] pdata2405B;
	public static short[][] frames2405B;
	public static short[][] maps2405B;

	/**
	 * The field suffix B maps to the archive stem 2405_2: image2405B comes from 2405_2.png in
	 * /2405_2.pkg, and the arrays come from the matching .pdat, .fdat and .mdat entries.
	 */
	public static void load2405B(){
		if (image2405B == null){
			image2405B = ResourceUtil.loadPackedImage("/2405_2.pkg", "2405_2.png");
			pdata2405B = ResourceUtil.loadPicFile("/2405_2.pkg", "2405_2.pdat");
			frames2405B = ResourceUtil.loadFdatFile("/2405_2.pkg", "2405_2.fdat");
			maps2405B = ResourceUtil.loadMdatFile("/2405_2.pkg", "2405_2.mdat");
		}//ed if
	}//ed method
	
	// 2210
	public static Image image2210 = null;
	public static short[] pdata2210;
	public static short[][] frames2210;
	public static short[][] maps2210;

	/**
	 * Loads the 2210 group from /2210.pkg behind the image2210 guard.
	 */
	public static void load2210(){
		if (image2210 == null){
			image2210 = ResourceUtil.loadPackedImage("/2210.pkg", "2210.png");
			pdata2210 = ResourceUtil.loadPicFile("/2210.pkg", "2210.pdat");
			frames2210 = ResourceUtil.loadFdatFile("/2210.pkg", "2210.fdat");
			maps2210 = ResourceUtil.loadMdatFile("/2210.pkg", "2210.mdat");
		}//ed if
	}//ed method
	
	/**
	 * Nulls the four 2210 fields so a later load2210 reads them again.
	 */
	public static void unload2210(){
		image2210 = null;
		pdata2210 = null;
		frames2210 = null;
		maps2210 = null;
	}//ed method
	
}
