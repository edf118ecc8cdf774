/*
 * Command-line tool that turns two or three arguments into an administration command, joins the
 * cluster as its own member, and publishes the command only if the target adapter is found among
 * the members. Members are recognised by their AdapterName and AdapterState attributes. For
 * commands that expect replies, it subscribes first, publishes, then waits for as many answers as
 * there are matching members, and finally unsubscribes. Once the cluster connection exists, it is
 * stopped on every path.
 */
package com.hp.umb.adapter.admin.internal;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import com.hp.umb.adapter.AdapterStatus;
import com.hp.umb.adapter.admin.Administrator;
import com.hp.umb.adapter.admin.Command;
import com.hp.umb.adapter.admin.Controller;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.UUID;

/**
 * ClusterController implements the Asynchronous Controller.
 * This Controller publishes an administration command (Stop, Status, StartFlow, ResyncFlow) 
 * to one or several adapters and may optionally wait (synchronously) for responses to this command.
 *
 */
public class ClusterController {
	static final String HAZELCAST_CONFIGURATION_FILENAME = "cluster-config.xml"; 

	/**
	 * Passed to waitAnswer as the limit, together with the expected reply count.
	 */
	private static int MAXWAITTIME = 10 ;  // Timeout
	
	/**
	 * @param args: command adapterName [option]
	 */
	public static void main(String[] args) {
		// A random identity for this run, used both as the command sender and as this member's
		// AdapterName attribute.
		String controller = "UMB_" + UUID.randomUUID();
		String prefix = "ADMIN";
		String adapterName = null;
		String cmdname = null;
		String cmdcomplement = null;
		// The arguments are the command name, the adapter name ("all" for every adapter) and an
		// optional third value. Fewer than two or more than three arguments end the run.
		if (args.length == 0 || args.length == 1) {
			System.err.println(prefix + "Missing command and/or adapter argument!");
			return;
		}
		else if (args.length == 2) {
			cmdname = args[0];
			adapterName = args[1];
		} 
		else if (args.length == 3) {
			cmdname = args[0];
			adapterName = args[1];
			cmdcomplement = args[2];
		}
		else {
			System.err.println(prefix + "Too many arguments!");
			return;
		}
		
		//The command to execute can be created.
		Command command = null;
		boolean waitCallback = false;
		try {
			// Command names are matched case-insensitively against the Command.Type names.
			// StartFlow and ResyncFlow pass the third argument through as the option value, which
			// may be null.
			if (cmdname.equalsIgnoreCase(Command.Type.Stop.toString())) {
				// Stop
				command = new Command(Command.Type.Stop);		
				if (cmdcomplement == null) {
					command.setNodeAddress(InetAddress.getLocalHost().getHostAddress());
				}
			
			} else if (cmdname.equalsIgnoreCase(Command.Type.Status.toString())) {
				// Status
				command = new Command(Command.Type.Status);
				if (cmdcomplement != null) {
					// Node IP address
					command.setNodeAddress(InetAddress.getLocalHost().getHostAddress());
				}
				waitCallback = true;
			
			} else if (cmdname.equalsIgnoreCase(Command.Type.StartFlow.toString())) {
				// Start Flow
				command = new Command(Command.Type.StartFlow);
				command.setOptionValue(cmdcomplement);
				waitCallback = true;
				
			} else if (cmdname.equalsIgnoreCase(Command.Type.ResyncFlow.toString())) {
				// Resynch flow
				command = new Command(Command.Type.ResyncFlow);
				command.setOptionValue(cmdcomplement);
				waitCallback = true;
			}
		} catch (UnknownHostException e1) {
			System.err.println(prefix + "failed to get node Name !");
			e1.printStackTrace();
			return;
		}
		// A name that matches no branch leaves command null, and the run ends here before any
		// cluster connection is made.
		if (command == null) {
			System.err.println(prefix + "Command not recognized !");
			return;
		}
		
		// set Target adapter of the command
		command.setTargetName(adapterName);

		// set senderId of the command
		command.setFromName(controller);
		
		Controller hzcontroller = null;
		try {
			// Instantiate the Controller and then the Administrator
			hzcontroller = new Controller(controller,HAZELCAST_CONFIGURATION_FILENAME);
			HazelcastInstance hz = hzcontroller.getHazelcastInstance();
			hz.getCluster().getLocalMember().setStringAttribute("AdapterName", controller);
			// The "all" target needs at least one member in RUNNING state, while a named target is
			// accepted in either RUNNING or STANDBY state.
			if (
				("all".equals(adapterName) && !checkAtleastOneAdapterRunning(hz)) ||
				(!"all".equals(adapterName) && !checkAdapterRunning(hz, adapterName))
			) {
				if ("all".equals(adapterName)) {
					System.out.println(prefix + "There is no Running Adapters");
				} else {
					System.out.println(prefix + "Adapter with AdapterName='" + adapterName + "' is not Running");
				}
			} else {
				Administrator admin = new Administrator(hzcontroller);
				// Only commands that expect replies subscribe, and they do it before publishing so
				// the subscription is in place when adapters answer.
				if (waitCallback) {
					admin.subscribe();
				}
	
				// publish the command over the bus
				admin.publish(command);
				
				// wait for the answer (if any) 
				if (waitCallback)
				{
					// The expected reply count is taken after the publish, from the member list as
					// it stands at that moment.
					int nbreplies = getNumberOfResponsesToWaitFor(hz, adapterName, command.isLocal());
					hzcontroller.waitAnswer(nbreplies, MAXWAITTIME);
					
					if (!hzcontroller.isAnswered())
						System.out.println(prefix + "No response received from adapters");
	
					// unsubscribe
					admin.unsubscribe();
				}
			}
		} catch (Exception e) {
			// Any failure while creating the controller, checking members, publishing or waiting
			// is reported with this same message.
			System.err.println(prefix + "Cannot initialize Controller : " + e.getMessage());
		} finally {
			// This runs on both branches, including when the target was not running or a step failed.
			if (hzcontroller != null) {
				hzcontroller.stop();
			}
		}
		
	}
	
	/**
	 * Returns true at the first member whose AdapterState is RUNNING, whatever its AdapterName. An
	 * empty member set gives false.
	 */
	private static boolean checkAtleastOneAdapterRunning(HazelcastInstance hz)
	{
		boolean response = false;
		Set<Member> members = hz.getCluster().getMembers();
		for (Member m : members)
		{
			if (AdapterStatus.RUNNING.toString().equals(m.getAttributes().get("AdapterState"))) {
				response = true;
				break;
			}
		}
		return response;
	}
	
	/**
	 * Matches AdapterName exactly and case-sensitively, and accepts the RUNNING or STANDBY state.
	 * The adapter argument must not be null.
	 */
	private static boolean checkAdapterRunning(HazelcastInstance hz, String adapter)
	{
		boolean response = false;
		Set<Member> members = hz.getCluster().getMembers();
		for (Member m : members)
		{
			if (adapter.equals(m.getAttributes().get("AdapterName")) && (AdapterStatus.RUNNING.toString().equals(m.getAttributes().get("AdapterState")) || AdapterStatus.STANDBY.toString().equals(m.getAttributes().get("AdapterState")))) {
				response = true;
				break;
			}
		}
		return response;
	}

	/**
	 * Counts members that match the target name (any name for "all"), are RUNNING or STANDBY, and,
	 * when isLocal is set, share this member's IP address. Example: members A RUNNING, A STANDBY
	 * and B RUNNING give 2 for target "A" and 3 for "all". A member whose AdapterState is neither
	 * value is not counted.
	 */
	private static int getNumberOfResponsesToWaitFor(HazelcastInstance hz, String adapter, boolean isLocal) 
	{
		int response = 0;
		Set<Member> members = hz.getCluster().getMembers();
		for (Member m : members)
		{
			if (("all".equals(adapter) || adapter.equals(m.getAttributes().get("AdapterName"))) && (!isLocal || m.getSocketAddress().getAddress().equals(hz.getCluster().getLocalMember().getSocketAddress().getAddress())) && (AdapterStatus.RUNNING.toString().equals(m.getAttributes().get("AdapterState")) || AdapterStatus.STANDBY.toString().equals(m.getAttributes().get("AdapterState")))) {
				response++;
			}
		}
		return response;
	}
	
}
