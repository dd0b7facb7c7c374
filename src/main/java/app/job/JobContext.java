package app.job;

import app.control.ControlState;
import app.instance.InstanceState;
import app.session.SessionState;
import app.state.RuntimeState;
import app.tracker.Tracker;

/** The deeplink jobs' context with what the tracker jobs also read. */
public final class JobContext extends app.jobs.JobContext {
    /** The data points that payloads report. */
    public final DataPoints dataPointManager = new DataPoints();
    public final SessionState sessionState = new SessionState();

    public JobContext(Tracker tracker, InstanceState instance, ControlState controls, RuntimeState runtimeState) {
        super(tracker, instance, controls, runtimeState);
    }
}
