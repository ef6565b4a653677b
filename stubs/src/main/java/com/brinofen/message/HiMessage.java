// Stand-in for the host platform's HiMessage: a message with its body.
package com.brinofen.message;

public class HiMessage {
	private final HiETF body;

	public HiMessage(HiETF body) {
		this.body = body;
	}

	public HiETF getETFBody() {
		return body;
	}
}
