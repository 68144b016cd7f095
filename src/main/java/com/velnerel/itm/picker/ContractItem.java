/*
 * Holds the display text and id of one contract entry; the constructor takes the text first, then
 * the id.
 */
package com.velnerel.itm.picker;

public class ContractItem {
    private String text;
    private String id;

    public ContractItem(String name, String key){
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
