package com.hp.umb.adapter.admin.internal;

import java.io.Serializable;

/**
 * 
 * IDTO is the interface of Data Transfer Object.
 *
 */
public interface IDTO extends Serializable {

}
