package com.google.android.plus1;

/**
 * Interface for directly accessing +1 status for items, providing full control over reading and
 * editing the +1 status.
 *
 * @see PlusOneStore
 */
public interface PlusOneModel extends PlusOneEditor, PlusOneReader {}
