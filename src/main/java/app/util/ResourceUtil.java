package app.util;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import game.battle.GameState;

public final class ResourceUtil {

    private static short version = 0x64;
    private static DirectGraphics directGraphics = null;

    public static int mode = 0;


    public static int flipX = DirectGraphics.FLIP_HORIZONTAL;
    private static int rotate90 = DirectGraphics.ROTATE_90;
    private static int flipY = DirectGraphics.FLIP_VERTICAL;
    private static int rotate180 = DirectGraphics.ROTATE_180;
    private static int rotate270 = DirectGraphics.ROTATE_270;
    private static int flipXRotate90 = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
    private static int flipYRotate90 = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90;

    private static final byte[] emptyBytes = new byte[0];

    public static final void drawImageRegion(Graphics g,
                                             Image src, int x_dest, int y_dest, int anchor,
                                             int transform) {
        DirectGraphics direct = DirectUtils.getDirectGraphics(g);
        direct.drawImage(src, x_dest, y_dest, anchor, transform);
    }

    /**
     * Clips to a strip of width f12 and height 15. The image is offset left by bx so column bx
     * appears at x. The clip is then reset to the full game area.
     */
    public static final void drawClipStrip(int bx, int by, int f12, int f, int x, int y, Graphics g, Image img, int bp, int sp) {
        g.setClip(x, y, f12, 15);//全是15
        drawImageRegion(g, img, x - bx, y, 0, 0);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public static Image loadImage(String resource) {
        Image img = null;
        try {
            img = Image.createImage( resource );
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return img;
    }




    /**
     * Format: a short version, which is not checked here, then a boolean for short or byte
     * entries, then a count, then count*4 values. Byte entries are read unsigned (0..255). On any
     * failure this returns the partial or empty array.
     */
    public static short[] readPdat( String filestr )
    {
        short[] actionPattern = new short[0];
        java.io.InputStream is = null;
        java.io.DataInputStream dis = null;
        try
        {
            is = ResourceUtil.class.getResourceAsStream( filestr );

            dis = new java.io.DataInputStream( is );

            short version = dis.readShort();

            // 0:none 1:short
            boolean isShort = dis.readBoolean();

            short patternLength = dis.readShort();

            actionPattern = new short[patternLength * 4];
            if ( isShort )
            {
                for ( int i = 0; i < patternLength * 4; i++ )
                {
                    actionPattern[i] = dis.readShort();
                }
            }
            else
            {
                for ( int i = 0; i < patternLength * 4; i++ )
                {
                    actionPattern[i] = ( short ) ( dis.readByte() & 0xff );
                }
            }

            dis.close();
        }
        catch ( Exception ex )
        {
            String error = "readPdatFile===" + ex.toString();
            System.out.println( error );
            if ( is != null )
            {
                try
                {
                    is.close();
                }
                catch ( Exception ce )
                {
                }
            }
        }

        return actionPattern;
    }

    /**
     * Each part in s15 uses four shorts: an image index, flags, an x offset and a y offset. The
     * image index selects four shorts in s5: source x, source y, width and height. Parts with an
     * odd flags value are skipped.
     */
    public static void drawSprites(Image img, Graphics g, short[] s15, short[] s5, int y_off, int x_off, int height, boolean anchor) {
        //图片层
        int imgIndex, bx1, by1, bx2, by2, img_tran = 0;
        short tran;
        for (int i = 0; i < s15.length; i += 4) {
            imgIndex = s15[i];

            if (s15[i + 1] % 2 != 0) {
                continue;
            }
            // Bits 1-2 of the flags give the rotation in quarter turns, and bit 3 adds 4 for the
            // mirrored set.
            tran = (short) ((s15[i + 1] & 6) >> 1
                    | ((s15[i + 1] >> 3) & 1) << 2);
            if (tran == 8) {
                tran = 4;
            } else if (tran == 9) {
                tran = 5;
            }

            // mirrored drawing uses the opposite transform
            if (anchor) {
                if (tran != 0 && tran != 4) {
                    tran = (short) (8 - tran);
                } else {
                    tran = (short) (4 - tran);
                }
            }

            switch (tran) {
                default:
                case 0:
                    img_tran = 0;
                    break;
                case 1:
                    img_tran = rotate90;
                    break;
                case 2:
                    img_tran = rotate180;
                    break;
                case 3:
                    img_tran = rotate270;
                    break;
                case 4:
                    img_tran = flipX;
                    break;
                case 5:
                    img_tran = flipYRotate90;
                    break;
                case 6:
                    img_tran = flipY;
                    break;
                case 7:
                    img_tran = flipXRotate90;
                    break;
            }

            bx1 = s5[imgIndex * 4];
            by1 = s5[imgIndex * 4 + 1];
            bx2 = s5[imgIndex * 4 + 2];
            by2 = s5[imgIndex * 4 + 3];

            int aX;
            if (!anchor) {
                aX = s15[i + 2] + y_off;
            } else {
                // rotated parts span their source height horizontally
                int hhhh = bx2;

                    if (tran == 1 || tran == 3 || tran == 5 || tran == 7) {
                        hhhh = by2;
                    }

                // Mirrors the x position about y_off, measuring from the part's far edge.
                aX = y_off - (s15[i + 2] + hhhh);
            }

            drawTransformed(g, img, bx1, by1, bx2, by2, aX, s15[i + 3] + x_off, img_tran);
        } //图片层循环结束

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }


    /**
     * Draws the source rectangle (bx1, by1, with size bx2 by by2) at aX, aY. Quarter-turn
     * transforms swap the clip's width and height. The whole image is then positioned so the
     * transformed rectangle lands at the clip origin.
     */
    public static void drawTransformed(Graphics g, Image img, int bx1, int by1, int bx2, int by2, int aX, int aY, int img_tran) {
        if (img_tran == 0 || img_tran == flipX || img_tran == flipY || img_tran == rotate180) {
            g.setClip(aX, aY, bx2, by2);
        } else if (img_tran == rotate90 || img_tran == rotate270 ||
                img_tran == flipXRotate90 || img_tran == flipYRotate90) {
            g.setClip(aX, aY, by2, bx2);
        }

        int x1 = 0;
        int y1 = 0;


        if (img_tran == 0) {
            g.drawImage(img, aX - bx1, aY - by1, Graphics.LEFT | Graphics.TOP);
        } else {
            directGraphics = DirectUtils.getDirectGraphics(g);

            if (img_tran == flipX) {
                x1 = img.getWidth() - bx1 - bx2;
                y1 = by1;
            } else if (img_tran == flipY) {
                x1 = bx1;
                y1 = img.getHeight() - by1 - by2;
            } else if (img_tran == rotate90) {
                x1 = by1;
                y1 = img.getWidth() - bx1 - bx2;
            } else if (img_tran == rotate180) {
                x1 = img.getWidth() - bx1 - bx2;
                y1 = img.getHeight() - by1 - by2;
            } else if (img_tran == rotate270) {
                x1 = img.getHeight() - by1 - by2;
                y1 = bx1;
            } else if (img_tran == flipXRotate90) {
                x1 = img.getHeight() - by1 - by2;
                y1 = img.getWidth() - bx1 - bx2;
            } else if (img_tran == flipYRotate90) {
                x1 = by1;
                y1 = bx1;
            }

            directGraphics.drawImage(img, aX - x1, aY - y1,
                    Graphics.LEFT | Graphics.TOP, img_tran);
        }

        // Restores the full-screen clip, so callers never inherit a partial clip.
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public static final Image loadPackedImage(String pkgName, String path) {
        try {
            byte[] res = readPkgEntry(pkgName, path);
            return Image.createImage(res, 0, res.length);
        } catch (Exception e) {
            return (null);
        }
    }

    /**
     * A PKG0 package holds "PKG0" as UTF, an entry count, then a name and length for each entry,
     * followed by the data in that order. Entries before the match are summed to give the skip
     * distance. A missing entry returns an empty array.
     */
    private static byte[] readPkgEntry(String filename, String resname) {
        byte[] results = emptyBytes;
        InputStream fstream = null;
        int imglen = -1;
        int imgpos = 0;
        int i;
        try {
            fstream = ResourceUtil.class.getResourceAsStream(filename);
            DataInputStream dstream = new DataInputStream(fstream);
            String name = dstream.readUTF();
            if (0 != name.compareTo("PKG0")) {
                return emptyBytes;
            }

            int count = dstream.readInt();
            for (i = 0; i < count; ++i) {
                name = dstream.readUTF();
                int length = dstream.readInt();

                if (0 == resname.compareTo(name)) {
                    imglen = length;
                }
                // Once the entry is found, imgpos stops growing. The header still has to be read
                // to the end, because the data follows all the names.
                if (imglen == -1) {
                    imgpos += length;
                }

            }
            if (imglen == -1) {
                return emptyBytes;
            }
            results = new byte[imglen];

            skipFully(dstream, imgpos);
            dstream.readFully(results);
            dstream.close();
        } catch (Exception error) {
            String log = "readPKG===" + error.toString();
            System.out.println( log );
        } finally {
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e) {
                }
            }
        }
        return results;
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) {
                    throw new IOException("unexpected end of stream");
                }
                s = 1;
            }
            n -= s;
        }
    }

    /**
     * Reads several entries in a single pass. Each result slot matches its index in resnames, and
     * names that are not found stay null. A bad header returns null.
     */
    public static final byte[][] readPkgEntries(String filename, String[] resnames) {
        byte[][] results = new byte[resnames.length][];
        InputStream fstream = null;

        int i, j;
        try {
            fstream = ResourceUtil.class.getResourceAsStream(filename);
            DataInputStream dstream = new DataInputStream(fstream);
            String name = dstream.readUTF();
            if (0 != name.compareTo("PKG0")) {
                return null;
            }
            int count = dstream.readInt();
            short[] lengths = new short[count];
            String[] filenames = new String[count];

            for (i = 0; i < count; ++i) {
                filenames[i] = dstream.readUTF();
                // Lengths are narrowed to short, so the size of each entry must stay below 32768.
                lengths[i] = (short) dstream.readInt();

            }
            for (i = 0; i < count; ++i) {
                for (j = 0; j < resnames.length; ++j) {
                    if (0 == resnames[j].compareTo(filenames[i])) {
                        break;
                    }
                }
                if (j >= resnames.length) {
                    skipFully(dstream, lengths[i]);
                } else {
                    results[j] = new byte[lengths[i]];
                    dstream.readFully(results[j]);
                }
            }
            dstream.close();
        } catch (Exception error) {
            String log = "readPKG22222===" + error.toString();
            System.out.println( log );

        } finally {
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e) {
                }
            }
        }
        return results;
    }

    private static Random gRandom = new Random();

    /**
     * Clearing the sign bit makes the value non-negative before taking the remainder. A bound of 0
     * returns 0.
     */
    public static int randomBelow(int upper_bound) {

        if (upper_bound == 0) {
            return 0;
        }
        return (gRandom.nextInt() << 1 >>> 1) % upper_bound;
    }

    /**
     * Math.abs(Integer.MIN_VALUE) stays negative.
     */
    public static int randomNonNegative() {
        return Math.abs(gRandom.nextInt());
    }

    public static int nextRandom() {
        return gRandom.nextInt();
    }

    public static Image createImageFromBytes(byte[] inMem) {
        return Image.createImage(inMem, 0, inMem.length);

    }

    /**
     * Only the first box's position is tested, against the area 0..w2 by 0..h2. minX2 and minY2
     * are not used. Touching edges count as intersecting.
     */
    public static boolean intersects(int minX1, int minY1, int w1, int h1,
                                     int minX2, int minY2, int w2, int h2) {
        if (minY1 + h1 < 0 || minY1 > h2 + 0 || minX1 + w1 < 0 ||
                minX1 > w2 + 0) {
            return false;
        }

        return true;
    }

    public static void log(String aLog) {
        System.out.println( aLog );
    }

    /**
     * Same layout as readPdat, read from a package entry. A version mismatch is only logged.
     * Errors return null or a partly filled array.
     */
    public static short[] loadPicFile(String pdatResourceName, String filename) {

        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        byte[] tmpBytes = null;
        short[] pointData = null;

        try {

            tmpBytes = readPkgEntry(pdatResourceName, filename);
            if (tmpBytes == null) {
                System.out.println(
                        "Util.readPdatFile() error: tmpBytes is null!");
            }

            bais = new ByteArrayInputStream(tmpBytes);
            dis = new DataInputStream(bais);

            int version = dis.readShort();

            if (version != ResourceUtil.version) {
                System.out.println("Util.readPicFile() error: wrong version!");
            }

            // 0:none 1:short
            boolean isShort = dis.readBoolean();

            int pairCount = dis.readShort();

            pointData = new short[pairCount * 4];
            if (isShort) {
                for (int i = 0; i < pairCount * 4; i++) {

                    pointData[i] = dis.readShort();
                }
            } else {
                for (int i = 0; i < pairCount * 4; i++) {

                    pointData[i] = (short) (dis.readByte() & 0xff);
                }
            }

            dis.close();
            bais.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pointData;
    }

    public static short[][] loadFdatFile(String fdatResourceName,
                                         String fdatName) {

        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        byte[] tmpBytes = null;
        short[][] fdatPatterns = null;

        try {
            tmpBytes = readPkgEntry(fdatResourceName, fdatName);

            if (tmpBytes == null) {
                System.out.println(
                        "Util.readFdatFile() error: tmpBytes is null!");
            }

            bais = new ByteArrayInputStream(tmpBytes);
            dis = new DataInputStream(bais);


            int version = dis.readShort();

            if (version != ResourceUtil.version) {
                System.out.println("Util.readFdatFile() error: wrong version!");
            }

            // 0:none 1:short
            boolean isShort = dis.readBoolean();

            int patternCount = dis.readShort();
            fdatPatterns = new short[patternCount][];

            if (isShort) {
                for (int i = 0; i < patternCount; i++) {
                    // Each pattern starts with an unsigned byte giving its count of four-value
                    // entries.
                    fdatPatterns[i] = new short[((short) (dis.readByte() &
                            0xff)) * 4];

                    for (int j = 0; j < fdatPatterns[i].length; j++) {
                        fdatPatterns[i][j] = dis.readShort();
                    }
                }
            } else {
                for (int i = 0; i < patternCount; i++) {
                    fdatPatterns[i] = new short[((short) (dis.readByte() &
                            0xff)) * 4];

                    for (int j = 0; j < fdatPatterns[i].length; j += 4) {
                        // In byte mode, the first value of each entry is unsigned and the other
                        // three are signed bytes.
                        fdatPatterns[i][j] = (short) (dis.readByte() & 0xff);
                        fdatPatterns[i][j + 1] = (short) (dis.readByte());
                        fdatPatterns[i][j + 2] = (short) (dis.readByte());
                        fdatPatterns[i][j + 3] = (short) (dis.readByte());
                    }
                }
            }

            dis.close();
            bais.close();


        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return fdatPatterns;
    }


    public static short[][] loadMdatFile(String mdatResourceName,
                                         String mdatName) {


        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        byte[] tmpBytes = null;
        short[][] mdatPatterns = null;


        try {

            tmpBytes = readPkgEntry(mdatResourceName, mdatName);

            if (tmpBytes == null) {
                System.out.println(
                        "Util.readMdatFile() error: tmpBytes is null!");
            }

            bais = new ByteArrayInputStream(tmpBytes);
            dis = new DataInputStream(bais);


            int version = dis.readShort();

            if (version != ResourceUtil.version) {
                System.out.println("Util.readMdatFile() error: wrong version!");
            }

            // 0:none 1:short
            boolean isShort = dis.readBoolean();

            int patternCount = dis.readShort();
            mdatPatterns = new short[patternCount][];

            if (isShort) {
                for (int i = 0; i < patternCount; i++) {
                    // Here the leading byte is the value count itself, not multiplied by 4.
                    mdatPatterns[i] = new short[((short) (dis.readByte() &
                            0xff))];

                    for (int j = 0; j < mdatPatterns[i].length; j++) {
                        mdatPatterns[i][j] = dis.readShort();
                    }
                }
            } else {
                for (int i = 0; i < patternCount; i++) {
                    mdatPatterns[i] = new short[((short) (dis.readByte() &
                            0xff))];

                    for (int j = 0; j < mdatPatterns[i].length; j++) {
                        mdatPatterns[i][j] = (short) (dis.readByte() & 0xff);
                    }
                }
            }

            dis.close();
            bais.close();


        } catch (Exception ex) {
            System.out.println("Util.readMdatFile() exception!");
            ex.printStackTrace();
        }
        return mdatPatterns;
    }

    // replaces every occurrence of subject; returns null for a null source
    public static String replaceAll(String source, String subject,
                                    String replacement) {
        if (source == null) {
            return null;
        }
        int i = 0;
        if ((i = source.indexOf(subject, i)) >= 0) {
            char[] tmpSourceCharArray = source.toCharArray();
            char[] tmpReplacementCharArray = replacement.toCharArray();
            StringBuffer buf = new StringBuffer(tmpSourceCharArray.length);
            buf.append(tmpSourceCharArray, 0, i).append(tmpReplacementCharArray);
            int j = i += subject.length();
            // The test requires a match index above 0, which always holds once i has moved past
            // the first match.
            while ((i = source.indexOf(subject, i)) > 0) {
                buf.append(tmpSourceCharArray, j, i - j).append(
                        tmpReplacementCharArray);
                j = i += subject.length();
            }
            buf.append(tmpSourceCharArray, j, tmpSourceCharArray.length - j);
            source = buf.toString();
            buf = null;
        }
        return source;
    }

    public static void loadMusic( int playId ) {
        // Loads all tracks only when called with -1. Any other id does nothing.
        if ( playId != -1 ) return;
        players[0] = createPlayer( 0, "/world.mid" );
        players[1] = createPlayer( 1, "/menu.mid" );
        players[2] = createPlayer( 2, "/city.mid" );
        players[3] = createPlayer( 3, "/city2.mid" );
        players[4] = createPlayer( 4, "/allpass.mid" );
    }

    private static Player createPlayer( int counter, String s ) {
        Player player = null;
        try {
            // Ids below 7 are loaded as MIDI and the rest as WAV.
            if( counter < 7 ) {
                player = Manager
                    .createPlayer( ResourceUtil.class.getResourceAsStream( s ),
                        "audio/midi" );
            } else {
                player = Manager
                    .createPlayer( ResourceUtil.class.getResourceAsStream( s ),
                        "audio/x-wav" );
            }
            player.realize();
            player.prefetch();


        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        return player;
    }

    /**
     * Starts on a separate thread so that stopping, seeking and starting do not block the caller.
     * Does nothing if sound is off or the track is already playing. Other tracks are stopped
     * first.
     */
    public static void playLooped( final int id, final int loopcount ) {
        if( !GameState.settings.soundOn ) {
            return;
        }
        new Thread() {
            public final void run() {
                try {
                    Player p = players[id];
                    if( p == null ) {
                        return;
                    }
                    if( p.getState() == Player.STARTED ) {
                        return;
                    }
                    stopAll();
                    p.setLoopCount( loopcount );
                    p.setMediaTime( 0 );
                    p.start();
                } catch( MediaException mediaexcep ) {
                    mediaexcep.printStackTrace();
                }
            }
        }.start();
    }

    public static void stopAll() {
        try {
            for( int i = 0; i < players.length && i < 7; i++ ) {
                if( players[i] != null ) {
                    players[i].stop();
                }
            }

        } catch( MediaException mediaexcep ) {
            mediaexcep.printStackTrace();
        }
    }

    /**
     * Only track 0 can be released here. Releasing it sets the slot to null, so it stays silent
     * until it is loaded again.
     */
    public static void stopTrack( int index ) {
        switch( index ) {
            case 0: {
                try {
                    if( players[index] != null ) {
                        players[index].stop();
                        players[index].close();
                        players[index] = null;
                    }
                } catch( Exception exception2 ) {
                    exception2.printStackTrace();
                }
                break;

            }
        }
    }

    public static Player[] players = new Player[5];

}
