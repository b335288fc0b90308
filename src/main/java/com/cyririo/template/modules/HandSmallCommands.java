/*
 * Serializable grouping of a CommandsData, a CommandsFilter and a CommandsSearch, each stored by
 * reference through plain setters.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

public class HandSmallCommands implements Serializable{
    /**
     * Each of the three parts may be null when not set; toString then prints null for it.
     */
    private CommandsData data;
    private CommandsFilter filter;
    private CommandsSearch search;

    public void setData(CommandsData data) {
        this.data = data;
    }

    public CommandsData getData() {
        return data;
    }

    public void setFilter(CommandsFilter filter) {
        this.filter = filter;
    }

    public CommandsFilter getFilter() {
        return filter;
    }

    public void setSearch(CommandsSearch search) {
        this.search = search;
    }

    public CommandsSearch getSearch() {
        return search;
    }

    @Override
    public String toString() {
        return "HandSmallCommands{" +
                "data=" + data +
                ", filter=" + filter +
                ", search=" + search +
                '}';
    }
}
