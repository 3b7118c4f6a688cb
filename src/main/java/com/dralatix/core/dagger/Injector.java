package com.dralatix.core.dagger;

import dagger.ObjectGraph;

/**
 * Injects the app's helpers through the Dagger graph built from QMModule.
 */
public class Injector {

    private final ObjectGraph mObjectGraph;

    public Injector(ObjectGraph objectGraph) {
        mObjectGraph = objectGraph;
    }

    public void inject(Object object) {
        mObjectGraph.inject(object);
    }
}
