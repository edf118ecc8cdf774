/*
 * Joins a Hazelcast cluster under a given instance name and listens for Report commands addressed
 * to that name. onAdminCommand prints each matching report and counts it as an answer, waking any
 * thread blocked in waitAnswer through the shared answerSynchro lock. The Hazelcast instance is
 * created in the constructor, so an Administrator built on this controller can subscribe right
 * away; stop shuts that instance down.
 */
package com.hp.umb.adapter.admin;

import com.hazelcast.config.ClasspathXmlConfig;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import org.apache.log4j.Logger;

public  class Controller implements IManaged {
	
	public final static  String CONTROLLER_NAME = "UMB_CONTROLLER";

	protected static Logger log = Logger.getLogger(Controller.class);

	private HazelcastInstance hz;
	private String identifier=null;
	private Object answerSynchro = new Object();
	private volatile int nbOfAnswers = 0;
	
	public Controller(String identifier, String xmlFilename) {
		this.identifier = identifier;
		
	    // The XML file is loaded from the classpath; the one-argument constructor uses
	    // hazelcast.xml.
	    Config cfg = new ClasspathXmlConfig(xmlFilename);
	    cfg.setInstanceName(identifier); 
	    hz = Hazelcast.newHazelcastInstance(cfg);	
	}
	
	public Controller(String identifier) {
		this(identifier,"hazelcast.xml");
	}

	
	
	@Override
	public HazelcastInstance getHazelcastInstance() {
		return hz;
	}

	@Override
	public void onAdminCommand (Command cmd) {

		log.info("Admin CMD received:" + cmd.toString());
		
		if (cmd.getType().equals(Command.Type.Report)) {
			// Reports for other targets and all non-Report commands are only logged.
			if (this.identifier.equals(cmd.targetName)) {
				cmd.getAdapterReport().display("ADMIN");
				synchronized (answerSynchro) {
					// notifyAll wakes every thread waiting in waitAnswer so each rechecks the
					// count.
					this.addAnswer();
					answerSynchro.notifyAll();
				}
			}
		}
	}
	
	public void stop() {
		hz.shutdown();
	}
	
	public boolean isAnswered() {
		return nbOfAnswers!=0;
	}
	
	public void addAnswer() {
		nbOfAnswers ++;
	}

	/**
	 * Returns once at least nbReplies answers arrived or maxSeconds elapsed. A timeout is not
	 * reported as an error. The remaining time is recomputed each pass because a wake-up may come
	 * before enough answers, e.g. maxSeconds 10 with 4000 ms elapsed waits 6000 ms.
	 */
	public void waitAnswer(int nbReplies, int maxSeconds) throws InterruptedException {

		long startTime, elapsedTime=0;	
		startTime = System.currentTimeMillis();

		log.debug("Nb Responses to wait:" + nbOfAnswers + "   actual number of responses:" + nbReplies);
		while (nbOfAnswers<nbReplies) {
			synchronized (answerSynchro) {
				log.info("Wait time: " + (maxSeconds*1000-elapsedTime));
				long waitTime = (maxSeconds*1000-elapsedTime);
				if (waitTime<=0) break;
				answerSynchro.wait(waitTime);
				if (nbOfAnswers>=nbReplies) break;
			}
			long currentTime = System.currentTimeMillis();
			elapsedTime = currentTime - startTime;
		}
		System.out.println("+++++Done!");
	}




}
