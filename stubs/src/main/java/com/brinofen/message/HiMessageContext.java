// Stand-in for the host platform's HiMessageContext: holds the message a component works on.
package com.brinofen.message;

public class HiMessageContext {
	private final HiMessage message;

	public HiMessageContext(HiMessage message) {
		this.message = message;
	}

	public HiMessage getCurrentMsg() {
		return message;
	}
}
