/*
 * Serializable description of one filter choice: a title, a field, a condition and a list of
 * FilterOptionsoption entries, with a toString that prints all four.
 */
package com.cyririo.template.modules;

import java.io.Serializable;
import java.util.List;

/**
 * Used as the element type of CommandsFilter.options.
 */
public class FilterOptions implements Serializable{
    private String title;
    private String field;
    private String condition;
    /**
     * The field is named option and holds a list; a null list means none was set, and the bean
     * does not replace it with an empty one.
     */
    private List<FilterOptionsoption> option;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }

    public void setOption(List<FilterOptionsoption> option) {
        this.option = option;
    }

    public List<FilterOptionsoption> getOption() {
        return option;
    }

    @Override
    public String toString() {
        return "FilterOptions{" +
                "title='" + title + '\'' +
                ", field='" + field + '\'' +
                ", condition='" + condition + '\'' +
                ", option=" + option +
                '}';
    }
}
