// Stand-in for SheetSelection (minibugdev, 0.0.x): not the real library, which no registry here serves.
// Keeps only the shown value: the app reads neither the key nor the icon.
package com.minibugdev.sheetselection;

public class SheetSelectionItem {
    private final String value;

    public SheetSelectionItem(String key, String value, Integer icon) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
