/*
 * Plugs photo likes into the app's component framework. setup registers the component on the
 * shared event bus, builds a network helper bound to the quick event and this component, takes the
 * process-wide likes cache and injects the helper's dependencies. The public like methods only
 * forward: cache calls go to the singleton cache and network calls go to the helper, so setup must
 * run before any of them. Views, refresh and search are not offered; those overrides only log a
 * warning and, where they return something, return null.
 */
package com.dralatix.conference.gallerylikes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.conference.gallerylikes.service.GalleryLikesNetworkCache;
import com.dralatix.conference.gallerylikes.service.GalleryLikesNetworkHelper;
import com.dralatix.conference.gallerylikes.service.GalleryLikesNetworkHelperImpl;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class QMGalleryLikesComponent extends QMComponentBase {

    private static final String COMPONENT_NAME = "Gallery Likes";
    /**
     * Configuration field key read by isPhotoLikesEnabled.
     */
    private static final String PHOTO_LIKES = "photoLikes";

    /**
     * Assigned in setup and null until then, so every forwarding method below depends on setup
     * having run first.
     */
    private GalleryLikesNetworkHelper mNetworkHelper;
    private GalleryLikesNetworkCache mNetworkCache;

    public QMGalleryLikesComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return COMPONENT_NAME;
    }

    @Override
    public void setup(Context context) {
        QMEventBus.getInstance().register(this);
        mNetworkHelper = new GalleryLikesNetworkHelperImpl(getQMQuickEvent(), this);
        // The cache is a singleton, so every instance of this component reads and writes the same
        // like map.
        mNetworkCache = GalleryLikesNetworkCache.getInstance();
        // Runs as the last step of setup, so the helper is filled in before any like request can
        // be forwarded to it.
        getInjector().inject(mNetworkHelper);
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // The gallery component is the only declared dependency.
        Set<String> dependentComponents = new HashSet<>();
        dependentComponents.add(QMGalleryComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {
        // Pairs with the register call in setup, so the bus stops delivering events to a torn-down
        // component.
        QMEventBus.getInstance().unregister(this);
    }

    @Override
    public void refresh() {
        QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the Social Component");
    }

    @Override
    public void refresh(QMCallback callback) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the Social Component");
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail Intent is currently unsupported.");
        return null;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment is currently unsupported.");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Main View is currently unsupported.");
        return null;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Main fragment is currently unsupported");
        return null;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Search intent is currently unsupported");
        return null;
    }

    public boolean isPhotoLikesEnabled() {
        // The check ignores case, so "True" or "TRUE" also enable likes; a missing field gives
        // false because equalsIgnoreCase(null) returns false.
        return "true".equalsIgnoreCase(getField(PHOTO_LIKES));
    }

    public HashMap<String, QMPhotoLike> readFromCache() {
        // Passes this component so the cache can fill itself from getQMPhotoLikes when it is
        // empty.
        return mNetworkCache.readFromCache(this);
    }

    public void writeToCache(String key, QMPhotoLike qmPhotoLike) {
        // Besides storing the entry, the cache posts an update event and sends a like or unlike
        // for the key to the server.
        mNetworkCache.writeToCache(key, qmPhotoLike, this);
    }

    public void invalidateCache() {
        // Only empties the shared map; the next readFromCache refills it from the network helper.
        mNetworkCache.invalidateCache();
    }

    /**
     * Passes the ids, callback and push action type to the helper unchanged.
     */
    public void getNumberOfLikesForObjects(String[] objectIds, QMCallback<HashMap<String, QMPhotoLike>> callback, String pushActionType) {
        mNetworkHelper.getNumberOfLikesForObjects(objectIds, callback, pushActionType);
    }

    public HashMap<String, QMPhotoLike> getQMPhotoLikes() {
        return mNetworkHelper.getQMPhotoLikes();
    }

    public void whatDoYouThinkOfThisPhoto(String photoId, GalleryLikesNetworkHelper.SocialAction socialAction, QMCallback<Boolean> callback) {
        mNetworkHelper.whatDoYouThinkOfThisPhoto(photoId, socialAction, callback);
    }
}
