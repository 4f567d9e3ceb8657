/*
 * Implements ItemStore with an ArrayList of Item records, each holding one int and two floats. add
 * appends a record and the accessors read or write one field of the record at a position. Any
 * position outside 0..size()-1 makes ArrayList throw IndexOutOfBoundsException.
 */
package com.elnovex.eink.element;

import java.util.ArrayList;

public class ArrayItemStore implements ItemStore {

    private ArrayList<Item> items;
    
    public ArrayItemStore() {
        if (items == null) {
            items = new ArrayList<Item>();
        }
    }
    
    @Override
    public float getFirstFloat(int pos) {
        return items.get(pos).firstFloat;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void setFirstFloat(int pos, float value) {
        items.get(pos).firstFloat = value;
    }

    @Override
    public void setIntValue(int pos, int value) {
        items.get(pos).intValue = value;
    }

    @Override
    public int getIntValue(int pos) {
        return items.get(pos).intValue;
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void setSecondFloat(int pos, float value) {
        items.get(pos).secondFloat = value;
    }

    @Override
    public float getSecondFloat(int pos) {
        return items.get(pos).secondFloat;
    }

    @Override
    public void add() {
        // A new Item starts with 0 and 0f in every field, so add must run before a setter can
        // address that position.
        items.add(new Item());
    }
}
