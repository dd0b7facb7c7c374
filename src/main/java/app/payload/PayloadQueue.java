package app.payload;

/**
 * A persisted first-in first-out queue of payloads waiting to be sent.
 */
public interface PayloadQueue
{
	void add(Payload payload);

	/** The oldest payload, or null when the queue is empty. */
	Payload peek();

	/** Removes a sent payload and stamps the send time. */
	void remove(Payload payload);

	int count();

	int getQueueSize();

	long getLastSendTime();

	void addListener(QueueListener listener);
}
