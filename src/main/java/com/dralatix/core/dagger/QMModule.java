/*
 * Declares the Dagger module whose graph may inject the listed helpers, and supplies each of them
 * a network manager.
 */
package com.dralatix.core.dagger;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.gallerylikes.service.GalleryLikesNetworkHelperImpl;
import com.dralatix.conference.logon.service.LogonNetworkHelperImpl;
import com.dralatix.conference.logon.service.PasswordChangeNetworkHelperImpl;
import com.dralatix.conference.logon.service.PasswordRequestNetworkHelperImpl;
import com.dralatix.conference.mydocuments.service.MyDocumentsNetworkHelperImpl;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerInterface;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the one network manager to every helper the app injects.
 */
@Module(injects = {
        GalleryLikesNetworkHelperImpl.class,
        LogonNetworkHelperImpl.class,
        PasswordChangeNetworkHelperImpl.class,
        PasswordRequestNetworkHelperImpl.class,
        MyDocumentsNetworkHelperImpl.class,
        QMAnalyticsHelper.class
})
public class QMModule {

    // Singleton scope makes the graph build one NetworkManager and hand that same instance to
    // every object it injects.
    @Provides
    @Singleton
    NetworkManagerInterface provideNetworkManager() {
        return new NetworkManager();
    }
}
