package com.symezo.android.ui.models;

/**
 * A screen that tips can be shown on, as the server's alert screens describe it. Tips refer to
 * their screen by its id; the name is what screens are looked up by.
 */
public class TipScreenModel {

  private final int mId;

  private final String mName;

  private final String mTitle;

  public TipScreenModel(int id, String name, String title) {
    mId = id;
    mName = name;
    mTitle = title;
  }

  public int getId() { return mId; }

  public String getName() {
    return mName;
  }

  public String getTitle() {
    return mTitle;
  }
}
