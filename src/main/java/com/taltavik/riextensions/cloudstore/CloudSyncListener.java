/*
 * Outcome callbacks for a cloud-save sync and a data commit.
 */
package com.taltavik.riextensions.cloudstore;

/**
 * Told when a cloud save sync or commit has finished.
 */
public interface CloudSyncListener {
    void onCloudSyncComplete(boolean success);

    void onDataCommitComplete(boolean success);
}
