/*
 * Exercises remote actions between two adapters started once for the whole class. A query built
 * for the caller runs on the target, named directly or through its action group, synchronously,
 * asynchronously or with a timeout. The same two adapters serve every test, so the target's action
 * counters accumulate and are only compared as differences. The last test calls the static
 * parameter validation directly, without any adapter.
 */
package com.hp.umb.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.umb.adapter.exceptions.ActionParameterException;
import com.hp.umb.adapter.exceptions.AdapterNotFoundException;
import com.hp.umb.adapter.exceptions.IllegalActionStateException;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Actions asked by the adapter "Caller" of the adapter "Target" (action group "Workers").
 */
public class ActionsTest {
    private static RecordingAdapter caller;
    private static RecordingAdapter target;

    @BeforeClass
    public static void startAdapters() throws Exception {
        // The target's actions: "test" runs TestAction. "echo" has a status limited to three
        // values, a mandatory text, a fixed mode and a repeatable tag. "leaf" inherits from
        // "middle", which inherits from "base", where text defaults to "red" and only "red" and
        // "blue" are allowed.
        target = RecordingAdapter.create("name=\"Target\" actionGroup=\"Workers\"", "<actionServices>"
                + "<action name=\"test\" actionClass=\"com.hp.umb.adapter.TestAction\"/>"
                + "<action name=\"echo\" actionClass=\"com.hp.umb.adapter.EchoAction\"><parameters>"
                + "<parameter key=\"status\" defaultValue=\"SUCCESS\" listValues=\"SUCCESS, FAILED, CANCELLED\"/>"
                + "<parameter key=\"text\" mandatory=\"true\"/><parameter key=\"mode\" defaultValue=\"fast\" overridable=\"false\"/>"
                + "<parameter key=\"tag\" occurs=\"many\"/></parameters></action>"
                + "<action name=\"base\" actionClass=\"com.hp.umb.adapter.EchoAction\"><parameters>"
                + "<parameter key=\"status\" defaultValue=\"SUCCESS\"/><parameter key=\"text\" defaultValue=\"red\" listValues=\"red,blue\"/>"
                + "</parameters></action>"
                + "<action name=\"middle\" actionClass=\"com.hp.umb.adapter.EchoAction\" inherits=\"base\"><parameters>"
                + "<parameter key=\"text\" mandatory=\"true\"/></parameters></action>"
                + "<action name=\"leaf\" actionClass=\"com.hp.umb.adapter.EchoAction\" inherits=\"middle\"/>"
                + "</actionServices>");
        caller = RecordingAdapter.create("name=\"Caller\"", "");
        target.start();
        caller.start();
    }

    @AfterClass
    public static void stopAdapters() throws Exception {
        caller.stop();
        target.stop();
    }

    /**
     * ActionQuery's constructor itself declares AdapterNotFoundException, so an unknown target
     * name may be rejected here, before any execute call.
     */
    private static ActionQuery query(String targetName, String action, Parameter... parameters) throws AdapterNotFoundException {
        return new ActionQuery(caller, targetName, action, Arrays.asList(parameters));
    }

    /**
     * Returns the first output parameter with the key, or null when none has it.
     */
    private static String output(ActionReply reply, String key) {
        for (Parameter parameter : reply.getOutputParameters()) {
            if (key.equals(parameter.getKey())) {
                return parameter.getValueAsString();
            }
        }
        return null;
    }

    @Test
    public void syncActionRunsTheConfiguredClassOnTheAdapterOrItsGroup() throws Exception {
        ActionReply reply = query("Target", "test").executeSyncAction();
        assertEquals(ActionStatus.SUCCESS, reply.getStatus());
        assertEquals(0, reply.getReturnCode());
        assertEquals("Success", reply.getReturnData());

        // Sent to the group name "Workers" instead of the adapter name. The expected return code 2
        // matches the two "tag" values, and "mode", not passed, comes back as its default "fast".
        reply = query("Workers", "echo", new Parameter("text", "hi"), new Parameter("tag", "a"), new Parameter("tag", "b")).executeSyncAction();
        assertEquals(ActionStatus.SUCCESS, reply.getStatus());
        assertEquals("hi", reply.getReturnData());
        assertEquals(2, reply.getReturnCode());
        assertEquals("fast", output(reply, "mode"));
    }

    @Test
    public void syncActionPastItsTimeoutIsCancelledOnTheTarget() throws Exception {
        int executed = target.getTotalNumberOfActionsExecuted();
        ActionQuery slow = query("Target", "test", new Parameter("sleepDuration", "2000"));
        // A 300 ms timeout against a 2000 ms sleep: the caller gets CANCELLED, yet the query still
        // ends in EXECUTION_COMPLETE.
        ActionReply reply = slow.executeSyncAction(300);
        assertEquals(ActionStatus.CANCELLED, reply.getStatus());
        assertEquals(ActionExecutionStatus.EXECUTION_COMPLETE, slow.getExecutionStatus());
        // Waiting 2500 ms, past the 2000 ms sleep, would let an uncancelled action finish. An
        // unchanged counter shows the target stopped it.
        Thread.sleep(2500);
        assertEquals("the remote action did not finish", executed, target.getTotalNumberOfActionsExecuted());
    }

    @Test
    public void asyncActionsReplyThroughTheirFutureOrCallbackAndFollowTheStateRules() throws Exception {
        ActionQuery async = query("Target", "test");
        // Before any execution, reading the reply, cancelling and resetting are all refused; after
        // it, executing again is refused until reset.
        expectIllegalState(async, "reply");
        expectIllegalState(async, "cancel");
        expectIllegalState(async, "reset");
        async.executeAsyncAction();
        assertEquals(ActionStatus.SUCCESS, async.getAsyncActionReply().getStatus());
        expectIllegalState(async, "execute");
        // the query is marked complete by the future's callback, which may run after get returns
        for (int i = 0; i < 100 && async.getExecutionStatus() != ActionExecutionStatus.EXECUTION_COMPLETE; i++) {
            Thread.sleep(50);
        }
        // Reset is accepted only once the query is complete, and the loop above allows up to 100 ×
        // 50 ms = 5 s for that. Reset returns the query to NOT_EXECUTED so it can run again.
        async.reset();
        assertEquals(ActionExecutionStatus.NOT_EXECUTED, async.getExecutionStatus());

        final BlockingQueue<ActionReply> replies = new LinkedBlockingQueue<ActionReply>();
        async.executeAsyncAction(new ActionCallback() {
            @Override
            public void onResponse(ActionReply result) {
                replies.add(result);
            }

            @Override
            public void onFailure(Throwable t) {
                fail(t.toString());
            }
        });
        assertEquals(ActionStatus.SUCCESS, replies.poll(20, TimeUnit.SECONDS).getStatus());
        // A second poll that stays empty for 500 ms checks that the callback ran only once.
        assertEquals(null, replies.poll(500, TimeUnit.MILLISECONDS));
        assertEquals(ActionExecutionStatus.EXECUTION_COMPLETE, async.getExecutionStatus());

        ActionQuery slow = query("Target", "test", new Parameter("sleepDuration", "5000"));
        // Cancelled long before its 5000 ms sleep ends; both the cancel reply and the later async
        // reply must read CANCELLED.
        slow.executeAsyncAction();
        assertEquals(ActionStatus.CANCELLED, slow.cancelAction().getStatus());
        assertEquals(ActionStatus.CANCELLED, slow.getAsyncActionReply().getStatus());
    }

    /**
     * Passes only when the operation throws IllegalActionStateException. Any name other than the
     * three listed, such as "execute", runs executeSyncAction.
     */
    private static void expectIllegalState(ActionQuery query, String operation) throws Exception {
        try {
            switch (operation) {
            case "reply":
                query.getAsyncActionReply();
                break;
            case "cancel":
                query.cancelAction();
                break;
            case "reset":
                query.reset();
                break;
            default:
                query.executeSyncAction();
            }
            // fail sits inside the try but throws an AssertionError, which the catch below does
            // not take, so an accepted operation fails the test.
            fail(operation + " accepted in state " + query.getExecutionStatus());
        } catch (IllegalActionStateException expected) {
            // refused
        }
    }

    @Test
    public void parameterDefinitionsAreAppliedAndABadParameterFails() throws Exception {
        // Overriding the non-overridable "mode" fails the whole action, even though "text" is
        // valid.
        ActionReply reply = query("Target", "echo", new Parameter("text", "t"), new Parameter("mode", "slow")).executeSyncAction();
        assertEquals(ActionStatus.FAILED, reply.getStatus());
        assertTrue(reply.getStatusExplanation(), reply.getStatusExplanation().contains("parameter: 'mode' cannot be overridden"));

        // "leaf" declares no parameters, yet the reply echoes base's default "red". So defaults
        // pass through two levels of inheritance and satisfy middle's mandatory flag.
        reply = query("Target", "leaf").executeSyncAction();
        assertEquals(ActionStatus.SUCCESS, reply.getStatus());
        assertEquals("inherited default", "red", reply.getReturnData());
        // "green" is outside base's "red,blue", so the list of allowed values is inherited too.
        reply = query("Target", "leaf", new Parameter("text", "green")).executeSyncAction();
        assertEquals(ActionStatus.FAILED, reply.getStatus());
        assertTrue(reply.getStatusExplanation(), reply.getStatusExplanation().contains("Value 'green' is not authorized"));
    }

    @Test
    public void unknownActionsAndTargetsAreReported() throws Exception {
        // An unknown action on a known adapter comes back as a FAILED reply, while an unknown
        // adapter raises AdapterNotFoundException.
        ActionReply reply = query("Target", "nothing").executeSyncAction();
        assertEquals(ActionStatus.FAILED, reply.getStatus());
        assertTrue(reply.getStatusExplanation(), reply.getStatusExplanation().contains("(action name = nothing) does not exist on Adapter \"Target\""));
        try {
            query("Nobody", "test").executeSyncAction();
            fail("executed on an unknown target");
        } catch (AdapterNotFoundException expected) {
            assertTrue(expected.getMessage().contains("\"Nobody\""));
        }
    }

    @Test
    public void actionCountersFollowTheReplies() throws Exception {
        // The target's counters are read through its MXBean, registered on the platform MBean
        // server under its adapter name.
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName mxbean = new ObjectName("com.hp.umb.adapter:name=Target");
        Map<String, Integer> before = new HashMap<String, Integer>();
        for (String counter : new String[] { "Executed", "Successful", "Failed", "Cancelled" }) {
            before.put(counter, (Integer) server.getAttribute(mxbean, "TotalNumberOfActions" + counter));
        }
        for (String status : new String[] { "SUCCESS", "FAILED", "CANCELLED" }) {
            // The "status" parameter sets the reply status, so one call each with SUCCESS, FAILED
            // and CANCELLED should raise Executed by 3 and each of the other counters by 1.
            query("Target", "echo", new Parameter("text", "t"), new Parameter("status", status)).executeSyncAction();
        }
        // before.get(...) + 3 is an int, boxed to Integer for assertEquals(Object, Object), so it
        // equals the Integer attribute only when the values match.
        assertEquals(before.get("Executed") + 3, server.getAttribute(mxbean, "TotalNumberOfActionsExecuted"));
        for (String counter : new String[] { "Successful", "Failed", "Cancelled" }) {
            assertEquals(counter, before.get(counter) + 1, server.getAttribute(mxbean, "TotalNumberOfActions" + counter));
        }
        // Once a CANCELLED reply has been counted, the time of the last cancellation must no
        // longer read "Never".
        assertFalse("Never".equals(server.getAttribute(mxbean, "TimeOfLastActionCancelled")));
    }

    @Test
    public void parameterValidationChecksEachDefinition() throws Exception {
        // Fully qualified because com.hp.umb.config.Parameter is the definition type, while
        // Parameter in this package is the runtime key and value.
        Map<String, com.hp.umb.config.Parameter> definitions = new HashMap<String, com.hp.umb.config.Parameter>();
        definitions.put("fixed", definition("fixed", "f", false, null, null));
        definitions.put("needed", definition("needed", null, true, null, null));
        definitions.put("color", definition("color", null, false, null, " red , blue"));
        definitions.put("tags", definition("tags", null, false, "many", null));

        Map<String, List<Serializable>> values = values("needed", "n", "color", "blue", "tags", "a", "tags", "b");
        // Validation edits the map: the missing "fixed" gets its default as a one-element list,
        // which the next line checks.
        Parameter.validateParameters(values, definitions);
        assertEquals(Collections.singletonList("f"), values.get("fixed"));

        // Each call breaks one rule: overriding a default, omitting a mandatory key, repeating a
        // single-occurrence key, or using a value outside the list.
        expectInvalid(values("needed", "n", "fixed", "g"), definitions, "'fixed' cannot be overridden");
        expectInvalid(values(), definitions, "Mandatory parameter: 'needed' is missing");
        expectInvalid(values("needed", "n", "needed", "m"), definitions, "'needed' only one occurrence is allowed");
        expectInvalid(values("needed", "n", "color", "green"), definitions, "Value 'green' is not authorized");
    }

    /**
     * Overridable exactly when no default is given, so "fixed", with default "f", is the only
     * definition that rejects a supplied value.
     */
    private static com.hp.umb.config.Parameter definition(String key, String defaultValue, boolean mandatory, String occurs, String listValues) {
        com.hp.umb.config.Parameter definition = new com.hp.umb.config.Parameter();
        definition.setKey(key);
        definition.setDefaultValue(defaultValue);
        definition.setMandatory(mandatory);
        definition.setOccurs(occurs);
        definition.setListValues(listValues);
        definition.setOverridable(defaultValue == null);
        return definition;
    }

    /**
     * Takes key and value pairs. Repeated keys stay separate Parameters until buildParameterMap
     * groups them, so "tags","a","tags","b" becomes one key with two values. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, List<Serializable>> values(String... keysAndValues) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.add(new Parameter(keysAndValues[i], keysAndValues[i + 1]));
        }
        return Parameter.buildParameterMap(parameters);
    }

    private static void expectInvalid(Map<String, List<Serializable>> values, Map<String, com.hp.umb.config.Parameter> definitions, String reason) {
        try {
            Parameter.validateParameters(values, definitions);
            fail("accepted " + values);
        } catch (ActionParameterException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(reason));
        }
    }
}
