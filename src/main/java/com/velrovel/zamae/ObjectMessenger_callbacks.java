package com.velrovel.zamae;

/**
 * When a user-defined class utilizes ObjectMessenger class to send a message to another class, this is how the response is handled.
 * The interface routes response from the ObjectMessenger implementation.
 * 
*/
public interface ObjectMessenger_callbacks
{
	// Called to deliver a message to the receiver.
	void receiveMessage(int idMessage, int idContext, String messageContent);
}
