/*
 * Holds an int Image, a title and an explain text, filled by the constructor and changeable
 * through setters.
 */
package com.veltedex.yiqudao.entity;

public class MockExplainEntity {

    private int Image;
    private String explain;
    private String title;

    /**
     * Arguments go in as image, title, explain, not in field declaration order; title and explain
     * are both Strings, so swapping them still compiles.
     */
    public MockExplainEntity(int image, String title, String explain) {
        Image = image;
        this.title = title;
        this.explain = explain;
    }

    public String getExplain() {
        return explain;
    }

    public int getImage() {
        return Image;
    }

    public String getTitle() {
        return title;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setImage(int image) {
        Image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
