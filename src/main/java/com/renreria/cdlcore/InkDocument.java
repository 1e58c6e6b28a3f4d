package com.renreria.cdlcore;

/**
 * A note as a tree of ink nodes under one root group, with the time the note was created.
 */
public class InkDocument
{
    private final InkGroup root;
    private final long creationTimestamp;

    public InkDocument(InkGroup root, long creationTimestamp)
    {
        this.root = root;
        this.creationTimestamp = creationTimestamp;
    }

    public InkGroup getRoot()
    {
        return root;
    }
}
