/*
 * Holds one currency as key, name and symbol, read through getters.
 */
package com.velnerel.itm.picker;

/**
 * A currency row from the price dropdown list; constructor order is key, name, symbol.
 */
public class CurrencyItem {
    private String key;
    private String name;
    private String symbol;

    /**
     * All three are Strings, so the order key, name, symbol is not checked by the compiler.
     */
    public CurrencyItem(String key, String name, String symbol) {
        this.key = key;
        this.name = name;
        this.symbol = symbol;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }
}
