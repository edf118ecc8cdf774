/*
 * Collects a serializable snapshot of an adapter as a list of DTOs and prints it. The adapter
 * constructor stores the adapter DTO first, then one DTO per producer flow and one per consumer
 * flow. The second constructor stores a single key/value message instead. display walks the list
 * in that order, picking the layout by each DTO's class.
 */
package com.hp.umb.adapter.admin;

import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.admin.internal.AdapterDTO;
import com.hp.umb.adapter.admin.internal.ConsumerFlowDTO;
import com.hp.umb.adapter.admin.internal.IDTO;
import com.hp.umb.adapter.admin.internal.KVPDTO;
import com.hp.umb.adapter.admin.internal.ProducerFlowDTO;
import com.hp.umb.adapter.consumer.ConsumerFlowInterface;
import com.hp.umb.adapter.internal.producer.ProducerFlow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to collect adapter report information 
 *
 */
public class CommandReport implements Serializable {

	
	private static final long serialVersionUID = 5409903509386173803L;

	/**
	 * Right-aligns the key in 20 columns, e.g. "Status" is preceded by 14 spaces before " =
	 * value".
	 */
	private static final String KVPFORMAT = "%20s = %s";
	/**
	 * Prints a 3-wide flow number and a left-aligned 15-column label, e.g. 1 and ProducerFlow give
	 * "  1. ProducerFlow    = id".
	 */
	private static final String FLOWFORMAT = "%3d. %-15s = %s";
	
	private String reportingAdapter;
	private List<IDTO> infos;
	
	/**
	 * The flow list is fixed at construction: flows added to the adapter later are not in it.
	 */
	public CommandReport(BaseAdapter adapter) {
		reportingAdapter = adapter.getName();
		infos = new ArrayList<IDTO>();
		infos.add(new AdapterDTO (adapter));
		for (ProducerFlow flow: adapter.getProducerFlowsMap().values()) {
			infos.add(new ProducerFlowDTO (flow));
		}
		for (ConsumerFlowInterface flow: adapter.getConsumerFlowsMap().values()) {
			infos.add(new ConsumerFlowDTO (flow));
		}	

	}
	
	/**
	 * Used for a one-line answer: display prints just the key and message in KVPFORMAT.
	 */
	public CommandReport(String adapterName, String key, String message) {
		this.reportingAdapter = adapterName;
		infos = new ArrayList<IDTO>();
		infos.add(new KVPDTO (key,message));
	}

	
	public List<IDTO>getInfos() {
		return infos;
	}

	private void setInfos(List<IDTO> infos) {
		this.infos = infos;
	}
	
	/**
	 * Display the adapter report
	 */
	public void display(String prefix) {
		AdapterDTO adapter;
		ProducerFlowDTO producerFlow;
		ConsumerFlowDTO consumerFlow;
		// Counters number flows within one adapter and restart at each AdapterDTO, so a list
		// holding several adapters numbers each adapter's flows from 1.
		int producerflowNumber=0;
		int consumerFlowNumber=0;
		KVPDTO kvp;
				
		// DTOs of any other class are passed over without output.
		for (IDTO dto: infos) {	
			if (dto instanceof AdapterDTO) {
				adapter = (AdapterDTO)dto;	

				System.out.println(prefix + "Adapter: " + adapter.getName());	
					System.out.println(prefix + String.format(KVPFORMAT, "StartTime" , adapter.getStartTime()));	
					System.out.println(prefix + String.format(KVPFORMAT, "Status" , adapter.getStatus()));	

					// Produced and consumed counts share one line, as do the executed, successful
					// and failed action counts on the next.
					System.out.println(prefix + String.format(KVPFORMAT, "Events" , "Produced:" + adapter.getNumberOfProducedEvents() + ", Consumed:" + adapter.getNumberOfConsumedEvents()));	
				System.out.println(prefix + String.format(KVPFORMAT, "Actions" , "Executed:" + adapter.getNumberOfActionsExecuted() + " (successful:" + adapter.getNumberOfActionsSuccessful() + ", failed:" + adapter.getNumberOfActionsFailed() + ")"));	
				producerflowNumber=0;
				consumerFlowNumber=0;
			}  else if (dto instanceof ProducerFlowDTO) {
				producerFlow = (ProducerFlowDTO) dto;
				producerflowNumber +=1;
				
				System.out.println(prefix + String.format(FLOWFORMAT, producerflowNumber, "ProducerFlow" , producerFlow.getFlowIdentifier()));	
				System.out.println(prefix + String.format(KVPFORMAT, "   FlowName" , producerFlow.getFlowName()));	
				System.out.println(prefix + String.format(KVPFORMAT, "   Topic" , producerFlow.getTopic()));	
				System.out.println(prefix + String.format(KVPFORMAT, "   Type" , producerFlow.getType()));	
				System.out.println(prefix + String.format(KVPFORMAT, "   Status" , producerFlow.getStatus()));	
				System.out.println(prefix + String.format(KVPFORMAT, "   Requester" , producerFlow.getRequesterId() + " (" + producerFlow.getRequesterAdapter() + ")"));	
				System.out.println(prefix + String.format(KVPFORMAT, "   StartTime" , producerFlow.getStartTime()));	
				System.out.println(prefix + String.format(KVPFORMAT, "   ProducedEvents" , String.valueOf(producerFlow.getNumberOfProducedEvents())));	
				
			}  else if (dto instanceof ConsumerFlowDTO) {
				consumerFlow = (ConsumerFlowDTO) dto;
				// Consumer flows whose requester is SelfStarted or AdminStarted are left out and
				// take no number, so numbering stays consecutive over the printed flows.
				if (consumerFlow.getRequesterId().equals("SelfStarted")==false && consumerFlow.getRequesterId().equals("AdminStarted")==false){
					consumerFlowNumber +=1;

					System.out.println(prefix + String.format(FLOWFORMAT, consumerFlowNumber, "ConsumerFlow" , consumerFlow.getFlowIdentifier()));	
					System.out.println(prefix + String.format(KVPFORMAT, "   Topic" , consumerFlow.getTopic()));	
					System.out.println(prefix + String.format(KVPFORMAT, "   Type" , consumerFlow.getType()));	
					System.out.println(prefix + String.format(KVPFORMAT, "   Status" , consumerFlow.getStatus()));	
					System.out.println(prefix + String.format(KVPFORMAT, "   Requester" , consumerFlow.getRequesterId()));	
					System.out.println(prefix + String.format(KVPFORMAT, "   StartTime" , consumerFlow.getStartTime()));	
					System.out.println(prefix + String.format(KVPFORMAT, "   ConsumedEvents" , String.valueOf(consumerFlow.getNumberOfConsumedEvents())));	
				}
			} else if (dto instanceof KVPDTO) {
				kvp = (KVPDTO)dto;
				System.out.println(prefix + String.format(KVPFORMAT, kvp.getKey(),kvp.getValue()));	
			} 
		}	
	}

	
	public String getReportingAdapter() {
		return reportingAdapter;
	}
		
}
