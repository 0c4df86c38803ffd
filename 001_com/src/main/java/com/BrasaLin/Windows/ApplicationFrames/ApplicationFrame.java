package com.BrasaLin.Windows.ApplicationFrames;

// A panel that the component manager shows in the main window.
public interface ApplicationFrame
{
    default String getTitle() { return ""; }
    default String getSubtitle() { return ""; }
    default String getTooltip() { return ""; }
    default String getIconPath() { return null; }
    default boolean isAvailable() { return true; }
    default boolean isClosable() { return true; }
}
