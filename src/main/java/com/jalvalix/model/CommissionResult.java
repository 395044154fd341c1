/*
 * Immutable value that reports one hub's commissioning progress: a status, the hub's host name,
 * and a reason that only the three-argument constructor sets.
 */
package com.jalvalix.model;

import com.firebase.client.annotations.Nullable;

public final class CommissionResult {
    public enum Status {
        ATTEMPTING,
        FAILED,
        SUCCESS
    }

    private final Status status;
    private final String hostName;
    private final String reason;

    /**
     * Package-private, so only code in this package builds results; this form leaves the reason
     * null.
     */
    CommissionResult(Status status, String hostName) {
        this(status, hostName, null);
    }

    CommissionResult(Status status, String hostName, String reason) {
        this.status = status;
        this.hostName = hostName;
        this.reason = reason;
    }

    @Nullable
    public String getErrorMessage() {
        return reason;
    }

    public Status getStatus() {
        return status;
    }

    public String getHostName() {
        return hostName;
    }
}
