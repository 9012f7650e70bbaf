// Stand-in for the unserved picker library com.xujhin.pickerview: only the members this app calls, written from its callers.
package com.xujhin.pickerview.model;

/** An entry of a picker column; the column shows getPickerViewText(). */
public interface IPickerViewData {
    String getPickerViewText();
}
