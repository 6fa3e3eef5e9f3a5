/*
 * Describes a tip whose fields are set only through the nested Builder, since the model has no
 * setters; build copies the collected values and parses the three color strings into packed color
 * ints with Color.parseColor, so callers read ready-to-use colors from the getters.
 */
package com.symezo.android.ui.models;

import android.graphics.Color;
import android.text.TextUtils;

import org.joda.time.DateTime;

public class TipModel {
  
  private int mId;
  
  private int mScreenId;

  /**
   * Compared against "custom" by isCustom; any other value, including null, means not custom.
   */
  private String mType;

  private int mGraphical;
  
  private String mTitle;
  
  private String mText;
  
  private String mUrl;
  
  private DateTime mStartAt;
  
  private DateTime mFinishAt;
  
  /**
   * Packed ARGB int produced by Color.parseColor in build, not the original string.
   */
  private int mColorHeader;
  
  private int mColorHeaderText;
  
  private int mColorContent;

  public TipModel() {

  }
  
  public int getId() { return mId; }
  
  public int getScreenId() { return mScreenId; }
  
  public String getTitle() {
    return mTitle;
  }
  
  public String getText() {
    return mText;
  }

  public int getColorHeader() {
    return mColorHeader;
  }

  public int getColorHeaderText() {
    return mColorHeaderText;
  }
  
  public int getColorContent() {
    return mColorContent;
  }

  public boolean isCustom(){
    return TextUtils.equals("custom", mType);
  }
  
  public DateTime getFinishAt() {
    return mFinishAt;
  }
  
  public DateTime getStartAt() {
    return mStartAt;
  }

  /**
   * Collects raw values; each setter returns the same builder so calls can be chained, and unset
   * fields keep the Java defaults of 0 or null.
   */
  public static class Builder {
    int id;
    int screenId;
    String type;
    int graphical;
    String title;
    String text;
    String url;
    DateTime startAt;
    DateTime finishAt;
    String colorHeader;
    String colorHeaderText;
    String colorContent;

    public Builder id(int id) {
      this.id = id;
      return this;
    }

    public Builder screenId(int screenId) {
      this.screenId = screenId;
      return this;
    }
    
    public Builder type(String type) {
      this.type = type;
      return this;
    }
    
    public Builder graphical(int graphical) {
      this.graphical = graphical;
      return this;
    }
    
    public Builder title(String title) {
      this.title = title;
      return this;
    }
    
    public Builder text(String text) {
      this.text = text;
      return this;
    }
    
    public Builder url(String url) {
      this.url = url;
      return this;
    }
    
    public Builder startAt(DateTime startAt) {
      this.startAt = startAt;
      return this;
    }
  
    public Builder finishAt(DateTime finishAt) {
      this.finishAt = finishAt;
      return this;
    }
  
    public Builder colorHeader(String colorHeader) {
      this.colorHeader = colorHeader;
      return this;
    }

    public Builder colorHeaderText(String colorHeaderText) {
      this.colorHeaderText = colorHeaderText;
      return this;
    }
  
    public Builder colorContent(String colorContent) {
      this.colorContent = colorContent;
      return this;
    }

    public TipModel build() {
      TipModel tip = new TipModel();
      tip.mId = id;
      tip.mScreenId = screenId;
      tip.mType = type;
      tip.mGraphical = graphical;
      tip.mTitle = title;
      tip.mText = text;
      tip.mUrl = url;
      tip.mStartAt = startAt;
      tip.mFinishAt = finishAt;
      // Each of the three color strings must have been set to a form Color.parseColor accepts,
      // such as "#FF0000" which becomes 0xFFFF0000; a missing or unrecognized value makes build
      // throw instead of returning a tip.
      tip.mColorHeader = Color.parseColor(colorHeader);
      tip.mColorHeaderText = Color.parseColor(colorHeaderText);
      tip.mColorContent = Color.parseColor(colorContent);
      return tip;
    }
  }
}
