package com.hp.umb.adapter.internal.event;

import com.hp.uca.expert.event.BasicEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Concrete event class used for produced events, so that they can be (de)serialized through JAXB and Java serialization, and logged in a readable
 * manner.
 * <p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "defaultEvent", propOrder = { "identifier", "eventTime", "sourceIdentifier", "targetValuePack" })
public class DummyEvent extends BasicEvent {

    /** Needed for serialization. */
    private static final long serialVersionUID = 7653384943286856986L;

    @SuppressWarnings("unused")
    @XmlElement(required = false)
    private String identifier;

    @SuppressWarnings("unused")
    @XmlElement(required = false)
    private String targetValuePack;

    @SuppressWarnings("unused")
    @XmlElement(required = false)
    private String sourceIdentifier;

    @SuppressWarnings("unused")
    @XmlElement(required = false)
    private long eventTime;

    /** Required by JAXB. */
    public DummyEvent() {
        super();
    }

    /**
     * Constructor; create a 'DummyEvent'.
     * 
     * @param originalEvent
     *            A 'DummyEvent' that is used to initialize the 'dummy' object.
     */
    public DummyEvent(final DummyEvent originalEvent) {
        super(originalEvent);
        this.identifier = originalEvent.identifier;
        this.targetValuePack = originalEvent.targetValuePack;
        this.sourceIdentifier = originalEvent.sourceIdentifier;
        this.eventTime = originalEvent.eventTime;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public final void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public String getTargetValuePack() {
        return targetValuePack;
    }

    @Override
    public final void setTargetValuePack(final String targetValuePack) {
        this.targetValuePack = targetValuePack;
    }

    public String getSourceIdentifier() {
        return sourceIdentifier;
    }

    public void setSourceIdentifier(final String sourceIdentifier) {
        this.sourceIdentifier = sourceIdentifier;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(final long eventTime) {
        this.eventTime = eventTime;
        timeInMilliseconds = eventTime;
    }

    /**
     * Specific deserialization: assign a new event UUID and restore the event time.
     * 
     * @param ois
     *            ObjectInputStream
     * @throws ClassNotFoundException
     *             ClassNotFoundException
     * @throws IOException
     *             IOException
     */
    private void readObject(final ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // Use default deserialization scheme
        ois.defaultReadObject();
        // assign a fresh event UUID
        setEventUuid(UUID.randomUUID());
        timeInMilliseconds = eventTime;

    }

}
