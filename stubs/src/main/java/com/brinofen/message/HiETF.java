// Stand-in for the host platform's HiETF: a node of the message body, with a value and named children.
package com.brinofen.message;

import java.util.HashMap;
import java.util.Map;

public class HiETF {
	private final String value;
	private final Map<String, HiETF> children = new HashMap<String, HiETF>();

	public HiETF(String value) {
		this.value = value;
	}

	public HiETF addNode(String name, String value) {
		HiETF child = new HiETF(value);
		children.put(name, child);
		return child;
	}

	public HiETF getChildNode(String name) {
		return children.get(name);
	}

	public String getChildValue(String name) {
		HiETF child = children.get(name);
		return child == null ? null : child.value;
	}
}
