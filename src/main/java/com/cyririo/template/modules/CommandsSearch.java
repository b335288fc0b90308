package com.cyririo.template.modules;

import java.io.Serializable;

public class CommandsSearch implements Serializable {

    @Override
    public String toString() {
        return "CommandsSearch{}";
    }
}
