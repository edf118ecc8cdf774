package com.hp.umb.adapter.internal.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Map;

import com.hp.uca.expert.event.Event;

import kafka.utils.VerifiableProperties;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serializer;
import org.apache.log4j.Logger;

/**
 * Kafka serializer and deserializer based on Java serialization.
 * 
 * For deserialization, this implementation returns the serialized String or event: a message whose first class is not an {@link Event} is
 * refused before any of its objects is built. For deserializing into objects of a specific class, extend this class and cast the result of
 * {@link #fromBytes(byte[])}.
 * 
 *
 */
public class JavaClassSerializer implements Serializer<Object>, Deserializer<Object> {
    private static final int LOGMAXLEN = 50;
    private static final Logger LOG = Logger.getLogger(JavaClassSerializer.class);

    public JavaClassSerializer() {
        // no action
    }

    public JavaClassSerializer(VerifiableProperties verifiableProperties) {
        super();
    }

    @Override
    public void configure(final Map<String, ?> configs, boolean isKey) {
        // no action
    }

    @Override
    public byte[] serialize(String topic, Object data) {
        return toBytes(data);
    }

    @Override
    public Object deserialize(String topic, byte[] bytes) {
        return fromBytes(bytes);
    }

    @Override
    public void close() {
        // no action
    }

    /**
     * Deserialize a message, given its payload
     * 
     * @param bytes
     *            message payload
     * @return the input message as an object
     */
    public Object fromBytes(byte[] bytes) {

        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInput in = null;

        Object obj = null;

        try {
            try {
                in = new ObjectInputStream(bis) {
                    private boolean rootChecked = false;

                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        Class<?> resolved = super.resolveClass(desc);
                        if (!rootChecked && !Event.class.isAssignableFrom(resolved)) {
                            throw new InvalidClassException(desc.getName(), "not an event");
                        }
                        rootChecked = true;
                        return resolved;
                    }
                };
                obj = in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                String bytesAsString = Arrays.toString(bytes);
                int maxLength = bytesAsString.length() < LOGMAXLEN ? bytesAsString.length() : LOGMAXLEN;
                bytesAsString = bytesAsString.substring(0, maxLength);
                LOG.error(String.format("Java deserialization failed object: %s", bytesAsString), e); //$NON-NLS-1$

            }
        } finally {
            try {
                bis.close();
            } catch (IOException ex) {
                // ignore close exception
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
        }
        return obj;
    }

    /**
     * Message serialization
     * 
     * @param object
     *            object to serialize
     * @return message payload
     */
    public byte[] toBytes(final Object object) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        byte[] encodedBytes = null;

        try {
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(object);
                encodedBytes = bos.toByteArray();
            } catch (IOException e) {
                throw new SerializationException("Java serialization failed for object :" + object.getClass().getName(), e); //$NON-NLS-1$
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }

        return encodedBytes;

    }
}
