/*
 * Holds one alert's Joda start and finish times, title, text, url, screen id, type, three colour
 * strings and graphical flag, plus sync identity.
 */
package com.symezo.android.api.models;

import org.joda.time.DateTime;

public class AlertModel extends BaseSyncModel {
    public DateTime startAt;
    public DateTime finishAt;
    public String title;
    public String text;
    public String url;
    public int alertScreenId;
    public String alertType;
    public String colorHeader;
    public String colorHeaderText;
    public String colorContent;

    public int graphical;
}
