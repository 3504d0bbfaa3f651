/*
 * Loads four binary item tables (arming, other goods, property and goods info) into one shared
 * instance, and keeps the player's equipment, consumable, material and equipped-item vectors.
 * loadAll must run before any lookup, because findRow, addItem and computeStatDelta scan the
 * loaded arrays and getItemInfo relies on the combined ID index built after the three numeric
 * tables. addItem sends an ID to a category vector, and moveToEquipped swaps entries between a
 * category vector and equippedItems. computeStatDelta and findEquipped match equipped entries by
 * category (ID / 100) plus wear position, and equipGem writes gem IDs into an equipment entry's
 * three gem fields.
 */
package app.gamedata;

import app.util.ResourceUtil;

import game.battle.ResourceLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 물품 데이터 관리 (단일 인스턴스)
 * 장비 카테고리 슬롯 5종, 소모품·재료 슬롯, 착용 목록 포함
 * 장착 요약도 여기서 관리하는 것입니다.
 */
public final class Inventory {

    // 싱글톤 인스턴스
    private static Inventory instance = null;

    // arming.dat 장비 데이터
    private short[][] armingData;        // arming.dat 장비 데이터
    private short armingCount = 0;       // arming.dat 데이터 행 수
    private short armingCols = 0;        // arming.dat 데이터 열 수

    // 기타 물품 데이터
    private short[][] otherGoodsData;    // 기타 물품 데이터
    private short otherGoodsRows = 0;    // 기타 물품 데이터 행 수
    private short otherGoodsCols = 0;    // 기타 물품 데이터 열 수

    // 속성 관련 데이터
    private short[][] propertyData;      // 속성 관련 데이터
    private short propertyRows = 0;      // 속성 관련 데이터 행 수
    private short propertyCols = 0;      // 속성 관련 데이터 열 수

    // ID → 인덱스 조회용 데이터
    private short[] allIds;

    /** 물품 설명 데이터 */
    private String[][] goodsInfo;
    /**
     * Holds the raw string count read from goodsInfo.dat; the goodsInfo array has half as many
     * rows, because each row is a name/description pair.
     */
    private short goodsInfoCount = 0;

    // ── 슬롯 카테고리 ──

    /** 카테고리 11 장비 슬롯: [itemId, 착용 위치(-1 = 미착용), 데이터[5], 데이터[12],
     *             남은 보석 칸 수, gemId0, gemId1, gemId2] */
    public Vector category11Slots = new Vector();

    /** 카테고리 12 장비 슬롯: 동일 포맷 */
    public Vector category12Slots = new Vector();

    /** 카테고리 13 장비 슬롯: 동일 포맷 */
    public Vector category13Slots = new Vector();

    /** 카테고리 14 장비 슬롯: 동일 포맷 */
    public Vector category14Slots = new Vector();

    /** 카테고리 15 장비 슬롯: 동일 포맷 */
    public Vector category15Slots = new Vector();

    /** 소모품 슬롯: [itemId, quantity] */
    public Vector consumableSlots = new Vector();

    /** 재료 슬롯: [itemId, quantity, 0] */
    public Vector materialSlots = new Vector();

    /** 현재 착용 중인 장비: 장비 슬롯과 동일 포맷 */
    public Vector equippedItems = new Vector();

    // ── 기타 설정 값 ──

    public short slotCount  = 8;
    public short slotLimit  = 8;
    public short typeCount  = 2;
    public short tierCount  = 3;

    /** 생성자 */
    private Inventory() {}

    /** 싱글톤 인스턴스 가져오기 */
    public static Inventory getInstance() {
        // The instance is created on the first call; every later call returns the same object, so
        // all slot vectors are state shared by every caller.
        if (instance == null) {
            instance = new Inventory();
        }
        return instance;
    }

    /** 모든 인벤토리 데이터를 로드합니다. */
    public final void loadAll() {
        InputStream is = null;
        try {
            // Each table file begins with a row count and a column count as two shorts, followed
            // by rows * cols shorts in row order.
            is = ResourceLoader.getResourceStream(new Object().getClass(), "/arming.dat");
            DataInputStream dis = new DataInputStream(is);

            armingCount = dis.readShort();
            armingCols = dis.readShort();
            armingData = new short[armingCount][armingCols];

            for (int i = 0; i < armingCount; i++) {
                for (int j = 0; j < armingCols; j++) {
                    armingData[i][j] = dis.readShort();
                }
            }

            dis.close();
        } catch (IOException ex) {
            // On failure the error is only logged. If it happens before the header is read, the
            // counts stay 0, so later loops over this table run zero times.
            ResourceUtil.log("readArmingData===" + ex.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        // The three numeric tables must be loaded before buildIdIndex, which sizes allIds from
        // their row counts and reads column 0 of each row.
        loadOtherGoods();

        loadProperty();

        buildIdIndex();

        // Loaded last. getItemInfo maps an allIds position directly to a goodsInfo row, so the
        // rows in goodsInfo.dat have to follow the same arming, other goods, property order.
        loadGoodsInfo();
    }

    /** otherGoods.dat 로드 */
    private void loadOtherGoods() {
        InputStream is = null;
        try {
            is = ResourceLoader.getResourceStream(new Object().getClass(), "/otherGoods.dat");
            DataInputStream dis = new DataInputStream(is);

            otherGoodsRows = dis.readShort();
            otherGoodsCols = dis.readShort();
            otherGoodsData = new short[otherGoodsRows][otherGoodsCols];

            for (int i = 0; i < otherGoodsRows; i++) {
                for (int j = 0; j < otherGoodsCols; j++) {
                    otherGoodsData[i][j] = dis.readShort();
                }
            }

            dis.close();
        } catch (IOException ex) {
            ResourceUtil.log("readOtherGoodsData===" + ex.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** property.dat 로드 */
    private void loadProperty() {
        InputStream is = null;
        try {
            is = ResourceLoader.getResourceStream(new Object().getClass(), "/property.dat");
            DataInputStream dis = new DataInputStream(is);

            propertyRows = dis.readShort();
            propertyCols = dis.readShort();
            propertyData = new short[propertyRows][propertyCols];

            for (int i = 0; i < propertyRows; i++) {
                for (int j = 0; j < propertyCols; j++) {
                    propertyData[i][j] = dis.readShort();
                }
            }

            dis.close();
        } catch (IOException ex) {
            ResourceUtil.log("readPropertyData===" + ex.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 통합 ID 인덱스 구축: allIds[] 배열이
     * armingData, otherGoodsData, propertyData로부터 첫 번째 요소를 수집합니다.
     */
    private void buildIdIndex() {
        // allIds is the three tables' column 0 joined end to end. With 3 arming rows and 2
        // other-goods rows, other-goods row 1 sits at position 3 + 1 = 4.
        allIds = new short[armingCount + otherGoodsRows + propertyRows];

        for (int i = 0; i < armingCount; i++) {
            allIds[i] = armingData[i][0];
        }
        for (int i = 0; i < otherGoodsRows; i++) {
            allIds[armingCount + i] = otherGoodsData[i][0];
        }
        for (int i = 0; i < propertyRows; i++) {
            allIds[armingCount + otherGoodsRows + i] = propertyData[i][0];
        }
    }

    /** goodsInfo.dat 로드 */
    private void loadGoodsInfo() {
        InputStream is = null;
        try {
            is = ResourceLoader.getResourceStream(new Object().getClass(), "/goodsInfo.dat");
            DataInputStream dis = new DataInputStream(is);

            goodsInfoCount = dis.readShort();
            // Example: a stored count of 10 gives 5 rows. An odd count such as 11 also gives 5
            // rows, and the last string is never read.
            goodsInfo = new String[(short)(goodsInfoCount / 2)][2];

            for (int i = 0; i < goodsInfoCount / 2; i++) {
                goodsInfo[i][0] = dis.readUTF();
                goodsInfo[i][1] = dis.readUTF();
            }

            dis.close();
        } catch (IOException ex) {
            ResourceUtil.log("readGoodsInfo===" + ex.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 물품을 적절한 슬롯 벡터에 추가합니다.
     * @param itemId 물품 ID
     * @return 추가 성공 여부
     */
    public final boolean addItem(short itemId) {
        // IDs below 2000 are equipment, IDs from 2000 to 3000 inclusive are items (materialSlots),
        // and IDs above 3000 are essences (consumableSlots). Equipment always gets a new entry; the other two kinds stack
        // onto an existing entry with the same ID.
        if (itemId < 2000) {
            // 장비 → arming 기반 슬롯 생성
            short[] slot = new short[8];
            for (int i = 0; i < armingCount; i++) {
                if (armingData[i][0] != itemId) continue;
                slot[0] = itemId;
                slot[1] = -1;
                slot[2] = armingData[i][5];
                slot[3] = armingData[i][12];
                // Column 6 of the arming row sets the initial count of free gem sockets. equipGem
                // decrements it and checks it for zero.
                slot[4] = armingData[i][6];
                slot[5] = 0;
                slot[6] = 0;
                slot[7] = 0;
                break;
            }
            // The category is the hundreds part of the ID, e.g. 1203 / 100 = 12 sends the item to
            // category12Slots. Each category holds at most 20 entries, and a full category returns
            // false without adding.
            switch (itemId / 100) {
                case 11:
                    if (category11Slots.size() >= 20) return false;
                    category11Slots.addElement(slot);
                    return true;
                case 12:
                    if (category12Slots.size() >= 20) return false;
                    category12Slots.addElement(slot);
                    return true;
                case 13:
                    if (category13Slots.size() >= 20) return false;
                    category13Slots.addElement(slot);
                    return true;
                case 14:
                    if (category14Slots.size() >= 20) return false;
                    category14Slots.addElement(slot);
                    return true;
                case 15:
                    if (category15Slots.size() >= 20) return false;
                    category15Slots.addElement(slot);
                    return true;
            }
            // An equipment ID whose category is not 11 to 15 reaches here and returns true without
            // being stored anywhere.
            return true;
        } else if (itemId <= 3000) {
            // 道具 (2000~3000)
            int count = materialSlots.size();
            for (int j = 0; j < count; j++) {
                // Stacking needs no free slot, so an existing item still gains quantity when
                // the vector already holds 20 entries.
                if (((short[]) materialSlots.elementAt(j))[0] == itemId) {
                    ((short[]) materialSlots.elementAt(j))[1]++;
                    return true;
                }
            }
            // Only a new item ID needs a free entry. It starts with quantity 1 and a trailing
            // 0 field.
            if (count >= 20) return false;
            materialSlots.addElement(new short[] { itemId, 1, 0 });
        } else {
            // 精元 (3000 초과)
            int count = consumableSlots.size();
            for (int j = 0; j < count; j++) {
                if (((short[]) consumableSlots.elementAt(j))[0] == itemId) {
                    ((short[]) consumableSlots.elementAt(j))[1]++;
                    return true;
                }
            }
            // Same rule as items: a new essence needs one of 20 entries, while an existing
            // one only gains quantity.
            if (count >= 20) return false;
            consumableSlots.addElement(new short[] { itemId, 1 });
        }
        return true;
    }

    /** 벡터에서 특정 인덱스의 요소를 제거합니다. */
    public static void removeAt(Vector v, short index) {
        // Later elements shift down by one, so any index a caller holds past this position now
        // points one element further along.
        v.removeElementAt(index);
    }

    /**
     * 물품을 장착된 items 벡터로 이동하고
     * 해당 슬롯 카테고리에서 제거합니다.
     * 같은 카테고리·위치에 이미 착용된 물품은 슬롯 벡터로 되돌립니다.
     * @param vec       물품 벡터
     * @param idx       물품 벡터의 인덱스
     * @param tier      착용 위치
     */
    public final void moveToEquipped(Vector vec, short idx, short tier) {
        short[] target = null;
        target = (short[])vec.elementAt(idx);
        // The wear position is written into the entry before the swap, so the entry keeps it once
        // it moves into equippedItems.
        target[1] = tier;
        int cat = target[0] / 100;
        int size = equippedItems.size();
        for(int i=0; i<size; i++){
            // An equipped entry conflicts when it has the same category (ID / 100) and the same
            // wear position. At most one is displaced, because of the break.
            if((((short[])equippedItems.elementAt(i))[0]/100) == cat && ((short[])equippedItems.elementAt(i))[1]== tier){
                short[] get = null;
                get = (short[])equippedItems.elementAt(i);
                // The displaced entry is marked unworn with -1 and appended to the end of vec.
                // That leaves idx pointing at the same element for the removal below.
                get[1] = -1;
                vec.addElement(get);
                equippedItems.removeElementAt(i);
                break;
            }
        }
        equippedItems.addElement(target);
        // Removal comes last. Removing earlier would shift vec, and the displaced item appended
        // above would land at a different position.
        vec.removeElementAt(idx);
    }

    /**
     * 단일 요소 조회 — ID로 데이터 행을 찾습니다.
     * @param id 물품 ID
     * @return 데이터 행 또는 null
     */
    public final short[] findRow(short id) {
        // The table is picked from the thousands digit, e.g. 1205 / 1000 = 1 searches arming data
        // and 3010 searches property data. IDs below 1000 or from 4000 up return null.
        switch (id / 1000) {
            case 1:  // arming 데이터
                for (int i=0; i<armingCount; i++) {
                    if (armingData[i][0] == id) {
                        // The stored row itself is returned, not a copy, so writes through it
                        // change the loaded table.
                        return armingData[i];
                    }
                }
                break;
            case 2:  // otherGoods 데이터
                for (int i=0; i<otherGoodsRows; i++) {
                    if (otherGoodsData[i][0] == id) {
                        return otherGoodsData[i];
                    }
                }
                break;
            case 3:  // property 데이터
                for (int i=0; i<propertyRows; i++) {
                    if (propertyData[i][0] == id) {
                        return propertyData[i];
                    }
                }
                break;
        }
        return null;
    }

    /**
     * 착용된 아이템을 조회합니다.
     * @param tier 티어
     * @param cat 카테고리
     * @return 착용된 아이템 (없으면 0으로 채운 배열)
     */
    public final short[] findEquipped(short tier, short cat) {
        // When nothing matches, a new all-zero 8-element array is returned. When an entry matches,
        // the live equippedItems entry is returned, so changing it changes the equipped item.
        short[] targetEquip = new short[]{0,0,0,0,0,0,0,0};
        int count = 0;
        count = equippedItems.size();
        for(int i=0; i<count; i++){
            if((((short[])equippedItems.elementAt(i))[0]/100) == cat && ((short[])equippedItems.elementAt(i))[1]== tier){
                targetEquip = (short[])equippedItems.elementAt(i);
                break;
            }
        }
        return targetEquip;
    }

    /**
     * 아이템 장착/해제에 따른 스탯 차이(diff) 계산
     * @param items 아이템 벡터
     * @param index 장착할 아이템의 인덱스
     * @param tier  착용 위치
     * @return 스탯 차이 배열
     */
    public final short[] computeStatDelta(Vector items, short index, short tier) {
        // The 15 deltas follow the first 15 columns of a data row. Gem bonuses only affect indices
        // 7 to 11.
        short[] sd = new short[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        short[] equipped = null;
        short[] diff = null;
        // Field 2 holds arming column 5. A zero there makes the candidate count for nothing, and
        // an all-zero delta is returned.
        if (((short[])items.elementAt(index))[2] == 0) {
            return sd;
        }
        short[] searchItem = (short[])items.elementAt(index);
        diff = findRow(searchItem[0]);
        for(int i=0; i<15; i++){
            // Compound assignment narrows each sum back to short, so totals past 32767 wrap
            // around.
            sd[i] += diff[i];
        }
        // 보석 스탯 추가
        if(((short[])items.elementAt(index))[5]!=0){
            diff = null;
            diff = findRow(((short[])items.elementAt(index))[5]);
            // A gem row's columns 3, 2, 1, 4, 5 add to deltas 7, 8, 9, 10, 11 in that order.
            // Example: gem column 3 = 2 and item column 7 = 10 give sd[7] = 12.
            sd[7] = (short) (sd[7] + diff[3]);
            sd[8] = (short) (sd[8] + diff[2]);
            sd[9] = (short) (sd[9] + diff[1]);
            sd[10] = (short) (sd[10] + diff[4]);
            sd[11] = (short) (sd[11] + diff[5]);
        }
        if(((short[])items.elementAt(index))[6]!=0){
            diff = null;
            diff = findRow(((short[])items.elementAt(index))[6]);
            sd[7] = (short) (sd[7] + diff[3]);
            sd[8] = (short) (sd[8] + diff[2]);
            sd[9] = (short) (sd[9] + diff[1]);
            sd[10] = (short) (sd[10] + diff[4]);
            sd[11] = (short) (sd[11] + diff[5]);
        }
        if(((short[])items.elementAt(index))[7]!=0){
            diff = null;
            diff = findRow(((short[])items.elementAt(index))[7]);
            sd[7] = (short) (sd[7] + diff[3]);
            sd[8] = (short) (sd[8] + diff[2]);
            sd[9] = (short) (sd[9] + diff[1]);
            sd[10] = (short) (sd[10] + diff[4]);
            sd[11] = (short) (sd[11] + diff[5]);
        }

        // The all-zero default makes the search[2] test below return early when nothing is
        // equipped in this category and position.
        short[] search = new short[]{0,0,0,0,0,0,0,0};
        int idx = equippedItems.size();
        for(int i=0; i<idx; i++){
            if((((short[])equippedItems.elementAt(i))[0]/100) == ((short[])items.elementAt(index))[0]/100
                    && ((short[])equippedItems.elementAt(i))[1]== tier){
                search = (short[])equippedItems.elementAt(i);
                break;
            }

        }
        if(search[2] == 0){
            return sd;
        } else {
            equipped = findRow(search[0]);
        }
        // The equipped item's base stats are subtracted. Example: continuing from sd[7] = 12, an
        // equipped column 7 of 8 leaves sd[7] = 4.
        for(int i=0; i<15; i++){
            sd[i] -= equipped[i];
        }
        // 장착된 아이템의 보석 배열
        if(equipped[5]!=0){
            diff = null;
            if(search[5]!=0){
                diff = findRow(search[5]);
                sd[7] = (short) (sd[7] - diff[3]);
                sd[8] = (short) (sd[8] - diff[2]);
                sd[9] = (short) (sd[9] - diff[1]);
                sd[10] = (short) (sd[10] - diff[4]);
                sd[11] = (short) (sd[11] - diff[5]);
            }
        }
        if(equipped[6]!=0){
            diff = null;
            if(search[6]!=0){
                diff = findRow(search[6]);
                sd[7] = (short) (sd[7] - diff[3]);
                sd[8] = (short) (sd[8] - diff[2]);
                sd[9] = (short) (sd[9] - diff[1]);
                sd[10] = (short) (sd[10] - diff[4]);
                sd[11] = (short) (sd[11] - diff[5]);
            }
        }
        if(equipped[7]!=0){
            diff = null;
            if(search[7]!=0){
                diff = findRow(search[7]);
                sd[7] = (short) (sd[7] - diff[3]);
                sd[8] = (short) (sd[8] - diff[2]);
                sd[9] = (short) (sd[9] - diff[1]);
                sd[10] = (short) (sd[10] - diff[4]);
                sd[11] = (short) (sd[11] - diff[5]);
            }
        }
        return sd;
    }

    /**
     * 보석을 장비의 빈 보석 칸에 끼웁니다.
     * 보석 수량이 0이 되면 보석 벡터에서 제거합니다.
     */
    public static boolean equipGem(Vector s, short idx, Vector t, short tidx) {
        short[] target = null;
        target = (short[])t.elementAt(tidx);
        // Field 4 counts free gem sockets. Zero refuses the gem and leaves both vectors unchanged.
        if(target[4] == 0){
            return false;
        }
        target[4]--;
        // Gems fill fields 5, 6 and 7 in that order, always taking the first one that is still
        // zero.
        if(target[5] == 0){
            target[5] = ((short[])s.elementAt(idx))[0];
            short[] gem = (short[])s.elementAt(idx);
            gem[1]--;
            // The gem vector entry is [id, quantity]. The gem is removed once its quantity reaches
            // zero, which shifts later gem indices down.
            if(gem[1] == 0){
                s.removeElementAt(idx);
            }
            return true;
        } else if(target[6] == 0){
            target[6] = ((short[])s.elementAt(idx))[0];
            short[] gem = (short[])s.elementAt(idx);
            gem[1]--;
            if(gem[1] == 0){
                s.removeElementAt(idx);
            }
            return true;
        } else if(target[7] == 0){
            target[7] = ((short[])s.elementAt(idx))[0];
            short[] gem = (short[])s.elementAt(idx);
            gem[1]--;
            if(gem[1] == 0){
                s.removeElementAt(idx);
            }
            return true;
        } else{
            return false;
        }
    }

    /**
     * 물품 이름 + 설명 반환
     * @param id 물품 ID
     * @return [이름, 설명] 문자열 배열
     */
    public final String[] getItemInfo(short id) {
        // An ID that matches nothing returns this pair of empty strings.
        String[] result = new String[2];
        result[0] = "";
        result[1] = "";
        // Only IDs above 4000 use the fixed names below, and they get no description. An ID of
        // exactly 4000 goes through the table search.
        if (id > 4000) {
            // 4000 초과 물품: 이름만 고정 문자열로 반환
            switch (id) {
                case 4001: result[0] = "\u98ce\u540e\u7075\u6838"; break;
                case 4002: result[0] = "\u94c1\u6247\u7684\u4fe1"; break;
                case 4003: result[0] = "\u8840\u6dcb\u6dcb\u7684\u5760\u9970"; break;
                case 4004: result[0] = "\u5de8\u864e\u517d\u76ae"; break;
                case 4005: result[0] = "\u810f\u516e\u516e\u7684\u957f\u5315\u9996"; break;
                case 4006: result[0] = "\u960e\u738b\u7684\u5b9d\u7269"; break;
                case 4007: result[0] = "\u4fee\u7f57\u8840"; break;
            }
        } else {
            // 일반 물품: allIds[]에서 ID로 조회하여 goodsInfo 획득
            for (int i = 0; i < armingCount + otherGoodsRows + propertyRows; i++) {
                if (allIds[i] == id) {
                    // The stored row is returned, not a copy. The match position in allIds must
                    // also exist in goodsInfo, which holds goodsInfoCount / 2 rows.
                    return goodsInfo[i];
                }
            }
        }
        return result;
    }

}
