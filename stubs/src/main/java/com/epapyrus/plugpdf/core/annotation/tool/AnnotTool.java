// Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no package registry serves.
package com.epapyrus.plugpdf.core.annotation.tool;

/**
 * An annotation tool a reader can have active. The stand-in reader offers no annotation
 * editing, so no tool is ever active.
 */
public abstract class AnnotTool {
}
