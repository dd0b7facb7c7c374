package app.payload;

/**
 * Told when a payload queue changes; state 1 means it holds something to send.
 */
public interface QueueListener
{
	void onStateChanged(int state);
}
