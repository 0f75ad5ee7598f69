/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.extension;

public class ExtensionObjectEvent {
    public enum EventType { serverNeedDisconnect }

    private final EventType eventType;

    public ExtensionObjectEvent(EventType eventType) { this.eventType = eventType; }

    public EventType getEventType() { return eventType; }
}
