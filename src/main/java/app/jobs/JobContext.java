package app.jobs;

import app.control.ControlState;
import app.instance.InstanceState;
import app.state.RuntimeState;
import app.tracker.Tracker;

/** What every job reads: the tracker, this launch, the controls and the runtime flags. */
public class JobContext {
    public final Tracker tracker;
    public final InstanceState instance;
    public final ControlState controls;
    public final RuntimeState runtimeState;

    public JobContext(Tracker tracker, InstanceState instance, ControlState controls, RuntimeState runtimeState) {
        this.tracker = tracker;
        this.instance = instance;
        this.controls = controls;
        this.runtimeState = runtimeState;
    }
}
