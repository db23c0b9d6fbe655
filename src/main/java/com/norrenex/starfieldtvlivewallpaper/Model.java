package com.norrenex.starfieldtvlivewallpaper;

/**
 * One main menu row: the label shown in the list.
 */
public class Model
{
    private final String name;

    public Model(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
