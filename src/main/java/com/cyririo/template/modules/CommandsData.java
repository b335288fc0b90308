package com.cyririo.template.modules;

import java.io.Serializable;

public class CommandsData implements Serializable {

    @Override
    public String toString() {
        return "CommandsData{}";
    }
}
