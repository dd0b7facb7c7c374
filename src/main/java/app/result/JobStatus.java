package app.result;

/** The state a job is in when a result is handed to it from outside. */
public enum JobStatus {
    RunningAsync
}
