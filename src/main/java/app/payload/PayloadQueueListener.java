/*
 * A QueueListener subtype that adds no methods of its own.
 */
package app.payload;

public interface PayloadQueueListener
	extends QueueListener
{
}
