package com.ixlevia.telmelix.data;

/**
 * Read-only: the id and title have getters but no setters.
 */
public class PackCategory {
    @fc.a_2
    @fc.c_2("id")
    private int id;
    @fc.a_2
    @fc.c_2("title")
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
