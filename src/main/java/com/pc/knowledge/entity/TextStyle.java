/*
 * Serializable type with no fields beyond its serialVersionUID.
 */
package com.pc.knowledge.entity;

import java.io.Serializable;

public class TextStyle implements Serializable {

	private static final long serialVersionUID = 1L;
}
