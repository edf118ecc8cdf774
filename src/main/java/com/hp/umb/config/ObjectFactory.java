package com.hp.umb.config;

import com.hp.umb.adapter.configuration.ExtendedFlow;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.hp.umb.config package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.hp.umb.config
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Adapter }
     * 
     */
    public Adapter createAdapter() {
        // Each method returns a new, empty instance. In the list holders shown here, the lists
        // stay null until their getters are first called.
        return new Adapter();
    }

    /**
     * Create an instance of {@link FlowServices }
     * 
     */
    public FlowServices createFlowServices() {
        return new FlowServices();
    }

    /**
     * Create an instance of {@link ActionServices }
     * 
     */
    public ActionServices createActionServices() {
        return new ActionServices();
    }

    /**
     * Create an instance of {@link AutoConsumers }
     * 
     */
    public AutoConsumers createAutoConsumers() {
        return new AutoConsumers();
    }

    /**
     * Create an instance of {@link Action }
     * 
     */
    public Action createAction() {
        return new Action();
    }

    /**
     * Create an instance of {@link Parameters }
     * 
     */
    public Parameters createParameters() {
        return new Parameters();
    }

    /**
     * Create an instance of {@link Parameter }
     * 
     */
    public Parameter createParameter() {
        return new Parameter();
    }

    /**
     * Create an instance of {@link Flow }
     * 
     */
    public Flow createFlow() {
        // This returns the ExtendedFlow subclass, not Flow, consistent with the element type
        // declared on FlowServices.flow. Code that builds flows through this factory therefore
        // always gets an ExtendedFlow, and changing one side without the other would make
        // factory-built and unmarshalled flows differ in class.
        return new ExtendedFlow();
    }

    /**
     * Create an instance of {@link FlowActions }
     * 
     */
    public FlowActions createFlowActions() {
        return new FlowActions();
    }

    /**
     * Create an instance of {@link FlowAction }
     * 
     */
    public FlowAction createFlowAction() {
        return new FlowAction();
    }

    /**
     * Create an instance of {@link AutoConsumer }
     * 
     */
    public AutoConsumer createAutoConsumer() {
        return new AutoConsumer();
    }

    /**
     * Create an instance of {@link AutoNonUMBConsumer }
     * 
     */
    public AutoNonUMBConsumer createAutoNonUMBConsumer() {
        return new AutoNonUMBConsumer();
    }

    /**
     * Create an instance of {@link FlowParameters }
     * 
     */
    public FlowParameters createFlowParameters() {
        return new FlowParameters();
    }

    /**
     * Create an instance of {@link FlowParameter }
     * 
     */
    public FlowParameter createFlowParameter() {
        return new FlowParameter();
    }

}
