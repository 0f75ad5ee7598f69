/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.extension.interaction;

public class InteractorEvent {
    private final byte[] message;

    public InteractorEvent(byte[] message) { this.message = message; }

    public byte[] getMessage() throws Exception { return message; }
}
