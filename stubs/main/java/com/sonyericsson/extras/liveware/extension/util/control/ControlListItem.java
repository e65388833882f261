/*
 * Stand-in for the watch library's ControlListItem: one row of a list on the watch.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.os.Bundle;

public class ControlListItem {
    /** The list view the item belongs to. */
    public int layoutReference;
    /** The layout of the row. */
    public int dataXmlLayout;
    public int listItemId;
    public int listItemPosition;
    /** Data for the views of the row: each Bundle holds "layout_reference" and its "data". */
    public Bundle[] layoutData;
}
