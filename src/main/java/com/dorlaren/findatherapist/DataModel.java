package com.dorlaren.findatherapist;

import java.io.Serializable;

/**
 * One choice of a filter category. The lists travel between FilterActivity and
 * CheckBoxListActivity as intent extras, and the screens flip checked directly.
 */
public class DataModel implements Serializable {

    String name;
    public boolean checked;

    public DataModel(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }
}
