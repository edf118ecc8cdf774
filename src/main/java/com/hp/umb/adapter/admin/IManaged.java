package com.hp.umb.adapter.admin;

import com.hazelcast.core.HazelcastInstance;

/**
 * Interface implemented by objects that can be administrated 
 *
 */
public interface IManaged {

	public HazelcastInstance getHazelcastInstance();
	/**
	 * Called for every command on the administration topic, including ones aimed elsewhere.
	 * Implementations must filter.
	 */
	public void onAdminCommand (Command cmd);

}
