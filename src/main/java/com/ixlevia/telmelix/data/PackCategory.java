/*
 * Holds a pack category's numeric id and title, which Gson reads from the JSON keys id and title.
 */
package com.ixlevia.telmelix.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackCategory {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("title")
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
