package com.selterex.noditto.ui;

import com.selterex.noditto.data.MediaItemEntity;

/** Simple UI model used by the duplicates screen. */
public class DuplicateRow {
  public static final int TYPE_HEADER = 0;
  public static final int TYPE_ITEM   = 1;

  /**
   * type decides which of headerText or item is set; the other one stays null.
   */
  public int type;
  public String headerText;         // for headers
  public MediaItemEntity item;      // for items
  public boolean deleteChecked;     // user marked to delete? (UI selection)

  public static DuplicateRow header(String text) {
    DuplicateRow r = new DuplicateRow();
    r.type = TYPE_HEADER;
    r.headerText = text;
    return r;
  }

  /**
   * New item rows always start out unselected.
   */
  public static DuplicateRow item(MediaItemEntity e) {
    DuplicateRow r = new DuplicateRow();
    r.type = TYPE_ITEM;
    r.item = e;
    r.deleteChecked = false;
    return r;
  }
}
