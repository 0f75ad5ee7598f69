/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.swing;

public class SwingUIEvent {
    public enum EventType { apply, controlValueChanged }

    private final EventType eventType;
    private final Object eventData;

    public SwingUIEvent(EventType eventType, Object eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public EventType getEventType() { return eventType; }

    public Object getEventData() { return eventData; }
}
