/*
 * Holds one setting: its display name and id, the id and name of the value now chosen, and the
 * values it can take, each a ValueIdsBean pairing a value id with its name. The value list starts
 * empty and the setter swaps a null for an empty list, so getValueIds never returns null.
 */
package cn.renlario.aonicardv.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One recorder setting read over BLE. itemType: 0 = choice list, 1 = on/off switch,
 * 2 = check list, anything else = text only. nameId and valueId are 4 hex digits.
 */
public class BlueSettingItem {
    private String name;
    private String nameId;
    /**
     * Starts at -1 and has no setter, so getNameIcon returns -1 for every item built here.
     */
    private int nameIcon = -1;
    private int itemType;
    private String valueId;
    private String valueName;
    private List<ValueIdsBean> valueIds = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public int getNameIcon() {
        return nameIcon;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getValueId() {
        return valueId;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public List<ValueIdsBean> getValueIds() {
        return valueIds;
    }

    public void setValueIds(List<ValueIdsBean> valueIds) {
        // A null list becomes an empty one, so callers can loop over getValueIds without a null
        // check.
        this.valueIds = valueIds == null ? new ArrayList<ValueIdsBean>() : valueIds;
    }

    /**
     * One selectable value; its fields are private and have no setters, so a ValueIdsBean keeps
     * the id and name it was built with.
     */
    public static class ValueIdsBean {
        private String valueItemId;
        private String valueItemName;

        public ValueIdsBean(String valueItemId, String valueItemName) {
            this.valueItemId = valueItemId;
            this.valueItemName = valueItemName;
        }

        public String getValueItemId() {
            return valueItemId;
        }

        public String getValueItemName() {
            return valueItemName;
        }
    }
}
