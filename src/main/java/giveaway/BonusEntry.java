package giveaway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bonus entry posted to the daily giveaway: the action that earned it and the drawing date it
 * counts for (null for today's).
 */
public class BonusEntry {

    @SerializedName("action")
    @Expose
    public String action;

    @SerializedName("drawing_date")
    @Expose
    public String drawingDate;

}
