/*
 * Reply that wraps a single SubsOkMsg next to the fields inherited from HactarResponse.
 */
package net.alromex.protocols.json.play;

import net.alromex.protocols.json.session.HactarResponse;

/**
 * Response confirming a stored subscription.
 */
public class SubsStoredResponse extends HactarResponse {
	private SubsOkMsg googlesubs;

	public SubsOkMsg getGooglesubs() {
		return googlesubs;
	}

	public void setGooglesubs(SubsOkMsg pGooglesubs) {
		googlesubs = pGooglesubs;
	}

	@Override
	public String toString() {
		// A null inner message prints as empty text before the inherited fields.
		return "SubsStored[" + (googlesubs != null ? googlesubs : "")
				+ super.toString() + "]";
	}
}
