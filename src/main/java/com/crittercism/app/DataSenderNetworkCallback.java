/*
 * As a ConnectivityManager.NetworkCallback, it reacts to a network becoming available by asking
 * the owning DataSender to schedule a send while that sender has data pending. Of the other
 * callbacks, only onLosing does anything, and it only logs.
 */
package com.crittercism.app;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Schedules a send of pending data when a network becomes available.
 */
public final class DataSenderNetworkCallback extends ConnectivityManager.NetworkCallback {
    final DataSender owner;

    public DataSenderNetworkCallback(DataSender owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAvailable(Network network) {
        // This check only skips a call: scheduleSend itself also declines when sending is disabled
        // or paused, nothing is pending, the network is unusable, or a send is already scheduled
        // or running.
        if (this.owner.dataPending) {
            this.owner.scheduleSend();
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
    }

    @Override
    public final void onLosing(Network network, int maxMsToLive) {
        Logger.debug("onLosing: " + network);
    }

    @Override
    public final void onLost(Network network) {
    }
}
