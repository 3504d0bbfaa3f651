#!/usr/bin/env python3
"""Writes the placeholder data files and blank art under src/main/resources.

Run from the project root: python3 tools/make_data.py
Standard library only. The build does not need it: the generated files are committed.
Every number is big-endian, as java.io.DataInputStream reads it. Layouts follow the readers
named beside each writer (paths under src/main/java).
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def utf(s):
    # DataOutputStream.writeUTF: u16 length, then modified UTF-8 (plain UTF-8 for these texts)
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def shorts(values):
    return b"".join(struct.pack(">h", v) for v in values)


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


# ---- art -----------------------------------------------------------------------------------

def png(w, h, rgba=(0, 0, 0, 0)):
    """A valid PNG of w x h pixels, all one colour (default fully transparent)."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    row = b"\0" + bytes(rgba) * w
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h, 9))
            + chunk(b"IEND", b""))


def pkg(entries):
    """PKG0 archive (ResourceUtil.readPkgEntry/readPkgEntries): UTF "PKG0", int count,
    count x {UTF name, int length}, then the data in directory order."""
    head = utf("PKG0") + struct.pack(">i", len(entries))
    for name, data in entries:
        head += utf(name) + struct.pack(">i", len(data))
    return head + b"".join(data for _, data in entries)


def pdat(rects):
    """Rectangle table (ResourceUtil.readPdat/loadPicFile): short 100, bool isShort, short n, n x 4."""
    return struct.pack(">h?h", 100, True, len(rects)) + b"".join(shorts(r) for r in rects)


def fdat(frames):
    """Frame table (loadFdatFile): short 100, bool isShort, short n, n x {u8 parts, parts x 4 shorts}."""
    out = struct.pack(">h?h", 100, True, len(frames))
    for parts in frames:
        out += struct.pack(">B", len(parts)) + b"".join(shorts(p) for p in parts)
    return out


def mdat(seqs):
    """Sequence table (loadMdatFile): short 100, bool isShort, short n, n x {u8 len, len shorts}."""
    out = struct.pack(">h?h", 100, True, len(seqs))
    for s in seqs:
        out += struct.pack(">B", len(s)) + shorts(s)
    return out


def sprite_pkg(name, visible):
    """X.pkg with X.png, X.pdat, X.fdat, X.mdat. A visible set is an 8x16 block standing on the
    actor's anchor (part {rect 0, flags 0, dx -4, dy -16}); an effect set draws nothing.
    64 frames and 64 four-frame sequences cover every animation index the code uses."""
    if visible:
        h = sum(name.encode()) * 2654435761
        colour = (64 + h % 160, 64 + (h >> 8) % 160, 64 + (h >> 16) % 160, 255)
        image, parts = png(8, 16, colour), [[0, 0, -4, -16]]
    else:
        image, parts = png(1, 1), []
    return pkg([(name + ".png", image),
                (name + ".pdat", pdat([[0, 0, 8, 16] if visible else [0, 0, 1, 1]] * 16)),
                (name + ".fdat", fdat([parts] * 64)),
                (name + ".mdat", mdat([[0, 0, 0, 0]] * 64))])


ACTOR_SETS = ["1000", "1001", "1002", "1003", "1005", "1007", "1008", "1010", "1011", "1012",
              "2104", "2200", "2210", "2300", "2302", "2303", "2305", "2400", "2403", "2404",
              "2405_1", "2405_2", "2503", "2506", "2507", "2514",
              "kunwu", "jile", "xiaoyao", "guying", "heichao", "mouse", "flower", "sp_door"]
EFFECT_SETS = ["byhit", "huifu", "sp_huo", "sp_feng", "sp_fadong", "sp_lei_normal"]

BROWN, GREY, GREEN = (150, 100, 40, 255), (120, 120, 120, 255), (70, 130, 60, 255)
YELLOW, DARK = (230, 200, 60, 255), (40, 80, 40, 255)


def art():
    for name in ACTOR_SETS:
        write(name + ".pkg", sprite_pkg(name, True))
    for name in EFFECT_SETS:
        write(name + ".pkg", sprite_pkg(name, False))
    # ResourceLoader.loadImagesForStage and the on-demand loaders; sizes from the drawing code:
    # 40x40 portraits (RL.3:344), UI.png up to (71,57) (RL:574-577, RL.18:658), hengtiao
    # screen-wide x 4 and shutiao 3x44 (RL:561-564), select 19x22 (two 19x11 arrow frames),
    # ditu3 four 15x15 frames, lv 20x20 cells, xing up to 50x20.
    portraits = ["kunwu", "jile", "jile2", "jile3", "guying", "heichao", "xiaoyao",
                 "wuxin", "haiwang", "shennong", "shanyao", "shanyao2"]
    ui = [(p + ".png", png(40, 40)) for p in portraits]
    ui += [("UI.png", png(72, 60)), ("hengtiao.png", png(176, 4)), ("shutiao.png", png(3, 44)),
           ("select.png", png(19, 22)), ("ditu.png", png(160, 170)), ("ditu2.png", png(10, 10)),
           ("ditu3.png", png(60, 15, YELLOW)), ("stuff.png", png(12, 12))]
    write("ui.pkg", pkg(ui))
    # RL.9: tanhao a 5x14 window and an 11x10 region at (10,4), tanhao4 slices 15+11+5 wide;
    # Door.java: box 2 x 22x24, door2 a strip of three 23x40 frames
    write("ui2.pkg", pkg([("tanhao.png", png(21, 14)), ("tanhao2.png", png(10, 10)),
                          ("tanhao3.png", png(10, 10)), ("tanhao4.png", png(31, 15)),
                          ("win.png", png(85, 22)), ("over.png", png(100, 30)),
                          ("lv.png", png(120, 20)), ("task.png", png(12, 12)),
                          ("xing.png", png(50, 20)), ("door.png", png(16, 32, GREY)),
                          ("door2.png", png(69, 40, GREY)), ("door3.png", png(20, 26, GREY)),
                          ("box.png", png(44, 24, BROWN)),
                          # RL: the scene marker and the hero's flash marker, two 28x28 frames side by
                          # side; the dialogue's @4^ icon
                          ("mark.png", png(56, 28)), ("mark2.png", png(56, 28)),
                          ("icon.png", png(14, 14))]))
    write("fireui.pkg", pkg([("select.png", png(19, 22)), ("fireui.png", png(8, 8)),
                             ("teach.png", png(100, 60))]))
    # BettingScreen: dubo.pdat rectangles up to index 17 (spriteRects[71])
    write("dubo.pkg", pkg([("dubo.png", png(8, 8)), ("dubo.pdat", pdat([[0, 0, 1, 1]] * 32))]))
    # Rickshaw: the push-box pieces, sized by getWidth/getHeight
    # (00, 11, 22 are the pieces lit on a target)
    write("xiangzi.pkg", pkg([(n + ".png", png(20, 20, YELLOW if len(n) == 2 else BROWN))
                              for n in ["0", "00", "1", "11", "2", "22", "s"]]))
    # UI.pdat (indices up to 151) and fireUI.pdat (up to 103): 64 rectangles each
    write("UI.pdat", pdat([[0, 0, 1, 1]] * 64))
    write("fireUI.pdat", pdat([[0, 0, 1, 1]] * 64))
    # the one ground tile of map.pkg (TileMap.loadMap reads f-<id>.png), opaque
    # and the standing tile f-2 (a 20x40 block, tree-like)
    write("map.pkg", pkg([("f-1.png", png(20, 10, GREEN)), ("f-2.png", png(20, 40, DARK))]))


def music():
    # ResourceUtil.loadMusic: a format-0 MIDI file with one silent track each, whose end stands
    # 4 beats in, so that a looped track restarts every 2 s, not at once
    midi = (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", 5) + b"\x83\x00\xff\x2f\x00")
    for name in ["world", "menu", "city", "city2", "allpass"]:
        write(name + ".mid", midi)


# ---- tables --------------------------------------------------------------------------------

def table(rows, cols):
    """short rows ; short cols ; rows x cols short (npc, story, things, mapDoor, monster, items,
    skills, enemy_skill)."""
    out = struct.pack(">hh", len(rows), cols)
    for r in rows:
        assert len(r) == cols
        out += shorts(r)
    return out


def ragged(rows):
    """short rows ; rows x {short len ; len shorts} (storyDialogID, touchoffID)."""
    return struct.pack(">h", len(rows)) + b"".join(struct.pack(">h", len(r)) + shorts(r) for r in rows)


def strings(texts):
    """short n ; n x UTF (storyDialog)."""
    return struct.pack(">h", len(texts)) + b"".join(utf(t) for t in texts)


W = H = 10                  # every map is 10 x 10 tiles
PIXEL_H = 10 * H           # TileMap.mapPixelHeight, added to x in the npc and monster tables
CHOICE = "        \u662f        \u5426"   # RL.3: a line that starts with a space is the yes/no row


def npc_row(npc_id, npc_type, tx, ty, facing):
    # NpcSprite: x = col2 - mapPixelHeight, y = col3; a standing NPC has end == start
    x, y = 10 * (tx - ty) + PIXEL_H, 5 * (tx + ty) + 5
    return [npc_id, npc_type, x, y, x, y, facing]


def story_row(npc_id, npc_type, script, action=0, flag=0, effect=-1):
    # talk row: col0 32000 never matches progress, kind 2, effect list col7 (StoryController
    # effectIds, given when the action has run), action col8 (0 script, 4 battle) with its argument
    # col9, gated 1 on one-shot flag col14: the first talk runs it, later talks go on to the NPC's
    # next row, or show the last row's 'after' dialog (col11). The recruit's script row (flag 0)
    # enters stepTable row 0 (col12: a journal chapter and a quest) and is its own 'after' dialog.
    if action or flag:
        return [32000, 2, 0, -1, npc_id, npc_type, 0, effect, action, script, -1, -1, -1, 1, flag, 0]
    return [32000, 2, 0, -1, npc_id, npc_type, 0, -1, 0, script, -1, script, 0, 1, 0, 0]


def world():
    # world.dat (GameState.World.load): short n, n place names (texts; 39 is shown where the map
    # has no node); short rows, short cols, then the node rows {name, x, y, up, down, left, right}
    # on ditu.png, node i being map i. Maps 0, 3 and 19 have nodes, linked as their doors are.
    names = ["\u5730\u70b9%d" % i for i in range(39)] + ["\u65e0\u5730\u56fe"]
    nodes = [[-1, 0, 0, -1, -1, -1, -1] for _ in range(20)]
    nodes[0] = [0, 40, 120, -1, -1, -1, 3]
    nodes[3] = [3, 90, 110, 19, -1, 0, -1]
    nodes[19] = [19, 100, 50, -1, 3, -1, -1]
    write("world.dat", strings(names) + table(nodes, 7))


def maps():
    # refe.dat (TileMap.loadIconTable): int rows, int cols, 326 x cols ints. Tile 1 is ground:
    # one cell wide, anchored at (10,10) so the 20x10 image covers its diamond, column 4 = 1.
    refe = struct.pack(">ii", 326, 5)
    # Tile 2 stands (column 4 = 0: not walkable): its 20x40 image rises from the cell's diamond.
    for i in range(326):
        refe += struct.pack(">5i", *([1, 1, 10, 10, 1] if i == 1 else [1, 1, 10, 40, 0] if i == 2 else [0] * 5))
    write("refe.dat", refe)
    # map_N.dat (TileMap.loadMap): UTF name, byte, int W, int H, int, int, W*H shorts (x outer,
    # y inner), icon list -1; map 0 has the standing tile at (5,5)
    def grid(cells, icons):
        return utf("") + b"\0" + struct.pack(">iiii", W, H, 20, 10) + shorts(cells) + shorts(icons + [-1])
    write("map_0.dat", grid([2 if i == 5 * H + 5 else 1 for i in range(W * H)], [1, 2]))
    for m in (3, 19):
        write("map_%d.dat" % m, grid([1] * (W * H), [1]))
    # mapDoor_N.dat: {tileY, tileX, tileY2, tileX2, map, tileY, tileX, facing, gate}; gate -1 is
    # below every progress, so the door is always open. The hero arrives facing sideways, where
    # his early sprite set has a standing pose.
    # Map 0's door at (0,9) is gated above a new game's progress: it refuses with blockedPathText.
    # Map 3's door at (0,9) leads to the push-box map 19.
    write("mapDoor_0.dat", table([[9, 9, 9, 9, 3, 1, 1, 1, -1], [9, 0, 9, 0, 3, 1, 1, 1, 1000]], 9))
    write("mapDoor_3.dat", table([[9, 9, 9, 9, 0, 8, 8, 3, -1], [9, 0, 9, 0, 19, 8, 1, 1, -1]], 9))
    write("mapDoor_19.dat", table([[9, 0, 9, 0, 3, 8, 1, 1, -1]], 9))
    # xiangzi_N.dat (GameState.loadBoxes): {kind, tileY, tileX}; kind 0 a 2x2 group whose top-left
    # piece stands there (tiles x 4-5, y 4-5), kind 1 a target cell of a top-left piece. Pushed
    # right from (3,5) (the early hero has side walks only), the group moves two tiles and lights.
    write("xiangzi_19.dat", table([[0, 5, 4], [1, 5, 6]], 3))
    # map 19 holds no NPCs, things, monsters or story
    for name, cols in [("things", 8), ("npc", 7), ("monster", 16), ("story", 16)]:
        write("%s_19.dat" % name, table([], cols))
    write("storyDialogID_19.dat", ragged([]))
    write("storyDialog_19.dat", strings([]))
    write("touchoffID_19.dat", ragged([]))
    # things_N.dat (Door): {id, kind, tileX, tileY, facing, locked, rangeMin, rangeMax};
    # box 100 (kind 9) gives StoryController.effectIds[7] = item 2115; -1/0: always there until opened
    write("things_0.dat", table([[100, 9, 2, 8, 0, 0, -1, 0]], 8))
    write("things_3.dat", table([], 8))
    # npc_N.dat (NpcData): 2105 demon recruit (marks its tile, so the hero can talk to it; it
    # faces 1, as its sheet, the hero's 2300 set, stands only sideways),
    # 2201 merchant (shop group 0); on map 3 the innkeeper 2200 and the casino owner 2210,
    # whose dialogs StoryController.onTouch takes from dialogIds 9 and 11 on map 3.
    # 2105 role 8 is the drill master of the tutorial battle.
    write("npc_0.dat", table([npc_row(7, 2105, 5, 2, 1), npc_row(1, 2201, 2, 5, 2), npc_row(8, 2105, 4, 7, 1)], 7))
    write("npc_3.dat", table([npc_row(1, 2200, 4, 2, 2), npc_row(2, 2210, 2, 4, 2)], 7))
    # monster_N.dat (MonsterTable.loadPositions): {roleId, monsterId, 5 waypoints x/y (x +
    # mapPixelHeight), element, maxSteps, detect range px, spawn waypoint}. Monster 1001 roams a
    # ring of five tiles from (8,0) (Unit heads from each waypoint to a neighbour, so no two are
    # one point), out of its 30 px reach of the tiles beside the door, the NPCs and the box;
    # roleId 5 is unique among the actors, which applyFormation matches on.
    ring = [(8, 0), (9, 0), (9, 1), (8, 1), (7, 1)]
    points = sum(([10 * (tx - ty) + PIXEL_H, 5 * (tx + ty) + 5] for tx, ty in ring), [])
    # The intro actor 1012 (roleId 0, the subtype the intro scenes look for) stands at (7,7):
    # its waypoints are one point, and with detect range 0 it starts no battle.
    stand = [10 * (7 - 7) + PIXEL_H, 5 * (7 + 7) + 5] * 5
    # Roles 2 and 3 of monster 1000 are the tutorial's two enemies (battle action 0: formation 0,
    # leader 2, support 3); BlinkingTile keeps them hidden on map 0, and they hop at (9,5).
    corner = [10 * (9 - 5) + PIXEL_H, 5 * (9 + 5) + 5] * 5
    write("monster_0.dat", table([[5, 1001] + points + [0, 0, 30, 0], [0, 1012] + stand + [0, 0, 0, 0],
                                  [2, 1000] + corner + [0, 0, 0, 0], [3, 1000] + corner + [0, 0, 0, 0]], 16))
    write("monster_3.dat", table([], 16))
    # story (StoryController.loadStory/loadDialogIds/loadDialogText/loadTouchOffs)
    # The drill master's first talk (dialog 3) hands a potion (effectIds[7], 2115, as the box) for
    # the tutorial's item step; the next starts the tutorial, once (battle action 0, mode 4), which
    # shows dialogs 17, then 0, 2 and 4 before the attack, item and skill steps; the recruit asks
    # with dialog 1.
    # Trigger rows (kind 0, a touchOffs tile): at progress 0 the tile (5,7) plays scene 9 (camera
    # legs), at progress 1 the tile (7,5) the intro (scene 33); action 1, progress gate, column
    # 15 = 0 draws the letterbox while the row runs.
    scene_rows = [[p, 0, p, -1, -1, -1, 0, -1, 1, sc, -1, -1, -1, 0, 0, 0] for p, sc in [(0, 9), (1, 33)]]
    write("story_0.dat", table([story_row(7, 2105, 1), story_row(8, 2105, 3, 0, 1, 7), story_row(8, 2105, 0, 4, 2)] + scene_rows, 16))
    ids0 = [[2105, 2, -1], [2105, 0, -1], [2105, 3, -1], [2105, 1, -1], [2105, 4, -1]] + [[2105, 1, -1]] * 13
    write("storyDialogID_0.dat", ragged(ids0))
    write("storyDialog_0.dat", strings(["\u53bb\u9547\u4e0a\u770b\u770b\u5417\uff1f\n" + CHOICE,
        "\u65b0\u5175\uff0c\u6765\u7ec3\u7ec3\u624b\u5427\u3002",
        "\u5148\u9009\u201c\u653b\u51fb\u201d\uff0c\u6253\u524d\u9762\u7684\u654c\u4eba\u3002",
        "\u53d7\u4e86\u4f24\uff0c\u5c31\u9009\u201c\u7269\u54c1\u201d\u3002",
        "\u6700\u540e\u8bd5\u8bd5\u201c\u6280\u80fd\u201d\u3002"]))
    write("touchoffID_0.dat", ragged([[5, 7, 1, 1], [7, 5, 1, 1]]))
    write("story_3.dat", table([], 16))
    ids3 = [[2200, 0, -1]] * 9 + [[2200, 1, -1], [2200, 2, -1], [2210, 3, -1], [2210, 4, -1]]
    write("storyDialogID_3.dat", ragged(ids3))
    write("storyDialog_3.dat", strings([
        "\u2026\u2026",
        "\u4f4f\u4e00\u665a5\u91d1\u94b1\uff0c\u8981\u4f11\u606f\u5417\uff1f\n" + CHOICE,
        "\u91d1\u94b1\u4e0d\u591f\u3002",
        "\u6765\u8d4c\u4e00\u628a\u5417\uff1f\n" + CHOICE,
        "\u6ca1\u6709\u91d1\u94b1\u53ef\u4e0d\u80fd\u8d4c\u3002"]))


# equipment ids: starting gear of the five members, item 1105, the four shops and the rewards
ARMING = sorted(set([1101, 1301, 1401, 1501, 1111, 1207, 1311, 1410, 1110, 1310, 1409, 1106, 1202,
                     1302, 1402, 1115, 1211, 1315, 1413, 1508, 1105, 1505, 1117, 1510, 1109, 1415,
                     1318, 1511,
                     1102, 1111, 1114, 1201, 1207, 1209, 1306, 1307, 1311, 1313, 1403, 1404, 1410, 1502, 1504,
                     1103, 1107, 1112, 1203, 1204, 1208, 1303, 1312, 1411, 1503,
                     1108, 1113, 1210, 1304, 1305, 1314, 1405, 1406, 1412, 1506,
                     1104, 1205, 1206, 1212, 1308, 1309, 1316, 1407, 1408, 1414, 1507]))
GOODS = [2102, 2106, 2108, 2109, 2110, 2111, 2112, 2113, 2115]
PROPERTY = [3101, 3102, 3103, 3104, 3201, 3202, 3204, 3301, 3302, 3303, 3304, 3305, 3306]
SLOT_NAMES = {11: "\u5251", 12: "\u5934\u76d4", 13: "\u62a4\u7532", 14: "\u62a4\u8db3", 15: "\u9970\u7269"}


def items():
    # arming.dat (Inventory): 16 columns; [7] attack, [2] defence, [5] rank (0: counts for nothing),
    # [12] price; a sword's [3] / 1000
    # * 12 is the hero's battle cooldown after an attack (BattleScreen.startStage)
    arm = []
    for i in ARMING:
        r = [0] * 16
        r[0], r[5], r[12] = i, 1, 20
        if i // 100 == 11:
            # [6]: free gem sockets (the starting sword has one)
            r[7], r[3], r[6] = 5, 2500, int(i == 1101)
        else:
            r[2] = 2
        arm.append(r)
    write("arming.dat", table(arm, 16))
    # otherGoods.dat: 10 columns; [1] HP, [2] MP restored, [3] price, [4] icon frame, [6] colour
    goods = []
    for i in GOODS:
        r = [0] * 10
        r[0], r[3] = i, 10
        if i == 2109:
            r[2] = 20
        else:
            r[1] = 30
        goods.append(r)
    write("otherGoods.dat", table(goods, 10))
    # property.dat: 9 columns; [1]-[5] hit, evasion, attack, agility, crit; [6] price, [7] frame,
    # [8] colour
    write("property.dat", table([[i, 0, 0, 3, 0, 0, 5, 0, 0] for i in PROPERTY], 9))
    # goodsInfo.dat: short 2n, then n {name, description} in arming, otherGoods, property order
    info = []
    for i in ARMING:
        info += [SLOT_NAMES[i // 100] + str(i), "\u88c5\u5907\u3002"]
    for i in GOODS:
        info += [("\u7075\u836f" if i != 2109 else "\u7075\u9732") + str(i), "\u6062\u590d\u3002"]
    for i in PROPERTY:
        info += ["\u7cbe\u5143" + str(i), "\u6750\u6599\u3002"]
    write("goodsInfo.dat", strings(info))


def skills():
    # Skill_X.dat: rows x 16; SkillInfo_X.dat: short 2*rows, then name, description per row.
    # JiLe's table needs 6 rows (skillTable[5][1]). Kun Wu's rows are his battle actions 0 to 2
    # (skills 6001, 6011, 6002): [1] damage % (in the text), [3] per level, [4] max level, [5] MP
    # cost, [6] per level, [7] cooldown %, [8] the level that teaches it, [9] level x 10,
    # [10] learned, [11] effect (2 wind, 3 fire, 4 thunder). He starts with 6001 and learns 6002 at
    # level 3; no level teaches 6011 (the story gives it, GameState.setSlotValue).
    kunwu = [[6001, 150, 0, 10, 5, 5, 1, 50, 0, 10, 1, 3, 0, 0, 0, 0],
             [6011, 80, 0, 10, 5, 10, 2, 80, 0, 10, 0, 2, 0, 0, 0, 0],
             [6002, 200, 0, 10, 5, 8, 2, 80, 3, 10, 0, 4, 0, 0, 0, 0]]
    write("Skill_KunWu.dat", table(kunwu, 16))
    write("SkillInfo_KunWu.dat", strings([
        "\u706b\u5203", "\u653b\u51fb\u4e00\u4e2a\u654c\u4eba\uff0c150%\u4f24\u5bb3\u3002",
        "\u6a2a\u626b", "\u653b\u51fb\u6240\u6709\u654c\u4eba\uff0c80%\u4f24\u5bb3\u3002",
        "\u96f7\u52a8\u4e5d\u5929", "\u96f7\u51fb\u4e00\u4e2a\u654c\u4eba\uff0c200%\u4f24\u5bb3\u3002"]))
    for member, rows in [("XiaoYao", 0), ("JiLe", 6), ("GuYing", 0), ("HeiChao", 0)]:
        ids = [6101 + k for k in range(rows)]
        write("Skill_%s.dat" % member, table([[i] + [0] * 15 for i in ids], 16))
        info = []
        for i in ids:
            info += ["\u6280\u80fd" + str(i), "\u6548\u679ca\u3002"]
        write("SkillInfo_%s.dat" % member, strings(info))


def monsters():
    # monster_attribute.dat: 23 rows (monsters 0-12, bosses 13-18, 19-22 for party ids) x 23.
    # Battle columns (Unit.loadCharacter): 4 level, 5 HP, 6 MP, 7 attack, 8 defence, 9 speed,
    # 10 magic, 11 resistance, 12 agility, 13 luck = drop row, 15/16 skill ids (-1 = plain attack),
    # 17 crit, 21 element, 22 base EXP; on the map (MonsterTable.loadPositions) 14 is the chase
    # range (0: no chase).
    rows = []
    # Monster 1000 (row 0), the tutorial's enemies: the first loses 4 HP at the start, so the
    # tutorial's 11-point attack fells it.
    for i in range(23):
        rows.append([i, 8, 2, 10, 1, 15 if i == 0 else 30, 0, 8, 2, 10, 5, 20, 10, i, 0, -1, -1, 0, 0, 10, 0, 0, 20])
    write("monster_attribute.dat", table(rows, 23))
    # monster_diaobao.dat (BattleScreen.rollEntityBonuses): {row, money min, max, 3 x (item, %)}
    write("monster_diaobao.dat", table([[i, 5, 10, 2108, 50, -1, 0, -1, 0] for i in range(23)], 9))
    # enemy_skill.dat (battle event 8): 14 rows; [3] element, [4] power %, [5] cooldown %
    write("enemy_skill.dat", table([[i, 0, 0, 0, 100, 50] for i in range(14)], 6))


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    art()
    music()
    maps()
    world()
    items()
    skills()
    monsters()
