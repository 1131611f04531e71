package com.app.tbmukt.bean;

/**
 * One tile of the home grid: id is the HomeOptionsEnum position, image a drawable id (0 for none).
 */
public class ItemBean {
    private String id;
    private String name;
    private int image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
