/*
 * Holds a display text and id pair; the constructor takes the text first and the id second.
 */
package com.velnerel.itm.picker;

public class OptionItem {
    private String text;
    private String id;

    public OptionItem(String name, String key){
        this.text = name;
        this.id = key;
    }

    public String getId(){
        return  this.id;
    }
    public String getText(){
        return  this.text;
    }
}
