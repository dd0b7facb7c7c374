package app.control;

import app.deeplink.InstantAppDeeplink;
import app.payload.PayloadType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * What the host app allows and wants told: the payload types that may be sent, the link domains
 * that are unwrapped (lower case; read under this object's lock) and the callbacks for signals and
 * instant-app deeplinks.
 */
public final class ControlState {
    public final Map<String, Boolean> unwrapDomains = new HashMap<>();
    private final Set<PayloadType> payloadTypes;
    private final Callbacks callbacks;

    public ControlState(Set<PayloadType> payloadTypes, Callbacks callbacks) {
        this.payloadTypes = Collections.unmodifiableSet(EnumSet.copyOf(payloadTypes));
        this.callbacks = callbacks;
    }

    public boolean isPayloadAllowed(PayloadType type) {
        return payloadTypes.contains(type);
    }

    public Set<PayloadType> getPayloadTypes() {
        return payloadTypes;
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    /** Passes a job's signal (8: the click window closed) to the callbacks. */
    public void signal(int code) {
        callbacks.onSignal(code);
    }

    public interface Callbacks {
        void onSignal(int code);

        void onInstantAppDeeplink(InstantAppDeeplink deeplink);
    }
}
