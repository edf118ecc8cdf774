package com.hp.umb.adapter.admin.internal;

/**
 * 
 * KVPDTO wraps a single key and value, such as the result of an administration command.
 *
 */
public class KVPDTO implements IDTO {

	private static final long serialVersionUID = 6351987614712318250L;

	private String key;
	private String value;

	public KVPDTO(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
