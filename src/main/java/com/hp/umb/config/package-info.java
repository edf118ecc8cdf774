/**
 * Places this package's JAXB-mapped XML types in one namespace and requires their elements to be
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://hp.com/umb/config", elementFormDefault = XmlNsForm.QUALIFIED)
package com.hp.umb.config;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
