/*
 * Plays a scripted scene as a state machine keyed by phase: update advances phase, frame,
 * fadeLevel, sequence and the focus point once per tick, and paint draws whatever the current
 * phase calls for. createBackground snapshots the tile map without its objects into an off-screen
 * image. Most phases redraw that image, then a translucent black overlay, then every actor in
 * TaskRegistry on top, while phase 10 draws the live map instead. Sequence picks one of five
 * sprite animation sets from SpriteBank, and the paint mode decides where copies of it are drawn.
 * createBackground must run before paint so that the screen size and background exist;
 * releaseBackground drops the image again.
 */
package game.battle;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import app.actor.Actor;
import app.actor.SpriteBank;
import app.actor.TaskRegistry;
import app.battle2.BattleScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import app.map.TileMap;
import app.util.ResourceUtil;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class IntroScreen {
	/**
	 * Shared instance, created lazily by getInstance; the public constructor can still make
	 * others, though screen size stays shared.
	 */
	public static IntroScreen instance = null;
	/**
	 * Set only by createBackground and used for both the snapshot image size and the paint clip,
	 * so both stay 0 until it runs.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Scene step; update moves it 1→2→3, 5→6→4, 7/8/9→6, 11→12→13→14→15→16 and 17→18→19→20→16,
	 * while 3, 4 and 16 never leave on their own.
	 */
	byte phase;
	/**
	 * Screen-space point used by paint modes 1 and 2, taken from an actor's map position minus the
	 * TileMap view offset, or from a fixed table in phase 7.
	 */
	private int focusX;
	private int focusY;
	/**
	 * Overlay alpha used as the top byte of the fill colour; update raises it by 16 per tick and
	 * caps it at 150.
	 */
	int fadeLevel;
	private Image background;
	/**
	 * Tick counter that indexes the current animation's frame row; each phase that starts an
	 * animation resets it to 0.
	 */
	short frame;
	/**
	 * Selects the animation set in paintSequence; only 0 to 4 draw anything.
	 */
	private byte sequence;
	/**
	 * Previous random picks from phase 7, kept so the next pick differs from them.
	 */
	private int lastChoice;
	private int lastSequence;
	private static Random random = new Random();

	/**
	 * Focus starts at (100,100) and fadeLevel is left at 0, so a fade from phase 1 or 11 starts
	 * fully transparent.
	 */
	public IntroScreen() {
		this.phase = 0;
		this.focusX = 100;
		this.focusY = 100;
		this.sequence = 0;
		this.lastChoice = 0;
		this.lastSequence = 0;
	}

	/**
	 * Also puts the scene back to phase 0 and frame 0. An exception is swallowed, so a failed
	 * image creation leaves the previous background in place, and a failing drawMap skips
	 * restoring showObjects.
	 */
	public final void createBackground(int screenW, int screenH) {
		IntroScreen.screenWidth = screenW;
		IntroScreen.screenHeight = screenH;
		IntroScreen d_ = this;
		d_.phase = 0;
		try {
			d_.background = Image.createImage(IntroScreen.screenWidth,
					IntroScreen.screenHeight);
			TileMap.getInstance();
			// Objects are hidden so the snapshot holds only the map; actors are painted over it on
			// every frame instead.
			TileMap.showObjects = false;
			final TileMap m = TileMap.getInstance();
			final Graphics g = d_.background.getGraphics();
			m.drawMap(g);
			d_.frame = 0;
			TileMap.getInstance();
			// Restored right after drawing so the live map shows objects again in other screens
			// and in phase 10.
			TileMap.showObjects = true;
		} catch (Exception ex) {
		}
	}

	public static IntroScreen getInstance() {
		if (IntroScreen.instance == null) {
			IntroScreen.instance = new IntroScreen();
		}
		return IntroScreen.instance;
	}

	/**
	 * Every phase except 10 draws the snapshot and all non-null tasks in registry order. Every one
	 * except 0 also lays the fade overlay between them. Phases 3, 6, 13, 15, 18 and 20 then add
	 * the animation with paint mode 0, 1, 1, 2, 1 and 1, and phases above 20 draw nothing.
	 */
	public final void paint(final Graphics g) {
		try {
			// Keeps drawing inside the size given to createBackground.
			g.setClip(0, 0, IntroScreen.screenWidth, IntroScreen.screenHeight);
			final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			Actor task = null;
			int size;
			int j;
			switch (this.phase) {
			case 0:
				g.drawImage(this.background, 0, 0, 0);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				break;

			case 1:
				g.drawImage(this.background, 0, 0, 0);
				this.drawFadeOverlay(g);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				break;

			case 2:
			case 5:
			case 7:
			case 8:
			case 9:
				g.drawImage(this.background, 0, 0, 0);
				this.drawFadeOverlay(g);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				break;

			case 3:
				g.drawImage(this.background, 0, 0, 0);
				this.drawFadeOverlay(g);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				this.paintSequence(g, 0);
				break;

			case 4:
				g.drawImage(this.background, 0, 0, 0);
				this.drawFadeOverlay(g);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				break;

			case 6:
				g.drawImage(this.background, 0, 0, 0);
				this.drawFadeOverlay(g);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				this.paintSequence(g, 1);
				break;

			// The live map, not the snapshot, and with no overlay or actors.
			case 10:
				final TileMap m = TileMap.getInstance();
				m.drawMap(g);
				break;

			case 11:
				g.drawImage(this.background, 0, 0, 0);
				this.drawFadeOverlay(g);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				break;

			case 12:
			case 14:
			case 17:
			case 19:
				g.drawImage(this.background, 0, 0, 0);
				this.drawFadeOverlay(g);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				break;

			case 13:
			case 18:
			case 20:
				g.drawImage(this.background, 0, 0, 0);
				this.drawFadeOverlay(g);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				this.paintSequence(g, 1);
				break;

			case 15:
				g.drawImage(this.background, 0, 0, 0);
				this.drawFadeOverlay(g);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				this.paintSequence(g, 2);
				break;

			case 16:
				g.drawImage(this.background, 0, 0, 0);
				this.drawFadeOverlay(g);
				TaskRegistry.getInstance();
				size = TaskRegistry.tasks.size();
				for (j = 0; j < size; ++j) {
					TaskRegistry.getInstance();
					task = (Actor) TaskRegistry.tasks.elementAt(j);
					if (task != null) {
						task.paint(g);
					}
				}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void drawFadeOverlay(final Graphics g) {
		// The corners (0,0), (176,0), (176,208) and (0,208) cover a fixed 176 by 208 area,
		// whatever the screen size was.
		final int[] array = { 0, 176, 176, 0 };
		final int offY = 0;
		final int[] array2 = { 0, 0, 208, 208 };
		final int offX = 0;
		final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		final int[] array3 = array;
		final int n = offY;
		final int[] array4 = array2;
		final int n2 = offX;
		final int n3 = 4;
		// The fade level becomes the alpha byte of a black ARGB colour
		final int fadeLevel = this.fadeLevel << 24;
		final int i = 0;
		// At the cap, 150 << 24 gives 0x96000000, black at about 59 percent opacity; OR with i,
		// which is 0, leaves it unchanged.
		dg.fillPolygon(array3, n, array4, n2, n3, fadeLevel | i);
	}

	/**
	 * Fetches the image, frame row table, frame list and part data of the chosen set and hands all
	 * four to paintFrames; any other sequence value returns without drawing.
	 */
	private void paintSequence(final Graphics g, final int mode) {
		Image image = null;
		short[][] maps = null;
		short[][] frames = null;
		short[] pdata = null;
		switch (this.sequence) {
		case 0:
			image = SpriteBank.imageSpFadong;
			maps = SpriteBank.mapsSpFadong;
			frames = SpriteBank.framesSpFadong;
			pdata = SpriteBank.pdataSpFadong;
			break;

		case 1:
			image = SpriteBank.imageHuifu;
			maps = SpriteBank.mapsHuifu;
			frames = SpriteBank.framesHuifu;
			pdata = SpriteBank.pdataHuifu;
			break;

		case 2:
			image = SpriteBank.imageSpFeng;
			maps = SpriteBank.mapsSpFeng;
			frames = SpriteBank.framesSpFeng;
			pdata = SpriteBank.pdataSpFeng;
			break;

		case 3:
			image = SpriteBank.imageSpHuo;
			maps = SpriteBank.mapsSpHuo;
			frames = SpriteBank.framesSpHuo;
			pdata = SpriteBank.pdataSpHuo;
			break;

		case 4:
			image = SpriteBank.imageSpLeiNormal;
			maps = SpriteBank.mapsSpLeiNormal;
			frames = SpriteBank.framesSpLeiNormal;
			pdata = SpriteBank.pdataSpLeiNormal;
			break;

		default:
			return;
		}
		this.paintFrames(g, mode, image, maps, frames, pdata);
	}

	/**
	 * maps[0] is the row of frame indices over time, and each entry selects one frame in frames.
	 * Mode 0 draws at four actors' screen positions and loops by taking frame modulo the row
	 * length; for example, a row of 6 at frame 14 shows entry 2. Modes 1 and 2 play once and draw
	 * nothing once frame reaches the row length.
	 */
	private void paintFrames(final Graphics g, final int mode,
			final Image image, final short[][] maps, final short[][] frames,
			final short[] pdata) {
		try {
			final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			int[] px = null;
			int[] py = null;
			switch (mode) {
			case 0:
				px = new int[4];
				py = new int[4];
				// Each of the four singletons' map pixel positions is turned into screen space by
				// subtracting the current view offset.
				final int n = BattleScreen.getInstance().pixelX;
				TileMap.getInstance();
				px[0] = n - TileMap.viewX;
				final int n2 = BattleScreen.getInstance().pixelY;
				TileMap.getInstance();
				py[0] = n2 - TileMap.viewY;
				final int n3 = SkillScreen.getInstance().pixelX;
				TileMap.getInstance();
				px[1] = n3 - TileMap.viewX;
				final int n4 = SkillScreen.getInstance().pixelY;
				TileMap.getInstance();
				py[1] = n4 - TileMap.viewY;
				final int n5 = Hero.getInstance().pixelX;
				TileMap.getInstance();
				px[2] = n5 - TileMap.viewX;
				final int n6 = Hero.getInstance().pixelY;
				TileMap.getInstance();
				py[2] = n6 - TileMap.viewY;
				final int n7 = SkillMenu.getInstance().pixelX;
				TileMap.getInstance();
				px[3] = n7 - TileMap.viewX;
				final int n8 = SkillMenu.getInstance().pixelY;
				TileMap.getInstance();
				py[3] = n8 - TileMap.viewY;
				final int effectId = (this.frame % maps[0].length);
				final short currentFrame = maps[0][effectId];
				for (int i = 0; i < 4; ++i) {
					ResourceUtil.drawSprites(image, g, frames[currentFrame],
							pdata, px[i], py[i], 0, false);
				}
				break;

			case 1:
				if (this.frame >= maps[0].length) {
					return;
				}
				ResourceUtil.drawSprites(image, g, frames[maps[0][this.frame]],
						pdata, this.focusX, this.focusY, 0, false);
				break;

			case 2:
				if (this.frame >= maps[0].length) {
					return;
				}
				// Four copies around the focus, offset by (-10,-15), (-20,+13), (+10,+13) and
				// (+20,-15).
				px = new int[4];
				py = new int[4];
				px[0] = this.focusX - 10;
				py[0] = this.focusY - 15;
				px[1] = this.focusX - 20;
				py[1] = this.focusY + 13;
				px[2] = this.focusX + 10;
				py[2] = this.focusY + 13;
				px[3] = this.focusX + 20;
				py[3] = this.focusY - 15;
				final short currentFrame2 = maps[0][this.frame];
				for (int j = 0; j < 4; ++j) {
					ResourceUtil.drawSprites(image, g,
							frames[currentFrame2], pdata, px[j], py[j], 0,
							false);
				}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called once per tick. Phases 0 and 10 and any unlisted value leave all state unchanged.
	 */
	public final void update() {
		switch (this.phase) {
		// Starting at 0 the level reads 16, 32 up to 144, and the tenth tick gives 160, which is
		// capped to 150 and moves on to phase 2.
		case 1:
			this.fadeLevel += 16;
			if (this.fadeLevel > 150) {
				this.fadeLevel = 150;
				this.phase = 2;
				break;
			}
			break;
		case 2:
			this.sequence = 0;
			this.frame = 0;
			this.phase = 3;
			break;
		case 3:
			++this.frame;
			// Phase 3 counts without end, so this resets the short counter once it wraps past
			// 32767 to a negative value.
			if (this.frame < 0) {
				this.frame = 0;
			}
			break;
		case 4:
			// Cycles frame through 0 to 99 while staying in phase 4; phase 16 does the same.
			++this.frame;
			if (this.frame >= 100) {
				this.frame = 0;
				break;
			}
			break;
		case 5:
			// The loop does not stop early, so the last task with a type id above 10 sets the
			// focus; if none matches, the focus keeps its old value.
			TaskRegistry.getInstance();
			int size = TaskRegistry.tasks.size();
			for (int j = 0; j < size; ++j) {
				TaskRegistry.getInstance();
				final Actor task = (Actor) TaskRegistry.tasks.elementAt(j);
				if (task != null && task.getTypeId() > 10) {
					final int n = task.pixelX;
					TileMap.getInstance();
					this.focusX = n - TileMap.viewX;
					final int n2 = task.pixelY;
					TileMap.getInstance();
					this.focusY = n2 - TileMap.viewY;
				}
			}
			this.sequence = 4;
			this.frame = 0;
			this.phase = 6;
			break;
		case 6:
			this.advanceStep(0);
			break;
		case 7:
			final int[] xPos = { 26, 10, 88, 142, 160, 80, 60, 104 };
			final int[] yPos = { 84, 130, 66, 84, 146, 165, 104, 117 };
			// If the pick repeats the last one it moves on by 2, so last 7 and pick 7 gives (7 +
			// 2) % 8 = 1.
			int n3 = Math.abs(IntroScreen.random.nextInt()) % xPos.length;
			if (this.lastChoice == n3) {
				n3 = (this.lastChoice + 2) % xPos.length;
			}
			this.lastChoice = n3;
			this.focusX = xPos[n3];
			this.focusY = yPos[n3];
			// The point index modulo 3 picks the animation, bumped by one if it matches the last;
			// for example, point 5 gives 2, and if the last was 2 it becomes 0, which selects
			// sequence 4.
			int n4 = n3 % 3;
			if (this.lastSequence == n4) {
				n4 = (this.lastSequence + 1) % 3;
			}
			this.lastSequence = n4;
			switch (n4) {
			case 0:
				this.sequence = 4;
				break;
			case 1:
				this.sequence = 3;
				break;
			case 2:
				this.sequence = 2;
				break;
			}
			this.frame = 0;
			this.phase = 6;
			break;
		case 8:
			final int n5 = SkillScreen.getInstance().pixelX;
			TileMap.getInstance();
			this.focusX = n5 - TileMap.viewX;
			final int n6 = SkillScreen.getInstance().pixelY;
			TileMap.getInstance();
			this.focusY = n6 - TileMap.viewY;
			this.sequence = 0;
			this.frame = 0;
			this.phase = 6;
			break;
		case 9:
			final int n7 = BattleScreen.getInstance().pixelX;
			TileMap.getInstance();
			this.focusX = n7 - TileMap.viewX;
			final int n8 = BattleScreen.getInstance().pixelY;
			TileMap.getInstance();
			this.focusY = n8 - TileMap.viewY;
			this.sequence = 4;
			this.frame = 0;
			this.phase = 6;
			break;
		// The same fade as phase 1, but it leads into the 12 to 16 chain.
		case 11:
			this.fadeLevel += 16;
			if (this.fadeLevel > 150) {
				this.fadeLevel = 150;
				this.phase = 12;
				break;
			}
			break;
		case 12:
			final int n9 = BattleScreen.getInstance().pixelX;
			TileMap.getInstance();
			this.focusX = n9 - TileMap.viewX;
			final int n10 = BattleScreen.getInstance().pixelY;
			TileMap.getInstance();
			this.focusY = n10 - TileMap.viewY;
			this.sequence = 0;
			this.frame = 0;
			this.phase = 13;
			break;
		case 13:
			this.advanceStep(1);
			break;
		case 14:
			TaskRegistry.getInstance();
			size = TaskRegistry.tasks.size();
			// Unlike phase 5, the break stops at the first task with type 2403 and subtype 0.
			for (int k = 0; k < size; ++k) {
				TaskRegistry.getInstance();
				final Actor task2 = (Actor) TaskRegistry.tasks.elementAt(k);
				if (task2 != null && task2.getTypeId() == 2403
						&& task2.getSubType() == 0) {
					final int n11 = task2.pixelX;
					TileMap.getInstance();
					this.focusX = n11 - TileMap.viewX;
					final int n12 = task2.pixelY;
					TileMap.getInstance();
					this.focusY = n12 - TileMap.viewY;
					break;
				}
			}
			this.sequence = 4;
			this.frame = 0;
			this.phase = 15;
			break;
		case 15:
			this.advanceStep(2);
			break;
		case 16:
			++this.frame;
			if (this.frame >= 100) {
				this.frame = 0;
				break;
			}
			break;
		case 17:
			final int n13 = SkillScreen.getInstance().pixelX;
			TileMap.getInstance();
			this.focusX = n13 - TileMap.viewX;
			final int n14 = SkillScreen.getInstance().pixelY;
			TileMap.getInstance();
			this.focusY = n14 - TileMap.viewY;
			this.sequence = 0;
			this.frame = 0;
			this.phase = 18;
			break;
		case 18:
			this.advanceStep(3);
			break;
		case 19:
			final int n15 = BattleScreen.getInstance().pixelX;
			TileMap.getInstance();
			this.focusX = n15 - TileMap.viewX;
			final int n16 = BattleScreen.getInstance().pixelY;
			TileMap.getInstance();
			this.focusY = n16 - TileMap.viewY;
			this.sequence = 1;
			this.frame = 0;
			this.phase = 20;
			break;
		case 20:
			this.advanceStep(4);
			break;
		}
	}

	/**
	 * Each mode counts one tick and changes phase once frame passes the length of that mode's
	 * frame row. Mode 0 always measures against the SpLeiNormal row, whichever sequence phase 6
	 * shows, and is the only mode that also resets frame. For example, with a row of 8 the phase
	 * lasts until frame reaches 9, and frame 8 paints nothing in modes 1 and 2.
	 */
	private void advanceStep(int mode) {
		switch (mode) {
		case 0:
			++this.frame;
			int frame = this.frame;
			if (frame > SpriteBank.mapsSpLeiNormal[0].length) {
				this.frame = 0;
				this.phase = 4;
				break;
			}
			break;
		case 1:
			++this.frame;
			// The BattleScreen overlay is switched off on the second tick of this animation.
			if (this.frame == 2) {
				BattleScreen.getInstance().showOverlay = false;
			}
			frame = this.frame;
			if (frame > SpriteBank.mapsSpFadong[0].length) {
				this.phase = 14;
				break;
			}
			break;
		case 2:
			++this.frame;
			frame = this.frame;
			if (frame > SpriteBank.mapsSpLeiNormal[0].length) {
				this.phase = 16;
				break;
			}
			break;
		case 3:
			++this.frame;
			frame = this.frame;
			if (frame > SpriteBank.mapsSpFadong[0].length) {
				this.phase = 19;
				break;
			}
			break;
		case 4:
			++this.frame;
			frame = this.frame;
			if (frame > SpriteBank.mapsHuifu[0].length) {
				this.phase = 16;
				break;
			}
			break;
		}
	}

	/**
	 * After this, paint passes a null image to drawImage in every phase but 10, and the resulting
	 * exception is caught and printed there, so createBackground must run again first.
	 */
	public final void releaseBackground() {
		if (this.background != null) {
			this.background = null;
		}
	}
}
