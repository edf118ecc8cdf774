/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.common.xml;

import com.hp.uca.common.properties.exception.ConfigurationFileException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * An object read with JAXB from an XML file, found as a classpath resource or else as a file path.
 */
public class XmlConfiguration {
    private Class<?> objectClass;
    private Object objectFactory;
    private JAXBContext context;
    private File configurationFile;
    private Object theObject;

    public void setObjectClass(Class<?> objectClass) {
        this.objectClass = objectClass;
    }

    public void setObjectFactory(Object objectFactory) {
        this.objectFactory = objectFactory;
    }

    /**
     * The schema is not used: the file is bound without validation.
     */
    public void initialize(String fileName, String schemaName) throws ConfigurationFileException {
        try {
            URL resource = Thread.currentThread().getContextClassLoader().getResource(fileName);
            configurationFile = resource != null && "file".equals(resource.getProtocol()) ? new File(resource.toURI()) : new File(fileName);
            if (!configurationFile.isFile()) {
                throw new ConfigurationFileException("Configuration file not found: " + fileName);
            }
            context = objectFactory == null ? JAXBContext.newInstance(objectClass)
                    : JAXBContext.newInstance(objectClass, objectFactory.getClass());
        } catch (URISyntaxException | JAXBException e) {
            throw new ConfigurationFileException(e);
        }
    }

    public void refreshFromFile() throws ConfigurationFileException {
        try {
            theObject = context.createUnmarshaller().unmarshal(configurationFile);
        } catch (JAXBException e) {
            throw new ConfigurationFileException(e);
        }
    }

    public Object getTheObject() {
        return theObject;
    }

    public File getConfigurationFile() {
        return configurationFile;
    }

    /**
     * Copies the configuration file to the same name with ".bak" appended.
     */
    public void backupFile() throws ConfigurationFileException {
        try {
            Files.copy(configurationFile.toPath(), new File(configurationFile.getPath() + ".bak").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ConfigurationFileException(e);
        }
    }

    public void marshal(Object object, StringBuffer xml) throws ConfigurationFileException {
        try {
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            StringWriter writer = new StringWriter();
            marshaller.marshal(object, writer);
            xml.append(writer.toString());
        } catch (JAXBException e) {
            throw new ConfigurationFileException(e);
        }
    }
}
