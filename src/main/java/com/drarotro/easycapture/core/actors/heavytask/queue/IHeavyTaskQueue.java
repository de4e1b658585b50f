/*
 * Contract shared by the heavy task queues: add, take next message, report contents as JSON.
 */
package com.drarotro.easycapture.core.actors.heavytask.queue;

import com.fasterxml.jackson.databind.JsonNode;

public interface IHeavyTaskQueue<T extends IPriorityMessage> {

    void addMessage(T message);

    T getMessage();

    JsonNode getListStatus();
    
}
