/*
 * Gives REST helpers the base URL of their component's resources: the event's REST URL, then the
 * component id and a slash. Subclasses supply the resource path.
 */
package com.dralatix.core.networking;

import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Base of the helpers that call a component's REST resources.
 */
public abstract class ComponentNetworkRESTHelper extends BaseNetworkHelper {

    private final QMComponentBase mComponent;

    public ComponentNetworkRESTHelper(QMQuickEvent quickEvent, QMComponentBase component) {
        super(quickEvent);
        mComponent = component;
    }

    public String getFullComponentRESTURL() {
        // No separator is added before the component id, so with id 7 the result is the REST URL
        // followed directly by "7/".
        return mQuickEvent.getRESTUrl() + mComponent.getComponentId() + "/";
    }

    public abstract String getRESTComponentPath();
}
