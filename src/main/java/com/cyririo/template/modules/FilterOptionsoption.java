package com.cyririo.template.modules;

import java.io.Serializable;

public class FilterOptionsoption implements Serializable {
    private String title;
    private boolean isSelect;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public String toString() {
        return "FilterOptionsoption{" +
                "title='" + title + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
