// Stand-in for the host platform's HiATLParam: the named arguments the host hands a component.
package com.brinofen.hilib;

import java.util.HashMap;
import java.util.Map;

public class HiATLParam {
	private final Map<String, String> values = new HashMap<String, String>();

	public void put(String name, String value) {
		values.put(name, value);
	}

	public String get(String name) {
		return values.get(name);
	}

	public int size() {
		return values.size();
	}
}
