package com.renreria.cdlcore;

/**
 * A node of an ink document's tree: either a group of nodes or a stroke.
 */
public abstract class InkNode
{
}
