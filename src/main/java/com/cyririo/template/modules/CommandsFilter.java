/*
 * Serializable holder that pairs a filter name with a list of FilterOptions; its toString prints
 * both fields.
 */
package com.cyririo.template.modules;

import java.io.Serializable;
import java.util.List;

public class CommandsFilter implements Serializable {
    private String name;
    /**
     * Each element carries its own title, field, condition and nested option list.
     */
    private List<FilterOptions> options;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setOptions(List<FilterOptions> options) {
        this.options = options;
    }

    public List<FilterOptions> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "CommandsFilter{" +
                "name='" + name + '\'' +
                ", options=" + options +
                '}';
    }
}
