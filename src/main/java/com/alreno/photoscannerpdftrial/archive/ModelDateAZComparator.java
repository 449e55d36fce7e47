/*
 * Orders documents by modifiedDate ascending, oldest first, using Date.compareTo.
 */
package com.alreno.photoscannerpdftrial.Archive;

import com.alreno.photoscannerpdftrial.Model;

import java.util.Comparator;

final class ModelDateAZComparator implements Comparator<Model> {
    @Override
    public int compare(Model o1, Model o2) {
        return o1.modifiedDate.compareTo(o2.modifiedDate);
    }
}
