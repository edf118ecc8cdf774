package com.hp.umb.adapter;

/**
 * AdapterProxyLimited is a (very) limited set of features concerning the state of an adapter 
 * It is used for internal usage and for reliql interface
 *
 */
public interface AdapterProxyLimited {

	/**
	 * Returns Remote node name
	 * @return the remote node name
	 */
	String getName();

	/**
	 * Return remote node group name
	 * @return the remote node group name
	 */
	String getActionGroupName();

	/**
	 * Return remote node status
	 * @return the remote node status
	 */
	AdapterStatus getState();

}
