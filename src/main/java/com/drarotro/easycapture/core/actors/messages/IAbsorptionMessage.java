package com.drarotro.easycapture.core.actors.messages;

public interface IAbsorptionMessage {
    /**
     *
     * @return true if the message has to be done before messages not having this flag
     */
    boolean isPriorMessage();

    /**
     *
     * @return the path of the input way
     */
    String getPathInputWay();
}
