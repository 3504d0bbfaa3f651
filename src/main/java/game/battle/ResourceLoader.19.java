/*
 * A full-screen MIDP canvas decrypts a bundled payload when it is built, unpacks a table of
 * integers and a logo image from it, then shows the logo while a worker thread counts out a fixed
 * splash time. SHA-1 over a salt and a fixed key seeds an RC4 keystream, and a second SHA-1 over
 * the plain bytes must match the payload's last 20 bytes. Static state (runLevel, elapsedTime,
 * encodedStrings) is shared with public static helpers, which return null or zero until run()
 * raises runLevel after the splash. Callers construct the canvas and then call startThread();
 * paint() decodes table entries in the meantime.
 */
package game.battle;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ResourceLoader extends Canvas
        implements Runnable {
        /**
         * Total splash time in ms, set to 2048 by the constructor; each shown frame adds
         * frameDelay (64), so the splash lasts 32 frames.
         */
        private long splashDuration;

        /**
         * Stays 0 until run() finishes the splash; the public static helpers return 0 or null
         * while it is below 1.
         */
        private static int runLevel;

        /**
         * Expected results of the verifyChecksum methods for entries 18, 15 and 9 of
         * encodedStrings, with elapsedTime subtracted.
         */
        private static int checksum18 = 285017570;

        /**
         * Holds the encrypted payload read by loadPayload, is replaced by the decrypted bytes, and
         * is cleared once the logo is built.
         */
        private static byte[] data;
        private static long checksum15 = 2094005527;
        private static long checksum9 = 1402502940;
        private String bitmapNames[];

        private static byte actionTable[][];
        private short itemCounts[];
        private short frameIndices[];

        private short colorCodes[];
        private String countText;
        private String creditText;
        private short deltas[];
        private String buffNames[];
        private String buttonLabels[];
        private String bagNames[];
        private short bagCounts[];
        private String commandNames[];
        private short indices[];
        private String detailText;
        private static MIDlet midlet;
        private Image logoImage;
        /**
         * The payload's first byte must equal this, or decryptPayload rejects it.
         */
        private byte payloadVersion = 2;
        /**
         * Number of encodedStrings entries that paint has decoded so far; it stops at 20.
         */
        private int decodeCounter = 0;
        private int sha1H0;
        private int sha1H1;
        private int sha1H2;
        private int sha1H3;
        private int sha1H4;
        /**
         * Counts only whole 64-byte blocks; sha1Finish adds the bytes still buffered.
         */
        private long sha1BitCount;
        private int sha1BufferLength;
        private byte sha1Buffer[];
        private int sha1Words[];
        /**
         * RC4 permutation; together with rc4I and rc4J it carries the keystream position between
         * rc4Crypt calls.
         */
        private final byte[] rc4State = new byte[256];
        /**
         * Filled by loadLogoImage with the decimal text of 4-byte integers, then rewritten in
         * place by paint through decodeString.
         */
        private static String encodedStrings[];

        /**
         * Nulls every cached text and table field so their arrays can be collected.
         */
        private void clearCaches() {
            itemLabels = null;
            description = null;
            title = null;
            itemNames = null;
            bitmapNames = null;
            itemCounts = null;
            frameIndices = null;
            colorCodes = null;
            rowValues = null;
            itemCategories = null;
            cellData = null;
            deltas = null;
            buffNames = null;
            itemIds = null;
            armorIds = null;
            consumableIds = null;
            buttonLabels = null;
            bagNames = null;
            bagCounts = null;
            commandNames = null;
            indices = null;
            lines = null;
            detailText = null;
            countText = null;
            creditText = null;
        }

        private String itemLabels[];
        private String description[];
        private String title;
        private static byte dialogIndex;
        private short rowValues[];
        private short itemCategories[];
        private short cellData[];
        private String itemNames[];
        private short itemIds[];
        private short armorIds[];
        private short consumableIds[];
        private String lines[];
        private int frameDelay;
        private static long elapsedTime;

        private int rc4I;
        private int rc4J;

        /**
         * Standard RC4 key schedule; a 20-byte digest key repeats through index k % 20 to cover
         * all 256 slots, and an empty key would throw on the modulo.
         */
        private void initRc4Key(byte abyte0[]) {
            rc4I = 0;
            rc4J = 0;
            for (int i = 0; i < 256; i++)
                rc4State[i] = (byte) i;

            int j = 0;
            for (int k = 0; k < 256; k++) {
                // The + operators bind before &, so the whole sum, including negative signed
                // bytes, is masked back into 0..255.
                j = j + rc4State[k] + abyte0[k % abyte0.length] & 0xff;
                byte byte0 = rc4State[k];
                rc4State[k] = rc4State[j];
                rc4State[j] = byte0;
            }
        }

        /**
         * Walks the string's bytes from last to first with i = i * 147 ^ k, letting int overflow
         * wrap. Example for "A" (65): 147 * 147 = 21609, and 21609 ^ 65 = 21544. An empty string
         * returns 147.
         */
        private static final int hashString(String s) {
            byte Abyte0[] = s.getBytes();
            int i = 147;
            try {
                for (int j = Abyte0.length; j-- > 0;) {
                    int k = Abyte0[j];
                    i = i * 147 ^ k;
                }

            } catch (Exception exception) {
            }
            return i;
        }

        /**
         * Before the splash ends this returns 0 instead of the clock.
         */
        public static long currentTimeIfEnabled() {
            if (runLevel < 1)
                return 0L;
            return System.currentTimeMillis();
        }

        /**
         * With no class given, a leading slash is added so the lookup through the String class is
         * absolute; before the splash it returns null.
         */
        public static InputStream getResourceStream(Class class1, String s) {
            if (runLevel < 1)
                return null;
            if (class1 != null)
                return class1.getResourceAsStream(s);
            if (!s.startsWith("/"))
                s = new StringBuffer().append("/").append(s).toString();
            return "".getClass().getResourceAsStream(s);
        }

        // shifts each char down by one and XORs it with its index
        private String decodeString(String s) {
            // The - binds before ^. Example: "bd" becomes 'a' ^ 0 = 'a' and 'c' ^ 1 = 'b', giving
            // "ab".
            char ac[] = new char[s.length()];
            s.getChars(0, s.length(), ac, 0);
            char c = '\0';
            for (int i = 0; i < ac.length; i++)
                ac[i] = (char) (ac[i] - 1 ^ c++);

            return new String(ac);
        }

        /**
         * XORs k bytes read from abyte0 at offset i into abyte1 at offset j. Starting from the
         * saved rc4I and rc4J makes consecutive calls one continuous stream, and the same call
         * both encrypts and decrypts.
         */
        private void rc4Crypt(byte abyte0[], int i, byte abyte1[], int j, int k) {
            int l = rc4I;
            int i1 = rc4J;
            for (int j1 = 0; j1 < k; j1++) {
                l = l + 1 & 0xff;
                i1 = i1 + rc4State[l] & 0xff;
                byte byte0 = rc4State[l];
                rc4State[l] = rc4State[i1];
                rc4State[i1] = byte0;
                int k1 = rc4State[l] + rc4State[i1] & 0xff;
                abyte1[j + j1] = (byte) (abyte0[i + j1] ^ rc4State[k1]);
            }

            rc4I = l;
            rc4J = i1;
        }

        // sha1
        private final void sha1Init() {
            // Must run before sha1Update, because sha1Finish frees the block buffer and the word
            // schedule that are allocated here.
            sha1H0 = 0x67452301;
            sha1H1 = 0xefcdab89;
            sha1H2 = 0x98badcfe;
            sha1H3 = 0x10325476;
            sha1H4 = 0xc3d2e1f0;
            sha1BitCount = 0L;
            sha1BufferLength = 0;
            sha1H4 = 0xc3d2e1f0;
            sha1Buffer = new byte[64];
            sha1Words = new int[80];
        }

        /**
         * Stores j as four bytes, most significant first, at abyte0[i..i+3].
         */
        private static void writeIntBigEndian(byte abyte0[], int i, int j) {
            abyte0[i] = (byte) (j >>> 24);
            abyte0[i + 1] = (byte) (j >>> 16);
            abyte0[i + 2] = (byte) (j >>> 8);
            abyte0[i + 3] = (byte) j;
        }

        /**
         * Compresses one 64-byte block starting at k. It expands the block to 80 words by rotating
         * XORs left one bit, then runs four 20-round stages using choose, parity, majority and
         * parity functions, and adds the result into the chaining values.
         */
        private void sha1Transform(byte abyte0[], int k) {
            int l = 0;
            int aint[] = sha1Words;
            while (l < 16) {
                // The first byte needs no mask, because its sign bits are shifted out past bit 31.
                aint[l] = abyte0[k] << 24 | (abyte0[k + 1] & 0xff) << 16
                        | (abyte0[k + 2] & 0xff) << 8 | abyte0[k + 3] & 0xff;
                l++;
                k += 4;
            }
            for (l = 16; l < 80; l++) {
                int i1 = aint[l - 3] ^ aint[l - 8] ^ aint[l - 14] ^ aint[l - 16];
                aint[l] = i1 << 1 | i1 >>> 31;
            }

            l = 0;
            int j = sha1H0;
            int k1 = sha1H1;
            int l1 = sha1H2;
            int i2 = sha1H3;
            int j2 = sha1H4;
            for (; l < 20; l++) {
                int j1 = (j << 5 | j >>> 27) + (k1 & l1 | ~k1 & i2) + j2 + aint[l] + 0x5a827999;
                j2 = i2;
                i2 = l1;
                l1 = k1 << 30 | k1 >>> 2;
                k1 = j;
                j = j1;
            }

            for (; l < 40; l++) {
                int k2 = (j << 5 | j >>> 27) + (k1 ^ l1 ^ i2) + j2 + aint[l] + 0x6ed9eba1;
                j2 = i2;
                i2 = l1;
                l1 = k1 << 30 | k1 >>> 2;
                k1 = j;
                j = k2;
            }

            for (; l < 60; l++) {
                // Subtracting these constants gives the same 32-bit result as adding the unsigned
                // round constants.
                int l2 = (j << 5 | j >>> 27) + (k1 & l1 | k1 & i2 | l1 & i2) + j2 + aint[l] - 0x70e44324;
                j2 = i2;
                i2 = l1;
                l1 = k1 << 30 | k1 >>> 2;
                k1 = j;
                j = l2;
            }

            for (; l < 80; l++) {
                int i3 = (j << 5 | j >>> 27) + (k1 ^ l1 ^ i2) + j2 + aint[l] - 0x359d3e2a;
                j2 = i2;
                i2 = l1;
                l1 = k1 << 30 | k1 >>> 2;
                k1 = j;
                j = i3;
            }

            sha1H0 += j;
            sha1H1 += k1;
            sha1H2 += l1;
            sha1H3 += i2;
            sha1H4 += j2;
            // The bit count advances only here, once per compressed block.
            sha1BitCount += 512L;
        }

        /**
         * Pads the message with 0x80, zeros up to byte 56 and the 64-bit bit length. Example: with
         * 60 bytes pending, j becomes 61, which is past 56, so one extra zero-filled block is
         * compressed first. Freeing the buffer means a second call only rewrites the same digest.
         */
        private final void sha1Finish(byte abyte0[], int i) {
            byte abyte1[] = sha1Buffer;
            if (abyte1 != null) {
                int j = sha1BufferLength;
                long l = sha1BitCount + (j << 3);
                abyte1[j++] = -128;
                if (j > 56) {
                    for (; j < 64; j++)
                        abyte1[j] = 0;

                    sha1Transform(abyte1, 0);
                    j = 0;
                }
                for (; j < 56; j++)
                    abyte1[j] = 0;

                writeIntBigEndian(abyte1, 56, (int) (l >> 32));
                writeIntBigEndian(abyte1, 60, (int) l);
                sha1Transform(abyte1, 0);
                sha1Buffer = null;
                sha1Words = null;
            }
            writeIntBigEndian(abyte0, i, sha1H0);
            writeIntBigEndian(abyte0, i + 4, sha1H1);
            writeIntBigEndian(abyte0, i + 8, sha1H2);
            writeIntBigEndian(abyte0, i + 12, sha1H3);
            writeIntBigEndian(abyte0, i + 16, sha1H4);
        }

        /**
         * Finishes the hash into a new 20-byte array; sha1Init must run again before the next
         * hash.
         */
        private final byte[] sha1Digest() {
            byte abyte0[] = new byte[20];
            sha1Finish(abyte0, 0);
            return abyte0;
        }

        /**
         * Tops up a partly filled buffer first, compresses whole blocks directly from the caller's
         * array, and buffers the rest. Example: with 10 bytes pending and 100 new, 54 complete the
         * block and the remaining 46 stay buffered.
         */
        private final void sha1Update(byte abyte0[], int i, int j) {
            int k = sha1BufferLength;
            if (k > 0) {
                int l = 64 - k;
                if (j >= l) {
                    System.arraycopy(abyte0, i, sha1Buffer, k, l);
                    sha1Transform(sha1Buffer, 0);
                    k = 0;
                    i += l;
                    j -= l;
                }
            }
            for (; j >= 64; j -= 64) {
                sha1Transform(abyte0, i);
                i += 64;
            }

            System.arraycopy(abyte0, i, sha1Buffer, k, j);
            sha1BufferLength = k + j;
        }

        /**
         * Returns null when nothing is current or the splash has not finished.
         */
        public static Displayable getCurrentDisplayable() {
            if (Display.getDisplay(midlet).getCurrent() == null)
                return null;
            if (runLevel < 1)
                return null;
            return Display.getDisplay(midlet).getCurrent();
        }

        private void incrementRunLevel() {
            runLevel++;
        }


        // big endian
        private static int readIntBigEndian(byte abyte0[], int i) {
            return (abyte0[i] & 0xff) << 24
                    | (abyte0[i + 1] & 0xff) << 16
                    | (abyte0[i + 2] & 0xff) << 8
                    | abyte0[i + 3] & 0xff;
        }

        // payload: version byte, 7 salt bytes, then RC4 data holding length, marker, body and a SHA-1 check
        private byte[] decryptPayload(byte abyte0[], byte abyte1[]) {
            // abyte0 is the key and abyte1 the payload. The 36-byte minimum is an 8-byte header,
            // an 8-byte length and marker, and a 20-byte digest. Example: a 100-byte payload gives
            // 92 decrypted bytes; the digest covers 8 + 72 bytes and is checked against bytes
            // 72..91, and 64 body bytes are copied from offset 8.
            int i = abyte1.length;
            byte abyte2[];
            byte abyte3[];
            byte abyte4[];
            int j;
            if (i < 36 || abyte1[0] != payloadVersion)
                throw new IllegalArgumentException();
            sha1Init();
            sha1Update(abyte1, 1, 7);
            sha1Update(abyte0, 0, abyte0.length);
            // The RC4 key is SHA-1 of the 7 salt bytes after the version byte, followed by the
            // fixed key.
            initRc4Key(sha1Digest());
            abyte2 = new byte[i - 8];
            rc4Crypt(abyte1, 8, abyte2, 0, i - 8);
            sha1Init();
            sha1Update(abyte1, 0, 8);
            sha1Update(abyte2, 0, i - 28);
            abyte3 = sha1Digest();
            abyte4 = abyte3;
            for (j = 0; j < 20; j++)
                if (abyte4[j] != abyte2[i - 28 + j])
                    throw new IllegalArgumentException();

            j = readIntBigEndian(abyte2, 0);
            int k = readIntBigEndian(abyte2, 4);
            abyte3 = new byte[j];
            // The second word must be all ones. The copy then needs the length word to be at least
            // i - 36, or arraycopy throws.
            if (k != -1)
                throw new IllegalArgumentException();
            System.arraycopy(abyte2, 8, abyte3, 0, i - 36);
            return abyte3;
        }

        /**
         * Two 8-character strings run through decodeString fill the two halves of the 16-byte key.
         * Any failure, including a missing payload, returns null.
         */
        private byte[] loadPayload() {
            try {
                byte abyte0[] = new byte[16];
                System.arraycopy(decodeString("288124cd").getBytes(), 0, abyte0, 0, 8);
                System.arraycopy(decodeString("f182b13f").getBytes(), 0, abyte0, 8, 8);
                return decryptPayload(abyte0, data);
            } catch (Exception exception) {
            }
            return null;
        }

        /**
         * Reads the front of the decrypted body as big-endian integers, one per table entry, and
         * builds the image from offset 80 onward. A null payload throws here, and both failure
         * paths end the MIDlet.
         */
        private void loadLogoImage() {
            try {
                data = loadPayload();
                int i = 0;
                for (int j = 0; j < encodedStrings.length; j++) {
                    encodedStrings[j] = (new StringBuffer()).append("")
                            .append((data[i] & 0xff) << 24 | (data[i + 1] & 0xff) << 16
                                    | (data[i + 2] & 0xff) << 8 | data[i + 3] & 0xff)
                            .toString();
                    i += 4;
                }

                logoImage = Image.createImage(data, 80, data.length - 80);
                data = null;
                if (logoImage == null)
                    midlet.notifyDestroyed();
            } catch (Exception exception) {
                data = null;
                midlet.notifyDestroyed();
            }
        }

        /**
         * Draws the text in black one pixel up, left, right and down, then in white on top, giving
         * an outline. Anchor 20 is TOP | LEFT.
         */
        private static final void DrawEffect(Graphics g, String s, int i, int j) {
            g.setColor(0);
            g.drawString(s, i, j - 1, 20);
            g.drawString(s, i - 1, j, 20);
            g.drawString(s, i + 1, j, 20);
            g.drawString(s, i, j + 1, 20);
            g.setColor(0xffffff);
            g.drawString(s, i, j, 20);
        }

        /**
         * Casts the MIDlet to unnamed.MidletMain; a different class throws ClassCastException,
         * which run() swallows.
         */
        public void runStartupSteps() throws Exception {
            ((unnamed.MidletMain) midlet).resetScreen();
            ((unnamed.MidletMain) midlet).resumeScreen();
        }

        /**
         * Per-frame hook called by run() before each repaint; it has no body.
         */
        private void update() {
        }

        /**
         * midlet is assigned before loadLogoImage because its failure path calls
         * midlet.notifyDestroyed(). The static elapsedTime is reset here, and the thread is not
         * started until startThread().
         */
        public ResourceLoader(MIDlet midlet1, int i, int j, int k, int l) {
            frameDelay = 64;
            splashDuration = 2048L;
            elapsedTime = 0L;
            midlet = midlet1;
            loadLogoImage();
            setFullScreenMode(true);
            Display.getDisplay(midlet).setCurrent(this);
        }

        // shows the splash for splashDuration ms, then hands control back to the MIDlet
        public void run() {
            // Time counts only while the canvas is shown, and it grows by frameDelay per frame
            // however long the frame really took.
            while (elapsedTime < splashDuration) {
                if (isShown()) {
                    long l = System.currentTimeMillis();
                    update();
                    repaint();
                    serviceRepaints();
                    int i = (int) (System.currentTimeMillis() - l);
                    // Sleeps off the rest of the 64 ms frame budget.
                    if (i < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - i);
                        } catch (Exception exception) {
                        }
                    }
                    elapsedTime += frameDelay;
                }
            }

            // Raising runLevel enables the static helpers and ends paint's splash drawing.
            incrementRunLevel();
            try {
                runStartupSteps();
            } catch (Exception exception1) {

            }
        }

        public void startThread() {
            (new Thread(this)).start();
        }

        /**
         * Before the splash ends, each call decodes one more table entry, up to 20, clears the
         * screen to black and draws the logo with anchor 3 (HCENTER | VCENTER) at minus half the
         * screen size. Afterwards it paints nothing.
         */
        public void paint(Graphics g) {
            if (runLevel < 1) {
                if (decodeCounter < 20) {
                    encodedStrings[decodeCounter] = decodeString(encodedStrings[decodeCounter]);
                    decodeCounter++;
                }
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xffffff);
                if (logoImage != null)
                    g.drawImage(logoImage, -(getWidth() / 2), -(getHeight() / 2), 3);
                return;
            }
        }

        // true when the stored hash no longer matches entry 9
        public static boolean verifyChecksum9() {
            // After run() ends, elapsedTime is 2048, so the stored value must equal hashString of
            // the decoded entry minus 2048. A call made earlier, or before paint has decoded the
            // entry, uses different inputs.
            return checksum9 != hashString(encodedStrings[9]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 15
        public static boolean verifyChecksum15() {
            return checksum15 != hashString(encodedStrings[15]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 18
        public static boolean verifyChecksum18() {
            return checksum18 != hashString(encodedStrings[18]) - elapsedTime;
        }
    }
