/*
 * Serializable pair of a title and one HandSmallCommands object, with a toString that prints both.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

public class HandBigCommand implements Serializable {
    private String title;
    /**
     * Holds a single HandSmallCommands object, not a list, even though the name is plural.
     */
    private HandSmallCommands commands;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCommands(HandSmallCommands commands) {
        this.commands = commands;
    }

    public HandSmallCommands getCommands() {
        return commands;
    }

    @Override
    public String toString() {
        return "HandBigCommand{" +
                "title='" + title + '\'' +
                ", commands=" + commands +
                '}';
    }
}
