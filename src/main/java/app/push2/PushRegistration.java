package app.push2;

import status.RegistrationStatus;

/**
 * Immutable pairing of a push registration id with its status; both values are fixed at
 * construction and may be null.
 */
public final class PushRegistration {

    private final String id;
    private final RegistrationStatus status;

    public PushRegistration(String id, RegistrationStatus status) {
        this.id = id;
        this.status = status;
    }

    public final String getId() {
        return this.id;
    }

    public final RegistrationStatus getStatus() {
        return this.status;
    }
}
