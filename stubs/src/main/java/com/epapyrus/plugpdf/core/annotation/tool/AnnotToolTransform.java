// Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no package registry serves.
package com.epapyrus.plugpdf.core.annotation.tool;

/**
 * The tool that moves and resizes annotations.
 */
public class AnnotToolTransform extends AnnotTool {
}
