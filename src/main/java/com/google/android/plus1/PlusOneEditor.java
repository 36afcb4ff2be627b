package com.google.android.plus1;

import android.net.Uri;

import com.google.android.plus1.PlusOneReader.PlusOneException;

import java.io.IOException;

/**
 * The interface for updating {@link PlusOne} values.
 *
 */
public interface PlusOneEditor {
    /**
     * Sets a value for the given URL and optionally updates the cache and remote.
     * @param url the URL representing the resource to set the +1.
     * @param value true if the +1 was added, false otherwise.
     * @throws IOException if an error occurred reading data
     * @throws PlusOneException if an API error occurred
     */
    public void setPlusOne(Uri url, boolean value) throws IOException, PlusOneException;
}
